/*
 * Builds and drives a main menu screen: the constructor sets up flag images, the banner, a "n/100"
 * lesson progress label, a buy button, a popup menu and a six-row list whose adapter draws rows
 * from the shared items vector. A tap on a row reaches onListItemClick by position, so the order
 * of items decides which action each row runs; onResume and onSharedPreferenceChanged swap the
 * fourth label while keeping that order. Start checks stored download flags and, when vocabulary
 * files are missing, asks the user, then downloads and extracts them on an AsyncTask before
 * opening the steps screens. The reset and delete-progress dialogs rewrite progress counters in
 * shared preferences, and one reset choice also deletes media files in the background.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Canceller;
import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.HorizontalProgressDialog;
import com.android.utils.DialogUtils.OnDialogButtonClickListener;
import com.android.utils.DownloadInfo;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.DownloadAndUnzipListener;
import com.miletor.ko.R;

import java.io.File;
import java.io.FilenameFilter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class MainMenuViewController extends AbstractViewController {

	/**
	 * Row labels in display order: Start, Extras, reset, ad or account label, others, help. The
	 * index of a label here is the position onListItemClick receives, so any edit must keep this
	 * order.
	 */
	private Vector<String> items = new Vector<String>();
	private View mainView;
	private TextView titleTextView;
	private TextView tvProgressIndicator;
	private ListView listView;
	private View mainViewContainer;
	private ImageView ivBannerLogo;
	private float textSize3;
	private float textSize5;
	private float textSizeButtonDefault;
	/**
	 * Pixel text size for list labels, textSize5 times the user's font factor; getView reads it
	 * each time a row is bound.
	 */
	private float size;
	private Button buttonBuyTheBook;
	private EfficientAdapter adap;

	/**
	 * The fourth row's current label, kept so onResume and onSharedPreferenceChanged can compare
	 * it with a fresh value and remove the old one by value.
	 */
	private String removeAd;
	private String help;
	private String others;
	private String learningLanguageCode;
	/**
	 * Bundle from the creator, passed on to the Extras screen and filled with web view keys for
	 * Help; the same object is reused, so keys written for Help stay in it.
	 */
	private Bundle args;

	/**
	 * Screen setup; any exception in the outer try is shown to the user as an alert with the
	 * exception text instead of escaping the constructor.
	 */
	public MainMenuViewController(AbstractTabRootManager tabRootManager,Bundle args) {
		super(tabRootManager, R.layout.rd_main_menu);
		try {
			this.args = args;
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			learningLanguageCode = Utils.getLearingLanguageCode();
			ImageView ivBanner = (ImageView)findViewById(R.id.iv_banner_logo);
			// The banner image depends on the learning language code read just above.
			ivBanner.setImageResource(Utils.getBannerResourceID(learningLanguageCode));
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			float textSizeFactor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * textSizeFactor;

			mainView = findViewById(R.id.main_view);
			listView = (ListView) findViewById(R.id.list_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			ivBannerLogo = (ImageView)findViewById(R.id.iv_banner_logo);
			ImageView iv1 = (ImageView)findViewById(R.id.iv_flag_1);
			ImageView iv2 = (ImageView)findViewById(R.id.iv_flag_2);
			buttonBuyTheBook = (Button)findViewById(R.id.button_buy);
			// Flags are scaled to the pixel height of the text_size_2 dimension, and their raw
			// resources are looked up by the lowercase language code.
			int height = this.getResources().getDimensionPixelSize(R.dimen.text_size_2);
			Bitmap bm = getBitmapFromResourceID(getResourceID(Utils.getUserNativeLanguageCode().toLowerCase()));
			// bm is null when the decode fails; the scaled width keeps the aspect ratio with
			// integer math, e.g. a 300x200 bitmap at height 40 gives 300*40/200 = 60, so 60x40.
			if(bm != null)
				iv1.setImageBitmap(Bitmap.createScaledBitmap(bm,bm.getWidth() * height / bm.getHeight(), height, false));
			bm = getBitmapFromResourceID(getResourceID(Utils.getLearingLanguageCode().toLowerCase()));
			if(bm != null)
				iv2.setImageBitmap(Bitmap.createScaledBitmap(bm,bm.getWidth() * height / bm.getHeight(), height, false));
			// Nested try so a failed layout-params cast only skips the banner weight and does not
			// abort the rest of the setup; weights 35 and 70 match onConfigurationChanged.
			try
			{
				Configuration configuration = getActivity().getResources().getConfiguration();
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)ivBannerLogo.getLayoutParams();
				if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					p.weight =  35;
					ivBannerLogo.setLayoutParams(p);
				}
				else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					p.weight =  70;
					ivBannerLogo.setLayoutParams(p);
				}
			}
			catch(Exception e)
			{
				//do nothing
			}
		
			titleTextView = (TextView)findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * textSizeFactor);
			tvProgressIndicator = (TextView)findViewById(R.id.tv_progress_indicator);
			tvProgressIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * textSizeFactor);
			// Shows the stored lesson progress over 100, with 0 when the key is absent; the
			// delete-progress dialog refreshes this same text.
			tvProgressIndicator.setText(String.format(Locale.ENGLISH, "%d/100", getSharedPreferences().getInt(Constants.KEY_LESSON_PROGRESS, 0)));
			
			buttonBuyTheBook.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Intent browse = new Intent(Intent.ACTION_VIEW,
								Uri.parse(Constants.BUY_BOOK_URL));

						getActivity().startActivity(browse);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The label depends on whether ads are removed; it is stored in removeAd so later
			// calls can detect a change.
			removeAd = getActivity().isAdRemoved() ? getString(R.string.account_settings):getString(R.string.remove_ads);
			help = getString(R.string.help);
			others = getString(R.string.tab_others);
			// Insertion order fixes the positions 0 to 5 that onListItemClick maps to actions.
			items.add(getString(R.string.start));
			items.add(getString(R.string.extras));
			items.add(getString(R.string.reset_language_preferance));
			items.add(removeAd);
			items.add(others);
			items.add(help);

			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
			// Menu button: opens a full-screen transparent dialog whose visible panel is placed
			// under the button; only the delete-progress and cancel buttons act, and three other
			// buttons of the layout are hidden.
			findViewById(R.id.button_menu).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try{
						final Dialog dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						View content = LayoutInflater.from(getActivity()).inflate(R.layout.rd_popup_main_menu, null);
						dialog.setContentView(content);

						dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						dialog.setCancelable(true);
						final View mainContainer = dialog.findViewById(R.id.main_container);
						final View visibleContainer = dialog.findViewById(R.id.visible_container);
						final Button b1 = (Button) dialog.findViewById(R.id.button_ref);
						final Button b2 = (Button) dialog.findViewById(R.id.button_delete_progress);
						final Button b3 = (Button) dialog.findViewById(R.id.button_cancel);
						dialog.findViewById(R.id.button_go_to_lesson_no).setVisibility(View.GONE);
						dialog.findViewById(R.id.button_show_instruction).setVisibility(View.GONE);
						dialog.findViewById(R.id.button_next).setVisibility(View.GONE);
						b3.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						
						b2.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								showDeleteProgressOptions();
								dialog.dismiss();
							}
						});

						// b1 is given the delete-progress text here but gets no click listener in
						// this method.
						b1.setText(R.string.delete_progress);
						b1.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeButtonDefault * textSizeFactor);
						b3.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeButtonDefault * textSizeFactor);
						b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * textSizeFactor);

						LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) visibleContainer.getLayoutParams();
						// Places the panel just below the menu button, e.g. a button at top 10
						// with height 48 gives a top margin of 58 px.
						lp.topMargin = view.getTop()	+ view.getHeight();
						lp = (android.widget.LinearLayout.LayoutParams) dialog.findViewById(R.id.iv_arrow).getLayoutParams();
						// Centres the arrow under the button: (button width - arrow size) / 2,
						// e.g. (48 - 16) / 2 = 16 px.
						lp.rightMargin = (view.getWidth() - getActivity().getResources().getDimensionPixelSize(R.dimen.popupmenu_arrow_size)) / 2;

						// A tap anywhere on the full-screen container outside the panel's own
						// clickable views dismisses the popup.
						mainContainer.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}catch(Exception e){
						Log.i("DREG", Utils.getException(e));
						e.printStackTrace();
					}
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
		}

	}

	/**
	 * Returns null when decoding throws, so callers must check before scaling.
	 */
	private Bitmap getBitmapFromResourceID(int resID )
	{
		Bitmap bm = null;
		try
		{
			bm = BitmapFactory.decodeResource(getActivity().getResources(),resID);
		} catch (Exception e) {
			e.printStackTrace();
		
		}
		return bm;
	}
	
	/**
	 * Finds a raw resource by name in the package of the activity class; getIdentifier returns 0
	 * when no resource has that name.
	 */
	private int getResourceID(String resName)
	{
		return getActivity().getResources().getIdentifier(resName, "raw", getActivity().getClass().getPackage().getName());
	}
	/**
	 * Repeats the constructor's banner weights for the new orientation, then reloads the two
	 * container weights from integer resources, which can hold different values per configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)ivBannerLogo.getLayoutParams();
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				p.weight =  35;
				ivBannerLogo.setLayoutParams(p);
			}
			else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				p.weight =  70;
				ivBannerLogo.setLayoutParams(p);
			}
				
			LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			p2.weight = getResources().getInteger(R.integer.choose_language_hori);
			mainViewContainer.setLayoutParams(p2);
			p2 = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			p2.weight = getResources().getInteger(R.integer.choose_language_verti);
			mainView.setLayoutParams(p2);

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Font factor change: the title and the row size are recomputed; list rows take the
			// new size when getView next binds them.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float f = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * f);
				size = textSize5 * f;
				
			} 
			else if("KEY_REGISTERING_TIME".equals(key)){
				String promoteName = getActivity().isAdRemoved() ?getString(R.string.account_settings) :getString(R.string.remove_ads);
				if(!promoteName.equals(removeAd)){
					items.remove(help);
					items.remove(others);
					pushViewController(new InfoViewController(getTabRootManager()));
					items.remove(removeAd);
					removeAd = promoteName;
					items.add(promoteName);
					items.add(others);
					items.add(help);
					adap.notifyDataSetChanged();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Dispatches by row position, which must match the order in items; exceptions from each action
	 * are swallowed.
	 */
	private void onListItemClick(int i) {
		if (i == 0) {
			try {
				stepsPressed();
			} catch (Exception e) {
			}
		} else if (i == 1) {
			try {
				pushViewController(new ExtrasMenuViewController(getTabRootManager(), args));
			} catch (Exception e) {
			}
		} else if (i == 2) {
			try {

				showResetOptions();
				
			} catch (Exception e) {
			}
		}else if(i == 3){
			try {
				pushViewController(new AccountSettingsViewController(getTabRootManager()));
			} catch (Exception e) {
			}
		
		}else if (i == 4){
			try {
				pushViewController(new InfoViewController(getTabRootManager()));
			} catch (Exception e) {
			}
		}else if (i == 5) {
			try {
				// Help reuses the args bundle: web view type 3, the help URL and a title key are
				// written before the web view screen is created with it.
				args.putInt("WEB_VIEW_TYPE", 3);//help url
				args.putString("KEY_TARGET_URL",Utils.getHelpURL());
				args.putString("KEY_TITLE " ,getString(R.string.help));
				pushViewController(new ShowWebViewController(getTabRootManager(),args));
			} catch (Exception e) {
			}

		}


	}

	/**
	 * Confirmation for deleting progress; on yes it zeros the per-language saved progress, the
	 * current counters and their maxima, then refreshes the label to show 0/100.
	 */
	private void showDeleteProgressOptions()
	{
		// Passes an empty download list to the activity before the dialog is shown.
		getActivity().downloadAndUnzipFiles(new ArrayList<DownloadInfo>());
		DialogUtils.showAlertMessage(getActivity(), //parent
				null,//customView
				getString(R.string.dialog_default_title), //title
				getString(R.string.delete_progress_confirmation),// message
				
				//dialogButtonListenerPositiveButton
				new DialogUtils.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(Dialog dialog) {
						try {
							dialog.dismiss();
							// Each value uses its own editor and commit, so each write is stored
							// synchronously before the next starts.
							getSharedPreferences().edit().putInt(Constants.KEY_LESSON_PROGRESS_LW+learningLanguageCode, 0).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_STEPS_PROGRESS_LW+learningLanguageCode, 0).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_LESSON_PROGRESS, 0).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_STEPS_PROGRESS, 0).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_LESSON_PROGRESS_MAX, 0).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_STEPS_PROGRESS_MAX, 0).commit();
							tvProgressIndicator.setText(String.format(Locale.ENGLISH, "%d/100", getSharedPreferences().getInt(Constants.KEY_LESSON_PROGRESS, 0)));
						} catch (Exception e) {
						}
					}
				}, 
				
				//dialogButtonListenerNegativeButton
				new DialogUtils.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}
				}, getString(R.string.yes), getString(R.string.no));
	}
	
	
	
	/**
	 * Three-button dialog: the listeners are passed in the same order as the labels yes, cancel
	 * and no, so yes resets and deletes media, cancel closes, and no resets without deleting
	 * files.
	 */
	private void showResetOptions(){
		
		getActivity().downloadAndUnzipFiles(new ArrayList<DownloadInfo>());
		DialogUtils.showAlertMessage(getActivity(), //parent
				null,//customView
				getString(R.string.dialog_default_title), //title
				getString(R.string.delete_unused_mp3_files),// message
				
				//dialogButtonListenerPositiveButton
				new DialogUtils.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						resetLanguages(true);
					}
				}, 
				
				//dialogButtonListenerNegativeButton
				new DialogUtils.OnDialogButtonClickListener() {
					
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}
				}
				
		
		
		,
		new DialogUtils.OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				resetLanguages(false);
			}
		},
		getString(R.string.yes), getString(R.string.cancel),getString(R.string.no));
	}
	
	/**
	 * Saves current lesson and step progress under keys suffixed with the learning code, zeros the
	 * current counters and maxima, then clears both language codes, either at once or after files
	 * are deleted.
	 */
	private void resetLanguages(boolean doReorganiseFiles) {
		try {
			//Save the learning language rogress
			getSharedPreferences().edit().putInt(Constants.KEY_LESSON_PROGRESS_LW+learningLanguageCode,getSharedPreferences().getInt(Constants.KEY_LESSON_PROGRESS, 0)).commit();
			getSharedPreferences().edit().putInt(Constants.KEY_STEPS_PROGRESS_LW+learningLanguageCode,getSharedPreferences().getInt(Constants.KEY_STEPS_PROGRESS, 0)).commit();
			//reset the KEY_STEPS_PROGRESS
			getSharedPreferences().edit().putInt(Constants.KEY_STEPS_PROGRESS, 0).commit();
			//reset KEY_LESSON_PROGRESS 
			getSharedPreferences().edit().putInt(Constants.KEY_LESSON_PROGRESS, 0).commit();
			getSharedPreferences().edit().putInt(Constants.KEY_STEPS_PROGRESS_MAX,0).commit();
			getSharedPreferences().edit().putInt(Constants.KEY_LESSON_PROGRESS_MAX, 0).commit();
			
			// When files are deleted, the language codes and the reset time are set only in
			// onPostExecute, after the background deletion has finished.
			if(doReorganiseFiles)
			{
				new AsyncTask<String, String, String>()
				{
					private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
					@Override
					protected void onPreExecute() {
						spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity(), getString(R.string.reorganizing_sound_files), getString(R.string.message_will_take_some_minutes));
						spinnerProgressDialog.show();
					};
					
					@Override
					protected String doInBackground(String... params) {
						try {
							List<String[]> languageList = getActivity().getDatabaseAccessor().getLanguageList();
							List<String> langs = new ArrayList<String>();
							for (String[] d : languageList) {
								// Index 2 of each language row is used as the folder name and as
								// the suffix of per-language keys.
								langs.add(d[2]);
							}
							//Delete the lesson files
							FileUtils.deleteLanguageFolders(langs) ;
							
							//delete image and audio files
							FileUtils.deleteFiles(new FilenameFilter() {
								
								@Override
								public boolean accept(File file, String filename) {
									// Lowercased so extensions match regardless of case, e.g.
									// "A.MP3" is accepted.
									filename = filename.toLowerCase();
									return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".mp3") || filename.endsWith(".mid") || filename.endsWith(".ogg");
								}
							});
							// Clears the audio-downloaded flag of each language, so a later Start
							// queues those downloads again.
							for (String l : langs) {
								Utils.markLessonsNotInSDCard(getSharedPreferences(), l);
								Utils.markVocabularyAudioNotInSDCard(getSharedPreferences(), l);
								getSharedPreferences().edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD+l, false).commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						return null;
					}
					
					@Override
					protected void onPostExecute(String result) {
						try {
							spinnerProgressDialog.dismiss();
							Utils.setUserNativeLanguageCode(null);
							Utils.setLearingLanguageCode(null);
							//Setting the reset languages code........
							Utils.putValue(Constants.KEY_RESET_LANGUAGES_CODE, System.currentTimeMillis());
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
					
					
				}.execute();
			}
			else
			{	
				Utils.setUserNativeLanguageCode(null);
				Utils.setLearingLanguageCode(null);
				//Setting the reset languages code........
				Utils.putValue(Constants.KEY_RESET_LANGUAGES_CODE, System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * Runs only when the permission check returns false; otherwise nothing more happens here.
	 */
	private void stepsPressed() {
		try {
			if(!getActivity().isPermissionRequiredAndRequestRecordAudio())
			{
				String lng = Utils.getLearingLanguageCode();
				String nlng = Utils.getUserNativeLanguageCode();
				
				// Builds up to three downloads: shared vocabulary images unless flagged done, and
				// audio for the learning and native codes only when each code is in
				// VOCABULARY_AUDIOS and not flagged done, e.g. images done and only the learning
				// code listed gives one download.
				boolean isVocabFileNeedtoDownload = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_FILES_DOWNLOAD, false); 
				boolean isLearningNeedtoDownload = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD+lng, false) && Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(lng);
				boolean isNativeNeedtoDownload = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD+nlng, false) && Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(nlng);
				List<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
				if (isVocabFileNeedtoDownload)
					downloads.add(new DownloadInfo(Constants.getVocabImgUrl(getActivity()), "vocab_",	Constants.KEY_VOCAB_FILES_DOWNLOAD, "VOCAB"));
				if (isLearningNeedtoDownload)
					downloads.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, lng),	lng + "vocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD+ lng, lng));
				if (isNativeNeedtoDownload)
					downloads.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, nlng),	nlng + "vocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + nlng, nlng));
				
				if (downloads.size() > 0) {
					showFilesDownloadingPopup(getActivity(),getSharedPreferences(), downloads);
				} else {
					// With nothing to download, zero lesson and zero step progress open the steps
					// menu; any other progress opens the steps screen.
					if(getSharedPreferences().getInt(Constants.KEY_LESSON_PROGRESS, 0)==0 && getSharedPreferences().getInt(Constants.KEY_STEPS_PROGRESS, 0)==0)
						pushViewController(new StepsMenuViewController(getTabRootManager()));
					else
						pushViewController(new StepsViewController(getTabRootManager()));
					
				}
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decides the message by checking whether each download's file exists locally with non-zero
	 * length; the first missing or empty file stops the check.
	 */
	private void showFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences, final List<DownloadInfo> downloadInfos) {
		try {				
			boolean isAnyFileNotExists = false;
			int N = downloadInfos.size();
			for (int i = 0; i < N; i++) {
				String u = downloadInfos.get(i).getFileUrl();
				// The name is taken from the last slash onward, slash included, e.g. ".../a.zip"
				// gives "/a.zip".
				File f = FileUtils.getFiftyLangFile(u.substring(u.lastIndexOf("/")), context);
				if (!f.exists() || f.length() == 0) {
					isAnyFileNotExists = true;
					break;
				}
			}
			
			final boolean finalIsAnyFileNotExists = isAnyFileNotExists;
			// When all files are present the message speaks of extracting, otherwise of
			// downloading.
			String msg = !isAnyFileNotExists ? getString(R.string.vocabulary_extract_message) : StringUtils.getStringVocabularyDownloadMessage();
			
			DialogUtils.showAlertMessage(context, msg, new OnDialogButtonClickListener() {
				
				@Override
				public void onClick(final Dialog dialog) {
					// Offline is blocked only when a file is missing; with all files present
					// forceDownloadFiles runs even without a network.
					if(finalIsAnyFileNotExists && !Utils.isDeviceOnline(getActivity()))
					{
						dialog.dismiss();
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.go_online_to_install_vocabulary));
					}
					else
						forceDownloadFiles(getActivity(), sharedPreferences, dialog, downloadInfos);
				}
			}, new OnDialogButtonClickListener() {

				@Override
				public void onClick(final Dialog dialog) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Downloads and extracts each item in order on an AsyncTask; the worker writes the percents,
	 * message and flags into the task's fields and publishProgress makes onProgressUpdate copy
	 * them onto the progress dialog.
	 */
	private void forceDownloadFiles(final Context parent, final SharedPreferences sharedPreferences, final Dialog dialog, final List<DownloadInfo> downloadInfos) {
		try {
			new AsyncTask<String, String, String>() {
				private HorizontalProgressDialog progressDialog;
				private int primaryPercent;
				private int secondaryPercent;
				private int size;
				private int currentIndex;
				private String message;
				private boolean isMessageChanged;
				private boolean isUnzipping;
				private String exception;
				private Canceller canceller;

				@Override
				protected void onPreExecute() {
					try {
						// Counters start at zero and size is taken once, so the list must not
						// change while the task runs.
						primaryPercent = secondaryPercent = currentIndex = 0;
						size = downloadInfos.size();
						isMessageChanged = false;
						isUnzipping = false;
						canceller = new Canceller();
						message=String.format(getString(R.string.downloading),
								getString(R.string.vocab_files));
						progressDialog = DialogUtils.getProgressDialog(parent, dialog, message,
								null, StringUtils.getStringCancel(), new OnClickListener() {
							
							@Override
							public void onClick(final View v) {
								// Cancel signals the canceller passed to the download, stops the
								// task without interrupting its thread, closes the dialog and
								// releases the keep-screen-on flag.
								canceller.cancel();
								cancel(false);
								progressDialog.dismiss();
								getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						});
						// Keeps the screen on during the transfer; onPostExecute or the cancel
						// button clears it.
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onProgressUpdate(final String... values) {
					// After cancel, queued updates no longer touch the dismissed dialog.
					if(!canceller.isCanclled()) {
					if(isMessageChanged) {
						isMessageChanged = false;
						progressDialog.setMessage(message);
					}
					// Sets primary progress only when it changed; secondary is set on every
					// update.
					if(progressDialog.getProgress() != primaryPercent)
					 progressDialog.setProgress(primaryPercent);
					progressDialog.setSecondaryProgress(secondaryPercent);
					}
				}

				@Override
				protected String doInBackground(final String... params) {
					try {
						for(int i=0; i<size; i++) {
							currentIndex = i;
							// Primary progress at the start of item i, e.g. with 3 items, i = 1
							// gives 100/3 = 33.
							primaryPercent = currentIndex * 100 / size;
							message=String.format(getString(R.string.downloading),
									getString(R.string.vocab_files));
							isMessageChanged = true;
							publishProgress();
							final DownloadInfo downloadInfo = downloadInfos.get(i);
							FileUtils.downloadAndExtractZippedFiles(downloadInfo.getFileUrl(),
									parent, canceller,
									new DownloadAndUnzipListener(){
										@Override
										public void progress(int progress) {
											// Updates only on a new value; during download primary
											// is the item's base plus its share, e.g. 3 items, i =
											// 1, 60 percent gives 33 + 20 = 53.
											if(secondaryPercent != progress) {
												secondaryPercent = progress;
												if(isUnzipping) {
													// While unzipping, primary jumps to the end of the
													// current item, e.g. (1+1)*100/3 = 66.
													primaryPercent = (currentIndex+1) * 100 / size;
												} else {
													primaryPercent = currentIndex * 100 / size + secondaryPercent / size ;	
												}
												publishProgress();
											}
										}

										@Override
										public void downloadedCompleted() {
											// Switching to extraction resets the secondary bar and
											// message; isUnzipping is set after that update is
											// published.
											secondaryPercent = 0;
											message=String.format(getString(R.string.extracting),
													getString(R.string.vocab_files));
											isMessageChanged = true;
											publishProgress();
											isUnzipping = true;
										}

										@Override
										public void unzippingCompleted() {
											isUnzipping = false;
										}
									},downloadInfo.getFilePrefix(), downloadInfo.getSubfolder());
							// On cancel the task returns before flagging this item, so its key
							// stays false and a later Start queues it again.
							if(canceller.isCanclled())
								return null;
							//Saving that the audio is downloaded.
				            sharedPreferences.edit().putBoolean(downloadInfo.getKey(), true).commit();
						}
					} catch (final UnknownHostException e) {
						exception = StringUtils.getStringGoOnlineToInstallVocabulary();
						e.printStackTrace();
						
					} catch (Exception e) {
						e.printStackTrace();
						exception=e.getLocalizedMessage();
					}
					return null;
				}

				@Override
				protected void onPostExecute(final String result) {
					try {
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						
						// An error is shown in an alert tied to the open dialog; without error and
						// without cancel the dialog closes and the steps menu opens.
						if(exception != null) {
							DialogUtils.showAlertMessage(parent, dialog, exception);
						} else {
							if(!canceller.isCanclled()) {
								dialog.dismiss();
								pushViewController(new StepsMenuViewController(getTabRootManager()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//________________Adaptor For List View__________________________	
	
	public class EfficientAdapter extends BaseAdapter {
		/**
		 * Adapter over the outer items vector; each row shows one label and forwards taps through
		 * onListItemClick with its position.
		 */
		private LayoutInflater mInflater;
		private Context context;
		
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// View holder pattern: a row is inflated and its image hidden once, later binds reuse
			// the tagged holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content,
						null);
				holder = new ViewHolder();
				convertView.findViewById(R.id.list_image).setVisibility(View.GONE);
				holder.listLable = (TextView) convertView
						.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.listLable.setText(items.get(position));
			// A new listener is made on each bind so a recycled row reports its current position,
			// not the one it was inflated for.
			OnClickListener onClick = new OnClickListener() {

				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(onClick);
			// The size is applied on every bind so recycled rows follow a font factor change.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Clearing the row listener leaves clickableView as the only view that handles taps.
			convertView.setOnClickListener(null);
			return convertView;
		}

		@Override
		public int getCount() {
			// items is set at construction, so the null branches return defaults only if it were
			// ever null.
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (items != null) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0; positions, not ids, identify rows here.
			return 0;
		}

		class ViewHolder {
			TextView listLable;
			View clickableView;
		}
	}
	
	/**
	 * Same label swap as onSharedPreferenceChanged without pushing the Info screen, so returning
	 * after a purchase updates the fourth row; portrait is requested again.
	 */
	public void onResume() {
		super.onResume();
		try {
			String promoteName = getActivity().isAdRemoved() ?getString(R.string.account_settings) :getString(R.string.remove_ads);
			if(!promoteName.equals(removeAd)){
				items.remove(help);
				items.remove(others);
				items.remove(removeAd);
				removeAd = promoteName;
				items.add(promoteName);
				items.add(others);
				items.add(help);
				adap.notifyDataSetChanged();
			}
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
