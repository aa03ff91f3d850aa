/*
 * Builds the "extras" grid menu and runs the actions behind each tile. The constructor fills the
 * shared `items` vector with `ListItem` entries chosen by license state, language codes and the
 * stored alphabet info. `EfficientAdapter` draws `items` into the `GridView`, and each tile's
 * click goes to `onListItemClick`, which dispatches on the tile's drawable id: it pushes a child
 * controller onto the tab stack, opens a URL, or calls a helper here. The vocabulary and alphabet
 * helpers first check local files or preference flags; if something is missing, a confirm dialog
 * starts an `AsyncTask` that downloads and extracts zips with two-level progress, then pushes the
 * target controller. The constructor sets user-chosen orientation, and `onDestroy` puts the
 * activity back to portrait.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.Canceller;
import com.android.utils.Constants;
import com.android.utils.DialogUtils;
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
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtrasMenuViewController extends AbstractViewController {

	/**
	 * Base pixel size of the title; the "other text" font factor is multiplied in whenever the
	 * title size is set.
	 */
	public float textSize3;
	/**
	 * Pixel text size for grid labels, equal to the font factor times `textSize0`. `getView` reads
	 * it on every bind, so updating it and then calling `notifyDataSetChanged` resizes all labels.
	 */
	public float size;

	/**
	 * Raw `Vector` of `ListItem`; its order is the grid order. The adapter reads it directly, so
	 * any add or remove must be followed by `notifyDataSetChanged` to reach the screen.
	 */
	public Vector items = new Vector();

	/**
	 * `alphabetCount` stays 0 when there is no alphabet info, which hides the alphabet tile.
	 * `numberOfImages` is the image count per letter used in the file completeness check.
	 */
	public int alphabetCount, numberOfImages;

	/**
	 * Kept as a field so the same instance can later be taken out with `Vector.remove`. `ListItem`
	 * does not override `equals`, so removal matches by identity.
	 */
	public ListItem removeAd;
	/**
	 * Base label size before the font factor; picked by the grid column count.
	 */
	public float textSize0;
	/**
	 * Computed once in the constructor; each flag decides whether certain tiles are added.
	 */
	public boolean isVocabularyBlocked, isCrosswordPuzzlesAvailable, isOppositeAvailable;

	public EfficientAdapter adap;
	public Bundle args;
	public TextView titleTextView;

	/**
	 * These stay null when no alphabet info was found. Later code treats null and zero-length
	 * alike as "no URL".
	 */
	public String alphabetImagesUrl, alphabetAudiosUrl;
	public String learningLanguageCode, nativeLanguageCode;
	public Button buttonBuyTheBook;

	public GridView gridView;

	public ExtrasMenuViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_extras_menu);
		try {
			// Lets the user rotate while this screen is shown; `onDestroy` locks the activity back
			// to portrait.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

			this.args = args;
			textSize3 = getActivity().getTextSize3();
			// Layouts with two columns use the `textSize2` size; any other column count uses
			// `textSize0`.
			textSize0 = getResources().getInteger(R.integer.number_of_column_main_menu) == 2 ? getActivity()
					.getTextSize2() : getActivity().getTextSize0();
			float textFactor = getActivity().getOtherTextFontSizeFactor();
			size = textFactor * textSize0;

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			float factor = getActivity().getOtherTextFontSizeFactor();
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);

			buttonBuyTheBook = (Button) findViewById(R.id.button_buy);
			gridView = (GridView) findViewById(R.id.gridview);

			// Opens the book URL through a VIEW intent. A failure such as a missing handler is
			// only logged.
			buttonBuyTheBook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent myIntent = new Intent("android.intent.action.VIEW", Uri.parse(Constants.BUY_BOOK_URL));
						getActivity().startActivity(myIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Vocabulary is blocked if either the learning code or the native code is in the list.
			// When blocked, the vocabulary and play-game tiles are left out.
			List vocabularyBlockedList = Arrays.asList(Constants.VOCABULARY_BLOCKED);
			learningLanguageCode = Utils.getLearingLanguageCode();
			nativeLanguageCode = Utils.getUserNativeLanguageCode();

			isVocabularyBlocked = vocabularyBlockedList.contains(learningLanguageCode) || vocabularyBlockedList.contains(nativeLanguageCode);
			isCrosswordPuzzlesAvailable = Arrays.asList(Constants.CROSSWORD_PUZZLE_SUPPORTED).contains(nativeLanguageCode);
			isOppositeAvailable = Arrays.asList(Constants.OPPOSITES_LANGUAGES).contains(Utils.getLearingLanguageCode());
			removeAd = new ListItem(R.drawable.icon_remove_ads, getString(R.string.remove_ads));

			// The remove-ads tile appears only for unlicensed learning languages. `onResume` and
			// `onSharedPreferenceChanged` take it out once a license shows up.
			if (!getActivity().isLicensed(learningLanguageCode)) {
				items.add(removeAd);
			}

			items.add(new ListItem(R.drawable.selectlanguage, getString(R.string.reset_language_preferance)));
			items.add(new ListItem(R.drawable.phrasebook, getString(R.string.phrase_book)));
			items.add(new ListItem(R.drawable.downloadmp3, getString(R.string.download_bilingual_audios)));

			// Alphabet info for the learning language. `getInt` throws if "count" or "images" is
			// missing; the outer catch then shows an alert, and no later tiles or adapter are set
			// up.
			JSONObject jObj = getActivity().getDatabaseAccessor().getAlphabetInfo(learningLanguageCode);

			if (jObj == null) {
				alphabetCount = 0;
			} else {
				alphabetCount = jObj.getInt("count");
				numberOfImages = jObj.getInt("images");
				alphabetImagesUrl = jObj.optString("imagesUrl");
				alphabetAudiosUrl = jObj.optString("audiosUrl");
			}
			// The alphabet tile is added only when at least one letter exists. A null info object
			// counts as zero letters.
			if (alphabetCount > 0) {
				items.add(new ListItem(R.drawable.alphabet, getString(R.string.alphabet)));
			}
			items.add(new ListItem(R.drawable.number, getString(R.string.number_1_to_100)));

			if (!isVocabularyBlocked) {
				items.add(new ListItem(R.drawable.vocabulary, getString(R.string.vocabulary)));
				items.add(new ListItem(R.drawable.play_game, getString(R.string.play_game)));
			}

			items.add(new ListItem(R.drawable.vocabulary_more, getString(R.string.vocabulary_more)));
			items.add(new ListItem(R.drawable.tests, getString(R.string.tests)));
			if (isCrosswordPuzzlesAvailable) {
				items.add(new ListItem(R.drawable.crossword_puzzles, getString(R.string.crossword_puzzles)));
			}

			if (isOppositeAvailable) {
				items.add(new ListItem(R.drawable.opposites, getString(R.string.opposites)));
			}

			items.add(new ListItem(R.drawable.languageandgeo, getString(R.string.language_quiz)));
			items.add(new ListItem(R.drawable.translate, getString(R.string.translate)));
			items.add(new ListItem(R.drawable.studyplan, getString(R.string.tab_study_plan)));
			items.add(new ListItem(R.drawable.score, getString(R.string.tab_your_score)));
			items.add(new ListItem(R.drawable.sos, getString(R.string.emergency_numbers)));

			items.add(new ListItem(R.drawable.radiostations, getString(R.string.radio_stations)));

			items.add(new ListItem(R.drawable.other, getString(R.string.tab_others)));

			// The column count comes from resources, so it can differ per configuration.
			// `onConfigurationChanged` reads it again.
			gridView.setNumColumns(getResources().getInteger(R.integer.number_of_column_main_menu));

			// The adapter is attached only after `items` is complete, so the first layout shows
			// every tile.
			adap = new EfficientAdapter(getActivity());
			gridView.setAdapter(adap);
		} catch (Exception e) {
			// Any failure above is shown to the user as an alert. The steps after the failing one
			// are skipped, so the grid may have no adapter.
			com.android.utils.DialogUtils.showAlertMessage(getActivity(), e.getMessage(), com.android.utils.Utils.getException(e));
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		try {
			// Re-reads the column resource after a rotation, since the resource value may be
			// qualified by orientation.
			gridView.setNumColumns(getResources().getInteger(R.integer.number_of_column_main_menu));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Runs the base teardown first, then returns the activity to the portrait lock that
			// the constructor lifted.
			super.onDestroy();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The `&&` means removal is tried only for a licensed language. The adapter is
			// refreshed only when `remove` actually found the tile, so later resumes do nothing.
			if (getActivity().isLicensed(learningLanguageCode) && items.remove(removeAd)) {
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One grid tile. `imageId` also serves as the action key in `onListItemClick`, so every tile
	 * needs its own drawable.
	 */
	public class ListItem {
		public String lable;
		public int imageId;

		public ListItem(int imageId, String lable) {
			this.imageId = imageId;
			this.lable = lable;
		}
	}

	/**
	 * Adapter over the outer `items` vector, using the `ViewHolder` pattern to reuse inflated
	 * tiles.
	 */
	public class EfficientAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		public Context context;
		public int imageSize;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			// Pixel edge of a tile image, read once from a dimension resource.
			imageSize = getResources().getDimensionPixelSize(R.dimen.main_menu_grid_image_dimen);
		}

		public int getCount() {
			// Returns 0 when `items` is null, so the grid stays empty instead of failing.
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			// Returns the tile's label string, not the `ListItem` object.
			return items != null ? ((ListItem) items.get(position)).lable : null;
		}

		public long getItemId(int position) {
			// Always 0. Clicks are handled by per-view listeners set in `getView`, not by item
			// ids.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A null `convertView` means no recycled tile is available: inflate a new one and
			// cache its child views in a holder stored as the tag.
			if (convertView == null) {
				// `Utils.isAbove4` chooses between two tile layouts.
				convertView = mInflater.inflate(Utils.isAbove4() ? R.layout.rd_gridview_content : R.layout.rd_gridview_content_4_4, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);

				// The tile handles its own clicks through the listener set below, not through the
				// grid's item click.
				convertView.setClickable(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			final ListItem listItem = (ListItem) items.get(position);

			// The `third_party_logo` tile is three images wide; with `imageSize` 96 it becomes 288
			// by 96.
			if (listItem.imageId == R.drawable.third_party_logo) {
				holder.imageView.getLayoutParams().width = imageSize * 3;
			} else {
				// Width is reset on every bind so a recycled wide tile does not keep its triple
				// width.
				holder.imageView.getLayoutParams().width = imageSize;
			}
			holder.imageView.getLayoutParams().height = imageSize;
			// The bitmap is decoded from resources on every bind, with no caching.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), listItem.imageId);

			holder.imageView.setImageBitmap(bitmap);
			holder.listLable.setText(listItem.lable);
			// A new listener is attached on every bind so that a recycled view calls back with the
			// item now at this position.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(listItem);
				}
			});
			// Applied on each bind so a change in the font factor appears after
			// `notifyDataSetChanged`.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView listLable;
		}
	}

	/**
	 * Dispatches on the tile's drawable id. Pushed controllers get the tab root manager, and some
	 * also get `args`. URL tiles start a VIEW intent. Any exception is only logged, so a failed
	 * action leaves the menu as it was.
	 */
	public final void onListItemClick(ListItem listItem) {
		try {
			Intent myIntent;
			AbstractViewController viewController;
			switch (listItem.imageId) {

			case R.drawable.icon_remove_ads:
				// Passes this controller to the purchase dialog.
				getActivity().showPurchaseDialog(this);
				break;

			case R.drawable.selectlanguage:
				showResetOptions();
				break;

			case R.drawable.phrasebook:
				viewController = new LessonIndexsViewController(getTabRootManager(), args);
				pushViewController(viewController);
				break;

			case R.drawable.number:
				viewController = new NumberQuizMenuViewController(getTabRootManager(), args);
				pushViewController(viewController);
				break;
			// The play-game and vocabulary tiles share one path. The flag picks the test list or
			// the topic list once the files are present.
			case R.drawable.play_game:
				vocabViewPressed(true);
				break;
			case R.drawable.vocabulary:
				vocabViewPressed(false);
				break;
			case R.drawable.tests:
				myIntent = new Intent("android.intent.action.VIEW", Uri.parse(Constants.TESTS_URL));
				getActivity().startActivity(myIntent);
				break;

			case R.drawable.languageandgeo:
				viewController = new LanguageQuizMenu1ViewController(getTabRootManager(), args);
				pushViewController(viewController);
				break;

			case R.drawable.downloadmp3:
				viewController = new Mp3MenuViewController(getTabRootManager());
				pushViewController(viewController);
				break;
			case R.drawable.crossword_puzzles:
				myIntent = new Intent("android.intent.action.VIEW", Uri.parse(Constants.CORSSWORD_PUZZLES_URL));
				getActivity().startActivity(myIntent);
				break;
			case R.drawable.translate:
				myIntent = new Intent("android.intent.action.VIEW", Uri.parse(Constants.GOOGLE_TRANSLATE_URL));
				getActivity().startActivity(myIntent);
				break;
			case R.drawable.studyplan:
				viewController = new StudyPlanViewController(getTabRootManager());
				pushViewController(viewController);
				break;
			case R.drawable.sos:
				viewController = new EmergencyNumbersContinentsViewController(getTabRootManager());
				pushViewController(viewController);
				break;
			case R.drawable.vocabulary_more:
				myIntent = new Intent("android.intent.action.VIEW", Uri.parse(Constants.MORE_VACABULARY_URL));
				getActivity().startActivity(myIntent);
				break;
			case R.drawable.opposites:
				viewController = new OppositesMenuViewController(getTabRootManager(), args);
				pushViewController(viewController);
				break;
			case R.drawable.radiostations:
				myIntent = new Intent("android.intent.action.VIEW", Uri.parse(Constants.RADIO_STATIONS_URL));
				getActivity().startActivity(myIntent);
				break;
			case R.drawable.score:
				viewController = new ScoreViewController(getTabRootManager());
				pushViewController(viewController);
				break;
			case R.drawable.alphabet:
				showAlphabets();
				break;
			case R.drawable.other:
				viewController = new InfoViewController(getTabRootManager());
				pushViewController(viewController);
				break;

			case R.drawable.tab_unselected:
				printSharedPrefernaces();
				break;
			case R.drawable.third_party_logo:
				myIntent = new Intent("android.intent.action.VIEW", Uri.parse(""));
				getActivity().startActivity(myIntent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A change to the font factor key resizes the title and the labels. A change to any other key
	 * re-checks the license and drops the remove-ads tile if the language is now licensed.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
				// `size` must be updated before the refresh, because `getView` reads it during the
				// redraw.
				size = textSize0 * factor;
				adap.notifyDataSetChanged();
			} else {
				if (getActivity().isLicensed(learningLanguageCode)) {
					if (items.remove(removeAd)) {
						adap.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a JSON array of {"k","v"} pairs. There is one pair per language, keyed by column 2 of
	 * the language row and valued by the no-argument `isLicensed()`, then one pair per stored
	 * preference with its value stringified. The result is sent as plain text through a
	 * send-chooser.
	 */
	@SuppressWarnings("unchecked")
	public final void printSharedPrefernaces() {
		try {
			Map<String, ?> map = getSharedPreferences().getAll();
			JSONArray jsonArray = new JSONArray();
			List<String[]> list = getActivity().getDatabaseAccessor().getLanguageList();
			for (int i = 0; i < list.size(); i++) {
				JSONObject jObj = new JSONObject();
				// Column 2 of a language row is the language code; `resetLanguages` reads the same
				// column.
				jObj.put("k", list.get(i)[2]);
				jObj.put("v", getActivity().isLicensed());
				jsonArray.put(jObj);
			}

			for (Map.Entry<String, ?> entry : map.entrySet()) {

				JSONObject jObj = new JSONObject();
				jObj.put("k", entry.getKey());
				jObj.put("v", entry.getValue().toString());
				jsonArray.put(jObj);
			}

			String msg = jsonArray.toString();
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/plain");
			email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			email.putExtra(Intent.EXTRA_TEXT, msg);
			email.putExtra(Intent.EXTRA_EMAIL, Constants.RECIPIENTS);
			// The chooser lets the user pick the sending app; the app name serves as both the
			// subject and the chooser title.
			getActivity().startActivity(Intent.createChooser(email, getResources().getString(R.string.app_name)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With `sdCardResource` true, deletes language media in the background behind a spinner, then
	 * clears both language codes. With false, it only clears the codes, right away. Both paths
	 * finish by storing the current time under `KEY_RESET_LANGUAGES_CODE`.
	 */
	public final void resetLanguages(boolean sdCardResource) {
		if (sdCardResource) {
			new AsyncTask<String, Void, String>() {
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity(), getString(R.string.reorganizing_sound_files),
							getString(R.string.message_will_take_some_minutes));
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						List<String[]> list = getActivity().getDatabaseAccessor().getLanguageList();
						List<String> languageCodeList = new ArrayList<String>();
						// This local `size` shadows the outer label-size field and does not change
						// it.
						int size = list.size();
						for (int i = 0; i < size; i++) {
							String[] array = (String[]) list.get(i);
							languageCodeList.add(array[2]);
						}

						// First removes each language's folder, then every file whose lowercased
						// name ends in one of the listed extensions, so "A.MP3" is matched as
						// well.
						FileUtils.deleteLanguageFolders(languageCodeList);
						FileUtils.deleteFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								filename = filename.toLowerCase();
								return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".mp3") || filename.endsWith(".mid")
										|| filename.endsWith(".ogg");

							}
						});

						// Flags every language's lesson and vocabulary audio as absent and sets
						// its vocabulary-audio key to false, so `vocabViewPressed` will ask to
						// download that audio again.
						size = languageCodeList.size();
						for (int i = 0; i < size; i++) {

							String languageCode = languageCodeList.get(i);

							Utils.markLessonsNotInSDCard(getSharedPreferences(), languageCode);
							Utils.markVocabularyAudioNotInSDCard(getSharedPreferences(), languageCode);

							getSharedPreferences().edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + languageCode, false).commit();

						}

					} catch (Exception e) {
						// A failure part-way is only logged. `onPostExecute` still clears the
						// language codes even if only some files were deleted.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						spinnerProgressDialog.dismiss();
						// The codes are cleared on the UI thread only after the deletion finishes
						// and the spinner is closed.
						Utils.setUserNativeLanguageCode(null);
						Utils.setLearingLanguageCode(null);
						Utils.putValue(Constants.KEY_RESET_LANGUAGES_CODE, System.currentTimeMillis());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.execute();
		} else {
			try {
				Utils.setUserNativeLanguageCode(null);
				Utils.setLearingLanguageCode(null);
				Utils.putValue(Constants.KEY_RESET_LANGUAGES_CODE, System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls `downloadAndUnzipFiles` with an empty list, then asks whether to delete unused audio.
	 * Yes resets with deletion, No resets without deletion, and Cancel just closes the dialog; the
	 * button labels are passed in the order yes, cancel, no.
	 */
	public final void showResetOptions() {
		getActivity().downloadAndUnzipFiles(new ArrayList<DownloadInfo>());
		com.android.utils.DialogUtils.showAlertMessage(getActivity(), null, getString(R.string.dialog_default_title),
				getString(R.string.delete_unused_mp3_files), new com.android.utils.DialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						resetLanguages(true);
					}

				}, new com.android.utils.DialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}

				}, new com.android.utils.DialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						resetLanguages(false);
					}
				}, getString(R.string.yes), getString(R.string.cancel), getString(R.string.no));
	}

	public final void showAlphabets() {
		try {
			// With learning code "es" the prefix is "alphabet_es"; it is used for both the file
			// patterns and the download prefix.
			final String prefix = String.format(Locale.ENGLISH, "alphabet_%s", learningLanguageCode);
			final List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
			new AsyncTask<String, Void, String>() {

				private Exception exception;
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				private List phonetics;

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = com.android.utils.DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// Audio is checked only when an audio URL exists.
						if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0) {

							// Matches names such as "alphabet_es01.mp3" or "alphabet_es123.mp3",
							// but not "alphabet_es1.mp3".
							final Pattern AUDIO_ALPHABET_PATTERN = Pattern.compile(prefix + "[0-9]{2,3}\\.mp3");

							String[] fileList = FileUtils.getFileList(learningLanguageCode, new FilenameFilter() {

								@Override
								public boolean accept(File dir, String filename) {
									return AUDIO_ALPHABET_PATTERN.matcher(filename).matches();
								}
							});
							// Fewer matching audio files than letters queues the whole audio zip.
							// For example, 25 files for 27 letters triggers a download.
							if (fileList.length < alphabetCount) {
								downloadInfos.add(new DownloadInfo(alphabetAudiosUrl, prefix, null, learningLanguageCode));
							}
						}

						if (alphabetImagesUrl != null && alphabetImagesUrl.length() > 0) {

							// Image names need two or three digits plus one lowercase letter, such
							// as "alphabet_es01a.png".
							final Pattern IMAGES_ALPHABET_PATTERN = Pattern.compile(prefix + "[0-9]{2,3}[a-z]{1,1}\\.png");

							String[] fileList = FileUtils.getFileList(learningLanguageCode, new FilenameFilter() {

								@Override
								public boolean accept(File dir, String filename) {
									return IMAGES_ALPHABET_PATTERN.matcher(filename).matches();
								}
							});
							// Expects one image per letter per image slot. With 26 letters and 2
							// images each, fewer than 52 files queues the image zip.
							if (fileList.length < alphabetCount * numberOfImages) {
								downloadInfos.add(new DownloadInfo(alphabetImagesUrl, prefix, null, learningLanguageCode));
							}
						}
						// Phonetics are read here only when nothing needs downloading; otherwise
						// `forceDownloadAlphabetFiles` reads them after the download.
						if (downloadInfos.size() <= 0) {
							phonetics = getActivity().getDatabaseAccessor().getAlphabetPhonetics(Utils.getLearingLanguageCode());
						}

					} catch (Exception e) {
						this.exception = e;
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						spinnerProgressDialog.dismiss();
						// A background failure is reported and nothing is pushed.
						if (exception != null) {
							com.android.utils.DialogUtils.showAlertMessage(getActivity(), com.android.utils.Utils.getException(exception));
						} else {
							// Missing files lead to the download popup. Otherwise the alphabet
							// menu opens, with audio enabled exactly when an audio URL exists.
							if (downloadInfos.size() > 0) {
								showAlphabetFilesDownloadingPopup(getActivity(), getSharedPreferences(), downloadInfos, alphabetCount, numberOfImages);
							} else {
								AbstractViewController viewController;
								if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0) {
									viewController = new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, true, phonetics);
								} else {
									viewController = new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, false, phonetics);
								}

								pushViewController(viewController);
							}

						}
					} catch (Exception e) {
						com.android.utils.DialogUtils.showAlertMessage(getActivity(), com.android.utils.Utils.getException(e));
					}
				}

			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void vocabViewPressed(final boolean isPlayClicked) {
		try {
			final String learingLanguageCode = Utils.getLearingLanguageCode();
			final String userNativeLanguageCode = Utils.getUserNativeLanguageCode();

			// Vocabulary images share one preference key for all languages, while audio uses one
			// key per language code. Audio is required only for languages listed in
			// `VOCABULARY_AUDIOS` whose key is not yet true.
			final boolean isDownloadRequired = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_FILES_DOWNLOAD, false);

			final boolean isAudioDownloadRequiredForLearning = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + learingLanguageCode, false)
					&& Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(learingLanguageCode);

			final boolean isAudioDownloadRequiredForNative = !getSharedPreferences().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + userNativeLanguageCode, false)
					&& Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(userNativeLanguageCode);
			final List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

			// The preference key given here is the one read above, so a finished download in
			// `forceDownloadFiles` marks it done.
			if (isDownloadRequired)
				downloadInfos.add(new DownloadInfo(Constants.getVocabImgUrl(getActivity()), "vocab_", Constants.KEY_VOCAB_FILES_DOWNLOAD,
						"VOCAB"));
			if (isAudioDownloadRequiredForLearning) {
				// The language code is formatted into the audio URL with the English locale, and
				// also prefixes the file names and serves as the subfolder.
				downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, learingLanguageCode), learingLanguageCode
						+ "vocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + learingLanguageCode, learingLanguageCode));
			}
			if (isAudioDownloadRequiredForNative) {
				downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, userNativeLanguageCode), userNativeLanguageCode
						+ "vocab_", Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + userNativeLanguageCode, userNativeLanguageCode));
			}

			// With nothing queued, the target controller opens directly, with no dialog.
			if (downloadInfos.size() > 0) {
				showFilesDownloadingPopup(getActivity(), getSharedPreferences(), downloadInfos, isPlayClicked);
			} else {
				AbstractViewController viewController = isPlayClicked ? new VocabularyTestListViewController(getTabRootManager(), args) : new VocabularyTopicsViewController(getTabRootManager());
				pushViewController(viewController);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether the queued zips must be fetched or only extracted: a file missing or empty
	 * locally means a download is needed, which selects the message and, on confirm, requires the
	 * device to be online.
	 */
	public final void showFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences, final List<DownloadInfo> downloadInfos,
			final boolean isPlayClicked) {
		try {
			boolean nedUpdation = false;
			for (int i = 0; i < downloadInfos.size(); i++) {
				DownloadInfo downloadInfo = downloadInfos.get(i);
				String url = downloadInfo.getFileUrl();
				// The name keeps the leading slash, so ".../vocab.zip" yields "/vocab.zip". A URL
				// without '/' makes `substring(-1)` throw, which the catch only logs, so no dialog
				// appears.
				String name = url.substring(url.lastIndexOf("/"));
				File file = FileUtils.getFiftyLangFile(name, context);

				// The first missing or empty file is enough; the loop stops there.
				if (!file.exists() || file.length() == 0) {
					nedUpdation = true;
					break;
				}
			}

			final boolean downloadableFileFound = nedUpdation;
			String message = downloadableFileFound ? StringUtils.getStringVocabularyDownloadMessage() : getString(R.string.vocabulary_extract_message);

			com.android.utils.DialogUtils.showAlertMessage(context, message, new com.android.utils.DialogUtils.OnDialogButtonClickListener() {
				@Override
				public void onClick(Dialog dialog) {
					// The online check applies only when a download is needed; extraction alone
					// proceeds offline.
					if (downloadableFileFound && !Utils.isDeviceOnline(getActivity())) {
						dialog.dismiss();
						com.android.utils.DialogUtils.showAlertMessage(getActivity(), getString(R.string.go_online_to_install_vocabulary));
					} else {
						forceDownloadFiles(getActivity(), sharedPreferences, dialog, downloadInfos, isPlayClicked);
					}
				}
			}, new com.android.utils.DialogUtils.OnDialogButtonClickListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads and extracts each queued zip in turn on a background thread. Progress state lives
	 * in task fields written by the worker and the listener and read in `onProgressUpdate`. The
	 * primary bar tracks overall progress and the secondary bar tracks the current file.
	 */
	public final void forceDownloadFiles(final Context context, final SharedPreferences sharedPreferences, final Dialog dialog, final List<DownloadInfo> downloadInfos,
			final boolean isPlayClicked) {
		try {

			new AsyncTask<String, String, String>() {
				private com.android.utils.DialogUtils.HorizontalProgressDialog progressDialog;
				private Canceller canceller;
				private String message;
				private int secondaryPercent, primaryPercent, currentIndex, size;
				private String exception;
				private boolean isMessageChanged, isUnzipping;

				@Override
				protected void onPreExecute() {
					try {
						secondaryPercent = 0;
						currentIndex = primaryPercent = 0;
						size = downloadInfos.size();
						isMessageChanged = isUnzipping = false;
						canceller = new Canceller();
						message = String.format(getString(R.string.downloading), getString(R.string.vocab_files));
						// The cancel button drops keep-screen-on, signals the canceller used by
						// the file routine, and cancels the task without interrupting it. Because
						// a cancelled `AsyncTask` skips `onPostExecute`, no controller is pushed.
						progressDialog = com.android.utils.DialogUtils.getProgressDialog(context, dialog, message, null, StringUtils.getStringCancel(),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
										canceller.cancel();
										cancel(false);
										progressDialog.dismiss();
									}
								});

						// Keeps the screen on for the whole download; the flag is cleared on
						// cancel or in `onPostExecute`.
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {

						for (int i = 0, length = size; i < length; i++) {

							currentIndex = i;
							// Overall progress at the start of file i; with 3 files and i = 1 it
							// is 33.
							primaryPercent = i * 100 / size;

							message = String.format(getString(R.string.downloading), getString(R.string.vocab_files));
							// `isMessageChanged` tells `onProgressUpdate` to push the new text, so
							// the dialog message is not set on every tick.
							isMessageChanged = true;
							publishProgress();

							DownloadInfo downloadInfo = downloadInfos.get(i);

							FileUtils.downloadAndExtractZippedFiles(downloadInfo.getFileUrl(), context, canceller, new DownloadAndUnzipListener() {

								@Override
								public void unzippingCompleted() {
									isUnzipping = false;
								}

								@Override
								public void downloadedCompleted() {
									secondaryPercent = 0;
									message = String.format(getString(R.string.extracting), getString(R.string.vocab_files));
									isMessageChanged = true;
									publishProgress();
									isUnzipping = true;
								}

								@Override
								public void progress(int percent) {
									// Publishes only when the percentage actually changed, which
									// cuts UI updates.
									if (secondaryPercent != percent) {
										secondaryPercent = percent;
										// Downloading adds the file's share to the bar, so with 2
										// files, index 1 and 50% gives 100/2 + 50/2 = 75.
										// Unzipping shows the file as complete: (1+1)*100/2 = 100.
										// Integer division drops remainders, so 33/2 adds 16.
										primaryPercent = isUnzipping ? (currentIndex + 1) * 100 / size : currentIndex * 100 / size + secondaryPercent / size;
										publishProgress();
									}
								}
							}, downloadInfo.getFilePrefix(), downloadInfo.getSubfolder());

							// On cancel the task returns before the key for this file is written,
							// so the next attempt downloads it again.
							if (canceller.isCanclled()) {
								return null;
							}
							// Each key is committed right after its own file finishes; if a later
							// file fails, the earlier ones stay marked done.
							sharedPreferences.edit().putBoolean(downloadInfo.getKey(), true).commit();
						}
					} catch (UnknownHostException e) {
						exception = StringUtils.getStringGoOnlineToInstallVocabulary();
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						exception = e.getLocalizedMessage();
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(String... progress) {
					// Updates stop after cancel because the dialog has been dismissed.
					if (!canceller.isCanclled()) {
						if (isMessageChanged) {
							isMessageChanged = false;
							progressDialog.setMessage(message);
						}

						if (progressDialog.getProgress() != primaryPercent) {
							progressDialog.setProgress(primaryPercent);
						}
						progressDialog.setSecondaryProgress(secondaryPercent);
					}
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						// On error the alert is tied to the still-open confirm dialog. On success
						// that dialog is closed and the chosen vocabulary screen is pushed.
						if (exception != null) {
							com.android.utils.DialogUtils.showAlertMessage(context, dialog, exception);
						} else {
							if (!canceller.isCanclled()) {
								dialog.dismiss();

								AbstractViewController viewController = isPlayClicked ? new VocabularyTestListViewController(getTabRootManager(), args)
										: new VocabularyTopicsViewController(getTabRootManager());
								pushViewController(viewController);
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

	/**
	 * Same local-file check as the vocabulary popup, but with alphabet texts and no online check
	 * before confirming; OK goes straight to the download.
	 */
	public final void showAlphabetFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences, final List<DownloadInfo> downloadInfos,
			final int alphabetCount, final int numberOfImages) {
		try {

			boolean nedUpdation = false;
			for (int i = 0; i < downloadInfos.size(); i++) {
				DownloadInfo downloadInfo = downloadInfos.get(i);
				String url = downloadInfo.getFileUrl();
				String name = url.substring(url.lastIndexOf("/"));
				File file = FileUtils.getFiftyLangFile(name, context);

				if (!file.exists() || file.length() == 0) {
					nedUpdation = true;
					break;
				}
			}

			String message = nedUpdation ? getString(R.string.alphabet_download_message) : getString(R.string.alphabet_extract_message);

			com.android.utils.DialogUtils.showAlertMessage(context, message, new com.android.utils.DialogUtils.OnDialogButtonClickListener() {
				@Override
				public void onClick(Dialog dialog) {
					forceDownloadAlphabetFiles(getActivity(), sharedPreferences, dialog, downloadInfos, alphabetCount, numberOfImages);
				}
			}, new com.android.utils.DialogUtils.OnDialogButtonClickListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same download loop as `forceDownloadFiles`, but it writes no preference keys, stops the loop
	 * with `break` on cancel, and reads the alphabet phonetics after the loop so the pushed menu
	 * has them.
	 */
	public final void forceDownloadAlphabetFiles(final Context context, final SharedPreferences sharedPreferences, final Dialog dialog,
			final List<DownloadInfo> downloadInfos, final int alphabetCount, final int numberOfImages) {
		try {
			new AsyncTask<String, String, String>() {
				private com.android.utils.DialogUtils.HorizontalProgressDialog progressDialog;
				private Canceller canceller;
				private String message;
				private int secondaryPercent, primaryPercent, currentIndex, size;
				private String exception;
				private boolean isMessageChanged, isUnzipping;
				private List phonetics;

				@Override
				protected void onPreExecute() {
					try {
						secondaryPercent = primaryPercent = currentIndex = 0;
						size = downloadInfos.size();
						isMessageChanged = isUnzipping = false;
						canceller = new Canceller();

						message = String.format(getString(R.string.downloading), getString(R.string.alphabet_files));
						progressDialog = com.android.utils.DialogUtils.getProgressDialog(context, dialog, message, null, StringUtils.getStringCancel(),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
										canceller.cancel();
										cancel(false);
										progressDialog.dismiss();
									}
								});
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {

					try {
						for (int i = 0, length = size; i < length; i++) {

							currentIndex = i;

							DownloadInfo downloadInfo = downloadInfos.get(i);
							String url = downloadInfo.getFileUrl();
							String prefix = downloadInfo.getFilePrefix();

							message = String.format(getString(R.string.downloading), getString(R.string.alphabet_files));
							isMessageChanged = true;
							publishProgress();

							FileUtils.downloadAndExtractZippedFiles(url, context, canceller, new DownloadAndUnzipListener() {

								@Override
								public void unzippingCompleted() {
									isUnzipping = false;
								}

								@Override
								public void downloadedCompleted() {
									secondaryPercent = 0;
									message = String.format(getString(R.string.extracting), getString(R.string.alphabet_files));
									isMessageChanged = true;
									publishProgress();
									isUnzipping = true;
								}

								@Override
								public void progress(int percent) {
									if (secondaryPercent != percent) {
										secondaryPercent = percent;
										// Same overall-progress formula as the vocabulary
										// download, based on `size` and `currentIndex`.
										primaryPercent = isUnzipping ? (currentIndex + 1) * 100 / size : currentIndex * 100 / size + secondaryPercent / size;
										publishProgress();
									}
								}
							}, prefix, downloadInfo.getSubfolder());

							// `break` leaves the loop; the check below then skips the phonetics
							// read.
							if (canceller.isCanclled()) {
								break;
							}
						}
						if (!canceller.isCanclled()) {
							phonetics = getActivity().getDatabaseAccessor().getAlphabetPhonetics(Utils.getLearingLanguageCode());
						}

					} catch (UnknownHostException e) {
						// Offline failures use the alphabet-specific message string from
						// resources.
						exception = getString(R.string.go_online_to_install_alphabet);
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						exception = e.getLocalizedMessage();
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(String... progress) {
					if (!canceller.isCanclled()) {
						if (isMessageChanged) {
							isMessageChanged = false;
							progressDialog.setMessage(message);
						}
						if (progressDialog.getProgress() != primaryPercent) {
							progressDialog.setProgress(primaryPercent);
						}

						progressDialog.setSecondaryProgress(secondaryPercent);
					}
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						if (exception != null) {
							com.android.utils.DialogUtils.showAlertMessage(context, dialog, exception);
						} else {
							if (!canceller.isCanclled()) {
								dialog.dismiss();

								AbstractViewController viewController;

								// Audio is enabled by the same rule as in `showAlphabets`: a
								// non-empty audio URL.
								if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0) {
									// Qualified with `ExtrasMenuViewController.this` because the
									// method parameters of the same names shadow the fields;
									// `showAlphabets` passes those same field values in.
									viewController = new AlphabetMenuViewController(getTabRootManager(), ExtrasMenuViewController.this.alphabetCount,
											ExtrasMenuViewController.this.numberOfImages, true, phonetics);
								} else {
									viewController = new AlphabetMenuViewController(getTabRootManager(), ExtrasMenuViewController.this.alphabetCount,
											ExtrasMenuViewController.this.numberOfImages, false, phonetics);
								}

								pushViewController(viewController);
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
}
