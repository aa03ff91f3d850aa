/*
 * Shows the vocabulary words of one topic as a list, each row pairing the learning-language word
 * with its native-language word, an image and an optional transliteration, and plays recorded
 * audio for the words. The constructor wires the views, then an AsyncTask loads both languages'
 * word lists into items off the UI thread and installs EfficientAdapter when done. Playback goes
 * through play, which plays a local file or downloads it first. Play-all chains play calls through
 * the completion listener with a pause between words, guarded by isAllPlaying. A per-row popup
 * shows the same word in six other languages read from shared preferences, and
 * showLanguageSelectionPopup rewrites that preference as a JSON mapping and refreshes the slots.
 */
package com.miletor.viewcontrollers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnDialogButtonClickListener;
import com.android.utils.DialogUtils.SpinnerProgressDialog;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class VocabularyWordsViewController extends AbstractViewController {
	public View v;
	public TextView titleTextView = null;
	public ListView listView;
	/**
	 * Rows of the list, filled by the background task before the adapter is created. Play, the
	 * popup and play-all all index into it by list position.
	 */
	public Vector<ListItem> items = new Vector<ListItem>();
	public Bundle args;
	/**
	 * Text sizes in pixels. textSize3 and textSize5 come from the activity, and the others are
	 * those bases times a font-size factor, recomputed in onSharedPreferenceChanged.
	 */
	public float textSize3, textSize5, sizeNative, sizeLearning, transFontSize;
	public Button soundToggleButton;
	/**
	 * isPlayingMode is the user's sound toggle and gates each call to play. isAllPlaying marks a
	 * running play-all sequence and is checked again before the next word starts, so clearing it
	 * stops the chain.
	 */
	public boolean isPlayingMode, isAllPlaying;
	/**
	 * Language rows from the database, whose index 1 holds the code and index 2 the display name.
	 * The list starts empty and is replaced by the load task.
	 */
	public List<String[]> languages = new ArrayList<String[]>();
	public boolean showTransliteration;
	public Typeface typeface1, typeface2;
	public String languageCode1, languageCode2, soundFileFormat;
	public boolean isAudioAvailable;
	public EfficientAdapter adap;
	/**
	 * Gap in milliseconds between words during play-all.
	 */
	public long pauseDuratio;
	/**
	 * The six language codes shown in the other-languages popup, in slot order. The field is
	 * reread after each change, so the slot buttons pick up new codes when tapped.
	 */
	public String[] OTHER_CODES;

	/**
	 * Reads font sizes and the pause setting, binds the title and sound toggle, picks fonts and
	 * transliteration mode from the two language codes, then starts loading the words. Any
	 * exception is printed and leaves the screen partly set up.
	 */
	public VocabularyWordsViewController(
			AbstractTabRootManager parentTabRootManager, Bundle args) {
		super(parentTabRootManager, R.layout.rd_vocabulary_words);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			getActivity().getOtherTextFontSizeFactor();
			// Example: a textSize5 of 40 px and a native factor of 1.25 give a sizeNative of 50
			// px.
			sizeNative = textSize5
					* getActivity().getNativeLangFontSizeFactor();
			sizeLearning = textSize5
					* getActivity().getLearningLangFontSizeFactor();
			transFontSize = textSize3
					* getActivity().getLearningLangFontSizeFactor();
			// The preference holds seconds as a float; times 1000 gives milliseconds, so the
			// default 1 becomes 1000 ms and 0.5 becomes 500 ms.
			pauseDuratio = (long) (getSharedPreferences().getFloat(
					"PAUSE_DURATION_KEY", 1f) * 1000);
			this.args = args;
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			soundToggleButton = (Button) v.findViewById(R.id.sound_button);
			titleTextView.setText(this.args
					.getString(Constants.KEY_TOPICS_NAME));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* getActivity().getNativeLangFontSizeFactor());
			languageCode1 = Utils.getLearingLanguageCode();
			languageCode2 = Utils.getUserNativeLanguageCode();
			List<String> asList = Arrays.asList(Constants.CIRULLIC);
			// Transliteration is hidden only when both the learning and the native code are in
			// Constants.CIRULLIC; any other pair shows it.
			showTransliteration = asList.contains(languageCode1)
					&& asList.contains(languageCode2) ? false : true;
			// Audio is offered only for learning languages listed in Constants.VOCABULARY_AUDIOS.
			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS)
					.contains(languageCode1);
			// Format for audio file names: the language code, then a zero-padded four-digit word
			// number, so code EN and word 7 give ENvocab_0007.mp3.
			soundFileFormat = "%svocab_%04d.mp3";
			typeface1 = Utils.getTypeface(getActivity(), languageCode1);
			typeface2 = Utils.getTypeface(getActivity(), languageCode2);
			// The title switches to the native-language typeface only for these ten native codes;
			// for any other code the layout's font stays.
			if ("KA".equals(languageCode2) || "HI".equals(languageCode2)
					|| "AR".equals(languageCode2) || "FA".equals(languageCode2)
					|| "UR".equals(languageCode2) || "HE".equals(languageCode2)
					|| "MR".equals(languageCode2) || "TE".equals(languageCode2)
					|| "BN".equals(languageCode2) || "TH".equals(languageCode2)) {
				titleTextView.setTypeface(typeface2);
			}

			// The toggle flips isPlayingMode only when audio exists. Otherwise it just shows the
			// coming-soon message and the mode is left as it is.
			soundToggleButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isAudioAvailable) {
						isPlayingMode = !isPlayingMode;
						handleMode();
					} else {
						DialogUtils.showAlertMessage(getActivity(), StringUtils
								.getStringSoundWillBeAvailableSoon());
					}

				}
			});
			// Sound starts on whenever audio is available, and handleMode brings the icon in line
			// with that start value.
			isPlayingMode = isAudioAvailable;
			handleMode();

			// Loads the words off the UI thread behind a spinner. The list gets its adapter only
			// in onPostExecute, after items has been filled.
			new AsyncTask<String, String, String>() {
				SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {

					try {
						String topicsId = VocabularyWordsViewController.this.args
								.getString(Constants.KEY_TOPICS_ID);

						// Both lists come from the same query for the same topic, run once per
						// language, and are joined by position. The i-th native row must therefore
						// be the translation of the i-th learning row.
						List<String[]> list = getActivity()
								.getDatabaseAccessor().getVocabularyWords(
										topicsId, languageCode1,
										getSharedPreferences().getBoolean(
												"KEY_SHOW_TRANSLITERATION", true));
						List<String[]> list2 = getActivity()
								.getDatabaseAccessor().getVocabularyWords(
										topicsId, languageCode2,
										getSharedPreferences().getBoolean(
												"KEY_SHOW_TRANSLITERATION", true));

						// Column use: index 0 is the word id, 2 the image file name, 1 the word
						// and 3 the transliteration. The native row supplies only its word and
						// transliteration. If list2 is shorter than list, the index error ends the
						// loop and items keeps the rows built so far.
						for (int i = 0; i < list.size(); i++) {
							items.add(new ListItem(list.get(i)[0],
									list.get(i)[2], list.get(i)[1], list2.get(i)[1], list.get(i)[3], list2.get(i)[3]));
						}
						languages = getActivity().getDatabaseAccessor()
								.getLanguageCodes();
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				};

				// Runs on the UI thread after loading. The spinner is dismissed only if building
				// and setting the adapter did not throw first.
				protected void onPostExecute(String result) {
					try {
						adap = new EfficientAdapter(getActivity());
						listView.setAdapter(adap);
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				};
			}.execute();

			// The play-all button toggles the sequence through startStopPlayAll.
			findViewById(R.id.button_play_all).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startStopPlayAll();

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the sound-on or sound-off icon according to isPlayingMode; call it after each change
	 * to that flag.
	 */
	public final void handleMode() {
		try {
			if (isPlayingMode)
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
			else
				soundToggleButton
						.setBackgroundResource(R.drawable.icon_sound_off);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * One list row: the learning-language word and transliteration (target), the native-language
	 * word and transliteration, the image file name, and the word id that play turns into the
	 * audio file number.
	 */
	public class ListItem {
		public String nativeLable;
		public String targetLable;
		public String imageFileName;
		public String wordId;
		public String nativeTransliteration;
		public String targetTransliteration;

		public ListItem(String wordId, String imageFileName,
				String targetLable, String nativeLable,
				String targetTransliteration, String nativeTransliteration) {
			this.wordId = wordId;
			this.imageFileName = imageFileName;
			this.nativeLable = nativeLable;
			this.targetLable = targetLable;
			this.nativeTransliteration = nativeTransliteration;
			this.targetTransliteration = targetTransliteration;
		}
	}

	/**
	 * Binds items to rows of rd_vocabulary_words_content. Sizes, fonts and flags are read from the
	 * outer class at bind time, so notifyDataSetChanged is enough to apply new font sizes.
	 */
	public class EfficientAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		public Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			if (items != null)
				return items.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (items != null)
				return items.get(position).targetLable;
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a row only when no recycled view is given, and keeps its child views in a
		 * ViewHolder tag. Data, sizes and click listeners are set on every call because a recycled
		 * row may have shown another position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {

				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.rd_vocabulary_words_content, null);
					holder = new ViewHolder();
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.list_image);

					holder.buttonPlay = (Button) convertView
							.findViewById(R.id.play_sound_button);
					holder.buttonOtherLanguages = (Button) convertView
							.findViewById(R.id.other_languages_button);
					holder.listLableTop = (TextView) convertView
							.findViewById(R.id.list_label_top);
					holder.listLableBottom = (TextView) convertView
							.findViewById(R.id.list_label_bottom);
					holder.listTransTop = (TextView) convertView
							.findViewById(R.id.list_trans_top);
					// Hidden once at inflate time when transliteration is off; the per-item branch
					// below runs only when it is on.
					if (!showTransliteration)
						holder.listTransTop.setVisibility(View.GONE);
					holder.clickableView = convertView
							.findViewById(R.id.clickable_view);
					// The top label uses the learning-language font and the bottom label the
					// native one, matching targetLable and nativeLable set below.
					holder.listLableTop.setTypeface(typeface1);
					holder.listLableBottom.setTypeface(typeface2);
					convertView.setClickable(true);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The image is read from the VOCAB directory as vocab_ plus the item's image name.
				// When the file cannot be decoded, the decoder returns null and the view is
				// cleared.
				holder.imageView.setImageBitmap(BitmapFactory
						.decodeFile(FileUtils.getFiftyLangFile(context, "VOCAB", "vocab_" + items.get(position).imageFileName).getAbsolutePath()));
				holder.listLableTop.setText(items.get(position).targetLable);
				holder.listLableBottom.setText(items.get(position).nativeLable);
				
				// Visibility is set both ways per item because a recycled row may still carry the
				// other state from an earlier position.
				if(showTransliteration){
					if (items.get(position).targetTransliteration != null) {
						holder.listTransTop.setText(items.get(position).targetTransliteration);
						holder.listTransTop.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								transFontSize);
						holder.listTransTop.setVisibility(View.VISIBLE);
					} else {
						holder.listTransTop.setVisibility(View.GONE);
					}
				}

				// Tapping the row area or its play button plays this word in the learning
				// language. position is final, so each listener keeps the row it was bound for.
				OnClickListener clickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						onListItemClick(position, languageCode1);

					}
				};

				holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						sizeLearning);
				holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						sizeNative);
				holder.clickableView.setOnClickListener(clickListener);
				holder.buttonPlay.setOnClickListener(clickListener);
				// A new listener per bind carries this position into the popup as its starting
				// index.
				holder.buttonOtherLanguages
						.setOnClickListener(new OtherLanguagesClickListener(
								position));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Cache of one row's child views, stored as the row's tag so recycled rows skip
		 * findViewById.
		 */
		public class ViewHolder {
			public ImageView imageView;
			public TextView listLableTop;
			public TextView listLableBottom;
			public TextView listTransTop;
			public Button buttonPlay;
			public Button buttonOtherLanguages;
			public View clickableView;
		}
	}

	/**
	 * Lists languages in the picker dialog; each entry is a database row whose index 1 is the code
	 * and index 2 the display name.
	 */
	public class LanguageListAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		public Context context;
		public List<String[]> langs;

		public LanguageListAdapter(Context context, List<String[]> langs) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.langs = langs;
		}

		@Override
		public int getCount() {
			if (langs != null)
				return langs.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			if (langs != null)
				return langs.get(position)[1];
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a picker row with flag, code and name, the name set in the language's own
		 * typeface. When no raw resource matches the code, no image is set on the row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.rd_lan_list_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.flag_image);
				holder.languageCode = (TextView) convertView
						.findViewById(R.id.language_code_label);
				holder.languageName = (TextView) convertView
						.findViewById(R.id.language_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Flag images are raw resources named after the lowercase language code
			String drawableName = langs.get(position)[1].toLowerCase();
			int resId = context.getResources().getIdentifier(drawableName, "raw",
					context.getClass().getPackage().getName());
			if (resId != 0)
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), resId));

			holder.languageName.setTypeface(Utils.getTypeface(context, langs
					.get(position)[1]));
			holder.languageCode.setText(langs.get(position)[1]);
			holder.languageName.setText(langs.get(position)[2]);
			Utils.initListItemBackground(convertView, position, langs.size(),
					false);
			holder.languageCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					sizeLearning);
			holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					sizeLearning);

			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView languageCode;
			public TextView languageName;
		}
	}

	
	
	/**
	 * A single-word request first cancels any running play-all: it stops audio, refreshes the list
	 * and clears the flag, then plays the word in the given language.
	 */
	public void onListItemClick(int position, String languageCode) {
		if (isAllPlaying) {
			Utils.stopPlaying();
			adap.notifyDataSetChanged();
			isAllPlaying = false;
		}
		play(position, languageCode);
	};

	/**
	 * A new adapter makes the list rebuild all its rows, so they are inflated again under the new
	 * configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			

			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * isAllPlaying is cleared before audio stops, so a pending delayed step or completion callback
	 * sees the flag off and does not start another word.
	 */
	@Override
	public void onDestroy() {
		isAllPlaying = false;
		Utils.stopPlaying();
		super.onDestroy();
	}

	/**
	 * Index into items of the word shown in the popup. The mic, flag and prev/next handlers read
	 * it at click time, so they follow navigation inside the popup.
	 */
	public int popupFileIndex;

	/**
	 * Opens the popup for one row: a main layout with the native word and six language slots, and
	 * a secondary layout that shows the word in a chosen slot's language. fIndex is the tapped row
	 * and seeds popupFileIndex.
	 */
	public class OtherLanguagesClickListener implements
			View.OnClickListener {
		public int fIndex;
		public View mainLayout, secondaryLayout, viewEdit1, viewEdit2,
				viewEdit3, viewEdit4, viewEdit5, viewEdit6,viewMic1 ,viewMic2 ,viewMic3 ,viewMic4 ,viewMic5 ,viewMic6 ;
		public ImageView viewFlag, viewFlag1, viewFlag2, viewFlag3,
				viewFlag4, viewFlag5, viewFlag6;
		public TextView tvCode1, tvCode2, tvCode3, tvCode4, tvCode5,
				tvCode6, tvText, tvOtherLanguage ,tvOthertransliteration;
		public View viewPre, viewNext;
		public Dialog dialog;
		public Button buttonPlay;

		public OtherLanguagesClickListener(int fileIndex) {
			this.fIndex = fileIndex;
		}

		@Override
		public void onClick(View v) {

			try {
				popupFileIndex = fIndex;
				// Full-screen dialog over a transparent background. It cannot be cancelled by back
				// or an outside touch, so the close and cross buttons are the ways out.
				dialog = new Dialog(getActivity(),
						android.R.style.Theme_Holo_Dialog_NoActionBar);
				View layout = LayoutInflater.from(getActivity()).inflate(
						R.layout.play_sound_language_selection, null);
				dialog.setContentView(layout);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				dialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				dialog.setCancelable(false);
				mainLayout = dialog.findViewById(R.id.layout_main);
				secondaryLayout = dialog.findViewById(R.id.layout_secondary);
				tvText = (TextView) dialog.findViewById(R.id.tv_text);
				tvText.setTypeface(typeface2);
				tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				tvText.setText(items.get(popupFileIndex).nativeLable);

				viewEdit1 = dialog.findViewById(R.id.button_change_1);
				viewFlag1 = (ImageView) dialog.findViewById(R.id.view_flag_1);
				tvCode1 = (TextView) dialog.findViewById(R.id.tv_code_1);
				viewMic1 = dialog.findViewById(R.id.button_mic_1);
				viewEdit2 = dialog.findViewById(R.id.button_change_2);
				viewFlag2 = (ImageView) dialog.findViewById(R.id.view_flag_2);
				tvCode2 = (TextView) dialog.findViewById(R.id.tv_code_2);
				viewMic2 = dialog.findViewById(R.id.button_mic_2);
				viewEdit3 = dialog.findViewById(R.id.button_change_3);
				viewFlag3 = (ImageView) dialog.findViewById(R.id.view_flag_3);
				tvCode3 = (TextView) dialog.findViewById(R.id.tv_code_3);
				viewMic3 = dialog.findViewById(R.id.button_mic_3);
				viewEdit4 = dialog.findViewById(R.id.button_change_4);
				viewFlag4 = (ImageView) dialog.findViewById(R.id.view_flag_4);
				tvCode4 = (TextView) dialog.findViewById(R.id.tv_code_4);
				viewMic4 = dialog.findViewById(R.id.button_mic_4);
				viewEdit5 = dialog.findViewById(R.id.button_change_5);
				viewFlag5 = (ImageView) dialog.findViewById(R.id.view_flag_5);
				tvCode5 = (TextView) dialog.findViewById(R.id.tv_code_5);
				viewMic5 = dialog.findViewById(R.id.button_mic_5);
				viewEdit6 = dialog.findViewById(R.id.button_change_6);
				viewFlag6 = (ImageView) dialog.findViewById(R.id.view_flag_6);
				tvCode6 = (TextView) dialog.findViewById(R.id.tv_code_6);
				viewMic6 = dialog.findViewById(R.id.button_mic_6);

				viewPre = dialog.findViewById(R.id.button_prev);
				viewNext = dialog.findViewById(R.id.button_next);

				viewFlag = (ImageView) dialog.findViewById(R.id.view_flag);

				tvOtherLanguage = (TextView) dialog
						.findViewById(R.id.tv_other_language);
				tvOthertransliteration = (TextView) dialog
						.findViewById(R.id.tv_other_transliteration);
				buttonPlay = (Button) dialog
						.findViewById(R.id.play_sound_button);

				// Starting arrows: previous is hidden on the first word, and next is hidden from
				// index 19 on.
				viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE
						: View.INVISIBLE);
				viewNext.setVisibility(popupFileIndex >= 19 ? View.INVISIBLE
						: View.VISIBLE);

				viewPre.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Clamped at 0, so repeated taps stay on the first word. Only the
							// native label is updated; the secondary layout keeps what it showed.
							popupFileIndex = Math.max(0, popupFileIndex - 1);
							viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE
									: View.INVISIBLE);
							viewNext.setVisibility(popupFileIndex >= (items
									.size() - 1) ? View.INVISIBLE
									: View.VISIBLE);
							tvText.setText(items.get(popupFileIndex).nativeLable);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				viewNext.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Clamped to the last index. With 20 items, a tap at 19 gives min(19,
							// 20) = 19 and hides the next arrow.
							popupFileIndex = Math.min(items.size() - 1,
									popupFileIndex + 1);
							viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE
									: View.INVISIBLE);
							viewNext.setVisibility(popupFileIndex >= (items
									.size() - 1) ? View.INVISIBLE
									: View.VISIBLE);
							tvText.setText(items.get(popupFileIndex).nativeLable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// Slot codes come from the stored preference through Utils.getOtherLanguagesCodes
				// and fill the six slots.
				OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());
				setCodes(OTHER_CODES);

				dialog.findViewById(R.id.button_close).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// Close works in two steps: from the secondary layout it
									// returns to the main one, and only from the main layout does
									// it dismiss the dialog.
									if (mainLayout.getVisibility() == View.VISIBLE) {
										dialog.dismiss();
									} else {
										secondaryLayout
												.setVisibility(View.INVISIBLE);
										mainLayout
												.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				dialog.findViewById(R.id.button_cross).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									secondaryLayout.setVisibility(View.INVISIBLE);
									mainLayout.setVisibility(View.VISIBLE);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				dialog.show();

				// Each edit button reads OTHER_CODES when tapped, not when bound, so after a
				// change it replaces the slot's current code.
				viewEdit1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[0]);
					}
				});
				viewEdit2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[1]);
					}
				});
				viewEdit3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[2]);
					}
				});
				viewEdit4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[3]);
					}
				});
				viewEdit5.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[4]);
					}
				});
				viewEdit6.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showLanguageSelectionPopup(OTHER_CODES[5]);
					}
				});
			} catch (Exception e) {
				// Any failure while building the popup is shown to the user as a toast with the
				// exception message.
				DialogUtils
						.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
			}

		}

		/**
		 * Fills the six slots from CODES in order, each the same way: show the code, then look up
		 * a raw flag resource named after it. Only when a flag exists does the slot get its
		 * bitmap, a mic listener that plays the popup word in that language, and a flag listener
		 * that opens the secondary layout. CODES needs six entries; with fewer, the index error is
		 * caught and the later slots stay as they were.
		 */
		public final void setCodes(String[] CODES){
			try{
				String langCode = CODES[0];
				tvCode1.setText(langCode);
				String drawableName = langCode.toLowerCase();
				// The resource name is the lower-cased code with every pt replaced by px, so code
				// PT looks up px.
				drawableName = drawableName.replace("pt", "px");
				int resId = getActivity().getResources().getIdentifier(drawableName, "raw",
						getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getActivity().getResources(), resId);
					viewFlag1.setImageBitmap(bitmap);
					final String langCode1 = langCode;
					// langCode1 is a final copy because langCode is reassigned for the next slot.
					// The listener plays the word at the popup's current index in this slot's
					// language.
					OnClickListener clickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, langCode1);
							
						}
					};
					viewMic1.setOnClickListener(clickListener);
					// Opens the secondary layout with this slot's flag and the word fetched for
					// this topic, language and index. Entry 0 is the word and entry 1 the
					// transliteration, hidden when null. The shared play button is rebound so it
					// plays in this language.
					viewFlag1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String topicId = args
										.getString(Constants.KEY_TOPICS_ID);
								String[] vocabularyWord = getActivity()
										.getDatabaseAccessor().getAVocabularyWord(
												topicId, langCode1, popupFileIndex);
								tvOtherLanguage.setText(vocabularyWord[0]);
								
								if(vocabularyWord[1]!= null){
									tvOthertransliteration.setText(vocabularyWord[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								}else{
									tvOthertransliteration.setVisibility(View.GONE);
								}
								
								buttonPlay.setOnClickListener(clickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				// Slots two to six repeat the first slot's steps with their own views and code.
				langCode = CODES[1];
				tvCode2.setText(langCode);
				drawableName = langCode.toLowerCase();
				drawableName = drawableName.replace("pt", "px");
				resId = getActivity().getResources().getIdentifier(drawableName, "raw",
						getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getActivity().getResources(), resId);
					viewFlag2.setImageBitmap(bitmap);
					final String langCode1 = langCode;
					OnClickListener clickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, langCode1);
							
						}
					};
					viewMic2.setOnClickListener(clickListener);
					viewFlag2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String topicId = args
										.getString(Constants.KEY_TOPICS_ID);
								String[] vocabularyWord = getActivity()
										.getDatabaseAccessor().getAVocabularyWord(
												topicId, langCode1, popupFileIndex);
								tvOtherLanguage.setText(vocabularyWord[0]);
								if(vocabularyWord[1]!= null){
									tvOthertransliteration.setText(vocabularyWord[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								}else{
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(clickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				langCode = CODES[2];
				tvCode3.setText(langCode);
				drawableName = langCode.toLowerCase();
				drawableName = drawableName.replace("pt", "px");
				resId = getActivity().getResources().getIdentifier(drawableName, "raw",
						getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getActivity().getResources(), resId);
					viewFlag3.setImageBitmap(bitmap);
					final String langCode1 = langCode;
					OnClickListener clickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, langCode1);
							
						}
					};
					viewMic3.setOnClickListener(clickListener);
					viewFlag3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String topicId = args
										.getString(Constants.KEY_TOPICS_ID);
								String[] vocabularyWord = getActivity()
										.getDatabaseAccessor().getAVocabularyWord(
												topicId, langCode1, popupFileIndex);
								tvOtherLanguage.setText(vocabularyWord[0]);
								if(vocabularyWord[1]!= null){
									tvOthertransliteration.setText(vocabularyWord[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								}else{
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(clickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				langCode = CODES[3];
				tvCode4.setText(langCode);
				drawableName = langCode.toLowerCase();
				drawableName = drawableName.replace("pt", "px");
				resId = getActivity().getResources().getIdentifier(drawableName, "raw",
						getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getActivity().getResources(), resId);
					viewFlag4.setImageBitmap(bitmap);
					final String langCode1 = langCode;
					OnClickListener clickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, langCode1);
							
						}
					};
					viewMic4.setOnClickListener(clickListener);
					viewFlag4.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String topicId = args
										.getString(Constants.KEY_TOPICS_ID);
								String[] vocabularyWord = getActivity()
										.getDatabaseAccessor().getAVocabularyWord(
												topicId, langCode1, popupFileIndex);
								tvOtherLanguage.setText(vocabularyWord[0]);
								
								if(vocabularyWord[1]!= null){
									tvOthertransliteration.setText(vocabularyWord[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								}else{
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(clickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				langCode = CODES[4];
				tvCode5.setText(langCode);
				drawableName = langCode.toLowerCase();
				drawableName = drawableName.replace("pt", "px");
				resId = getActivity().getResources().getIdentifier(drawableName, "raw",
						getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getActivity().getResources(), resId);
					viewFlag5.setImageBitmap(bitmap);
					final String langCode1 = langCode;
					OnClickListener clickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, langCode1);
							
						}
					};
					viewMic5.setOnClickListener(clickListener);
					viewFlag5.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String topicId = args
										.getString(Constants.KEY_TOPICS_ID);
								String[] vocabularyWord = getActivity()
										.getDatabaseAccessor().getAVocabularyWord(
												topicId, langCode1, popupFileIndex);
								tvOtherLanguage.setText(vocabularyWord[0]);
								
								if(vocabularyWord[1]!= null){
									tvOthertransliteration.setText(vocabularyWord[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								}else{
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(clickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				langCode = CODES[5];
				tvCode6.setText(langCode);
				drawableName = langCode.toLowerCase();
				drawableName = drawableName.replace("pt", "px");
				resId = getActivity().getResources().getIdentifier(drawableName, "raw",
						getActivity().getClass().getPackage().getName());
				if (resId != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getActivity().getResources(), resId);
					viewFlag6.setImageBitmap(bitmap);
					final String langCode1 = langCode;
					OnClickListener clickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onListItemClick(popupFileIndex, langCode1);
							
						}
					};
					viewMic6.setOnClickListener(clickListener);
					viewFlag6.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mainLayout.setVisibility(View.INVISIBLE);
								secondaryLayout.setVisibility(View.VISIBLE);
								viewFlag.setImageBitmap(bitmap);
								String topicId = args
										.getString(Constants.KEY_TOPICS_ID);
								String[] vocabularyWord = getActivity()
										.getDatabaseAccessor().getAVocabularyWord(
												topicId, langCode1, popupFileIndex);
								tvOtherLanguage.setText(vocabularyWord[0]);
								
								if(vocabularyWord[1]!= null){
									tvOthertransliteration.setText(vocabularyWord[1]);
									tvOthertransliteration.setVisibility(View.VISIBLE);
								}else{
									tvOthertransliteration.setVisibility(View.GONE);
								}
								buttonPlay.setOnClickListener(clickListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Offers every known language except the six shown, the native one and the learning one.
		 * On a choice, it replaces the slot showing code with the chosen language.
		 */
		public final void showLanguageSelectionPopup(final String code) {
			try {

				final List<String[]> langs = new ArrayList<String[]>();
				List<String> exceptCodes = new ArrayList<String>();
				exceptCodes.addAll(Arrays.asList(OTHER_CODES));
				exceptCodes.add(Utils.getUserNativeLanguageCode());
				exceptCodes.add(Utils.getLearingLanguageCode());

				// languages is filled by the load task; until that task finishes the list is empty
				// and the picker shows nothing.
				int size = languages.size();
				for (int i = 0; i < size; i++) {
					String[] ls = languages.get(i);
					if (!exceptCodes.contains(ls[1])) {
						langs.add(ls);
					}
				}

				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.select))
						.setAdapter(
								new LanguageListAdapter(getActivity(), langs),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										try {
											// The preference is a JSON array of objects with k and
											// v, each pairing a key code with the code shown in
											// its place.
											String newCode = langs.get(item)[1];
											String exceptString = getSharedPreferences()
													.getString(
															"KEY_OTHER_LANG_PREF",
															null);
											JSONArray exceptArray = null;
											if (exceptString != null) {
												exceptArray = new JSONArray(
														exceptString);
											} else {
												exceptArray = new JSONArray();
											}
											// Stored mappings: the entry currently showing code now shows newCode
											Map<String, String> hashMap = new HashMap<String, String>();
											boolean foundFlag = false;
											for (int i = 0, n = exceptArray
													.length(); i < n; i++) {
												JSONObject jsonObject = exceptArray
														.getJSONObject(i);
												String opt0 = jsonObject
														.optString("k");
												String opt1 = jsonObject
														.optString("v");
												// If the code being replaced is some entry's v, that
												// entry now points to newCode; matching ignores
												// case. Example: with {k:A, v:B} stored, replacing B
												// with C gives A to C.
												if (code.equalsIgnoreCase(opt1)) {
													hashMap.put(opt0, newCode);
													foundFlag = true;
												} else {
													hashMap.put(opt0, opt1);
												}
											}
											// No entry had code as its value, so a new pair is
											// added from code to newCode. Example: replacing D
											// with E adds D to E.
											if (!foundFlag) {
												hashMap.put(code, newCode);
											}

											// Identity mappings are dropped
											List<String> keyList = new ArrayList<String>(
													hashMap.keySet());
											JSONArray resultJsonArray = new JSONArray();
											for (int i = 0, n = keyList.size(); i < n; i++) {
												String key = keyList.get(i);
												String value = hashMap.get(key);

												// Identity pairs drop out, so choosing a slot's key
												// code back removes its entry. With A to C stored,
												// replacing C with A leaves A to A, and nothing is
												// written for A. Output order follows the HashMap,
												// not the stored order.
												if (!key
														.equalsIgnoreCase(value)) {
													JSONObject resultJsonObject = new JSONObject();
													resultJsonObject.put("k",
															key);
													resultJsonObject.put("v",
															value);
													resultJsonArray
															.put(resultJsonObject);
												}
											}

											// commit writes synchronously, before the slots are
											// reread from the same preference.
											getSharedPreferences()
													.edit()
													.putString(
															"KEY_OTHER_LANG_PREF",
															resultJsonArray
																	.toString())
													.commit();
											
											// Reread the codes and refresh the slots so labels,
											// flags and listeners match the new mapping.
											OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());
											setCodes(OTHER_CODES);

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
						.setCancelable(false)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} catch (Exception e) {
				Log.i("DREG", Utils.getException(e));
			}

		}

	}

	/**
	 * Plays one word's audio in the given language, and only when sound is on. The parameter
	 * popupFileIndex is the items position and shadows the field of the same name. The word id is
	 * parsed as the file number; a non-numeric id throws, and the catch swallows it.
	 */
	public final void play(final int popupFileIndex, final String languageCode) {
		try {
			if (isPlayingMode) {
				if (isAudioAvailable) {
					int index = Integer.parseInt(items.get(popupFileIndex).wordId);
					final File file = FileUtils.getFiftyLangFile(getActivity(), languageCode,
							String.format(Locale.ENGLISH, soundFileFormat, languageCode, index));
					// During play-all, when a word ends the list scrolls to the next one and,
					// after pauseDuratio, plays it in the same language. isAllPlaying is checked
					// again after the delay, so a stop in between cancels it. After the last index
					// the flag is cleared; with 20 items, finishing index 19 ends the run.
					OnCompletionListener l = new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (isAllPlaying) {
								try {
									if (popupFileIndex < (items.size() - 1)) {
										listView.setSelection(popupFileIndex + 1);
										listView.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (isAllPlaying) {
													play(popupFileIndex + 1, languageCode);
												}
											}
										}, pauseDuratio);
									} else {
										isAllPlaying = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					};
					// A local file plays at once. Otherwise it is downloaded when the device is
					// online and played in success if it then exists, with the same completion
					// listener, so play-all also continues after downloads.
					if(file.exists()){
						Utils.playFile(file, getActivity(), l);
					}else {
						if (Utils.isDeviceOnline(getActivity())) {
							DialogUtils.showToast(getActivity(), String.format(
									getString(R.string.downloading), getString(R.string.audio_file)),
									Toast.LENGTH_SHORT);
							String audioUrl = Constants.getVocabSingleAudioUrl(languageCode, index);
							DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
								
								@Override
								public void success() {
									if (file.exists()) {
										Utils.playFile(file, getActivity(), l);
									}
									
								}
								
								@Override
								public void exception(Exception e) {
									try {
										// A failed download only shows a toast. During play-all
										// the chain ends here because the completion listener is
										// never run.
										DialogUtils.showToast(getActivity(), getString(R.string.file_not_found), Toast.LENGTH_LONG);
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
							};
							FileUtils.downloadFile(getActivity(), file, downloadCompleteListener, audioUrl);
						} else {
							DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
						}
					}
				} else {
					DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Toggles play-all. Stopping clears the flag before stopping audio, so no completion callback
	 * schedules another word, and scrolls to the top. Starting asks for confirmation with a
	 * warning, then plays from the first word in the learning language. Nothing sounds unless
	 * isPlayingMode is on, because play does nothing otherwise.
	 */
	public final void startStopPlayAll() {
		if (isAllPlaying) {
			isAllPlaying = false;
			listView.setSelection(0);
			adap.notifyDataSetChanged();
			Utils.stopPlaying();
		} else {
			DialogUtils.showAlertMessage(getActivity(), getString(R.string.warning), 
					getString(R.string.driving_warning), new OnDialogButtonClickListener() {
						
						@Override
						public void onClick(Dialog dialog) {
							try {
								dialog.dismiss();
								isAllPlaying = true;
								adap.notifyDataSetChanged();
								listView.setSelection(1);
								play(0,languageCode1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					});
		}

	}

	/**
	 * Only the two font-factor keys are handled. New sizes are recomputed from the base sizes and
	 * the adapter is refreshed, since getView reapplies sizes on every bind. Example: a textSize5
	 * of 40 px with a learning factor of 0.75 gives a sizeLearning of 30 px.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		try {
			if(Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)){
				float fontSizeFactor = getActivity()
						.getNativeLangFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * fontSizeFactor);
				sizeNative = textSize5 * fontSizeFactor;
				adap.notifyDataSetChanged();
			}else if(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)){
				sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
				transFontSize = textSize3
						* getActivity().getLearningLangFontSizeFactor();
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
