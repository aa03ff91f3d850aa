/*
 * Lets the user pick a native language and a language to learn from two spinners, then saves the
 * choice and moves on to the extras menu. The constructor binds views and sizes, then starts an
 * AsyncTask that loads the language list from the database off the main thread, reformats some
 * display names and, in monolingual mode, takes the KO row out of the list as the fixed learning
 * language. When the task finishes, one shared adapter is attached to both spinners and default
 * selections are set. Spinner listeners store positions in speakingLanguageIndex and
 * learningLanguageIndex, which the save button uses as indices into the same languages list. On
 * save, Utils receives the chosen codes, per-language progress is copied into the current-progress
 * preferences, lesson files are requested, and a confirmation dialog leads to the next screen.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnDialogButtonClickListener;
import com.android.utils.ImageUtils;
import com.android.utils.Utils;
import com.android.utils.lang.ArabicHandler;
import com.android.utils.lang.BanglaHandler;
import com.android.utils.lang.HebrewHandler;
import com.android.utils.lang.HindiHandler;
import com.android.utils.lang.MarathiHandler;
import com.android.utils.lang.TeluguHandler;
import com.android.utils.lang.UrduHandler;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseLearningAndNativeLanguageViewController extends
		AbstractViewController {

	/**
	 * Each row is read as {id, display name, upper-case code} at indices 0, 1 and 2. The whole
	 * list is replaced in doInBackground; until then it is empty, so the adapter shows no rows.
	 */
	public List<String[]> languages = new ArrayList<String[]>();
	/**
	 * size is the text size the adapter gives each spinner row. It starts as textSize1 times the
	 * font factor and becomes textSize2 times the factor after a font-factor preference change.
	 */
	public float textSize1, textSize2, size;
	/**
	 * Both indices are spinner positions and so index directly into languages; they stay 0 until a
	 * spinner reports a selection.
	 */
	public int speakingLanguageIndex;
	public int learningLanguageIndex;
	/**
	 * Set on save to the native language's id column and passed in the bundle to the extras menu.
	 */
	public String userSelectedLanguageId;

	public View mainView;
	public View mainViewContainer;

	public Spinner spinnerNativeLanguage, spinnerLearnigLanguage;
	public ImageView ivSpinnerArrowLL, ivSpinnerArrowNL;
	public ImageView ivBannerLogo;

	public TextView titleTextView;
	public TextView tvWantToLeanr, tvISpeak;
	public Button buttonSave;

	/**
	 * languageName and languageCode are assigned only in monolingual mode, from the KO row;
	 * otherwise they stay null.
	 */
	public String languageName;
	public String languageCode;

	@SuppressWarnings("deprecation")
	public ChooseLearningAndNativeLanguageViewController(
			AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_choose_learning_and_native_language);
		try {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			textSize1 = getActivity().getTextSize1();
			textSize2 = getActivity().getTextSize2();
			float otherTextFontSizeFactor = getActivity()
					.getOtherTextFontSizeFactor();
			// For example, a textSize1 of 20 px with a factor of 1.5 gives rows 30 px text.
			size = textSize1 * otherTextFontSizeFactor;

			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);

			spinnerNativeLanguage = (Spinner) findViewById(R.id.spinner_native_language);
			spinnerLearnigLanguage = (Spinner) findViewById(R.id.spinner_learning_language);

			ivSpinnerArrowNL = (ImageView) findViewById(R.id.iv_native_language);
			ivSpinnerArrowLL = (ImageView) findViewById(R.id.iv_learning_language);

			ivBannerLogo = (ImageView) findViewById(R.id.iv_banner_logo);
			
			// In monolingual mode only the learning-language label and its container are hidden;
			// the learning spinner still receives the adapter and its listener later.
			if (Constants.IS_MONOLINGUAL) {
				View tvIWantToLearn = findViewById(R.id.tv_i_want_to_learn);
				View container_ll = findViewById(R.id.container_ll);
				tvIWantToLearn.setVisibility(View.GONE);
				container_ll.setVisibility(View.GONE);
			}

			// The nested try lets the rest of the setup run even if the cast to
			// LinearLayout.LayoutParams or the weight update fails. The banner gets weight 35 in
			// landscape and 70 in portrait.
			try {
				Configuration config = getActivity().getResources()
						.getConfiguration();
				LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) ivBannerLogo
						.getLayoutParams();

				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					linearLayoutParams.weight = 35;
					ivBannerLogo.setLayoutParams(linearLayoutParams);
				} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					linearLayoutParams.weight = 70;
					ivBannerLogo.setLayoutParams(linearLayoutParams);
				}
			} catch (Exception e) {
			}

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1
					* otherTextFontSizeFactor);

			tvWantToLeanr = (TextView) findViewById(R.id.tv_i_want_to_learn);
			tvISpeak = (TextView) findViewById(R.id.tv_i_speak);

			tvWantToLeanr.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1
					* otherTextFontSizeFactor);
			tvISpeak.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1
					* otherTextFontSizeFactor);

			buttonSave = (Button) findViewById(R.id.button_save);

			// Created before the list loads; the adapter reads the outer languages field on every
			// call, so it sees the list assigned later by the background task.
			adap = new EfficientAdapter(getActivity());
			buttonSave.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						// The learning language here is the KO row removed from the list in
						// doInBackground, so only the native language comes from a spinner.
						if (Constants.IS_MONOLINGUAL) {

							String learningLanguageName = languageName;
							String learingLanguageCode = languageCode;

							String userNativeLanguageCode = languages
									.get(speakingLanguageIndex)[2];
							String userNativeLanguageId = languages
									.get(speakingLanguageIndex)[0];

							Utils.setLearingLanguageCode(learingLanguageCode);
							Utils.setLearingLanguageName(learningLanguageName);
							Utils.setTypeface(Utils.getTypeface(
									getActivity(), userNativeLanguageCode));
							Utils.setGravity(getActivity(),
									userNativeLanguageCode);
							Utils.setUserNativeLanguageCode(userNativeLanguageCode);
							userSelectedLanguageId = userNativeLanguageId;

							// Copies the progress saved for this learning language, stored under
							// KEY_LESSON_PROGRESS_LW plus the code, e.g. the code "EN", into the
							// shared current-progress key. It defaults to 0 for a language never
							// studied. commit writes synchronously before the download starts.
							getSharedPreferences().edit()
									.putInt(Constants.KEY_LESSON_PROGRESS,
											getSharedPreferences().getInt(
													Constants.KEY_LESSON_PROGRESS_LW
															+ learingLanguageCode,
													0)).commit();
							getSharedPreferences().edit()
									.putInt(Constants.KEY_STEPS_PROGRESS,
											getSharedPreferences().getInt(
													Constants.KEY_STEPS_PROGRESS_LW
															+ learingLanguageCode,
													0)).commit();

							// Starts fetching this language's lesson files before the confirmation
							// is shown.
							getActivity().downloadAndUnzipRequiredLessonFiles(
									learingLanguageCode);

							showLanguageSavedAlert();
						} else {

							// Both spinners share one list, so equal positions mean the same
							// language; an alert is shown and nothing is saved.
							if (learningLanguageIndex == speakingLanguageIndex) {
								DialogUtils
										.showAlertMessage(
												getActivity(),
												getString(R.string.message_same_spleaking_and_learning_languages),
												new OnDialogButtonClickListener() {

													@Override
													public void onClick(
															Dialog dialog) {
														dialog.dismiss();
													}
												});
							} else {

								// Same save sequence as the monolingual branch, but the learning
								// row comes from the learning spinner's position.
								String learningLanguageName = languages
										.get(learningLanguageIndex)[1];
								String learingLanguageCode = languages
										.get(learningLanguageIndex)[2];

								String userNativeLanguageCode = languages
										.get(speakingLanguageIndex)[2];
								String userNativeLanguageId = languages
										.get(speakingLanguageIndex)[0];

								Utils.setLearingLanguageCode(learingLanguageCode);
								Utils.setLearingLanguageName(learningLanguageName);
								Utils.setTypeface(Utils.getTypeface(
										getActivity(), userNativeLanguageCode));
								Utils.setGravity(getActivity(),
										userNativeLanguageCode);
								Utils.setUserNativeLanguageCode(userNativeLanguageCode);
								userSelectedLanguageId = userNativeLanguageId;

								getSharedPreferences()
										.edit()
										.putInt(Constants.KEY_LESSON_PROGRESS,
												getSharedPreferences()
														.getInt(Constants.KEY_LESSON_PROGRESS_LW
																+ learingLanguageCode,
																0)).commit();
								getSharedPreferences()
										.edit()
										.putInt(Constants.KEY_STEPS_PROGRESS,
												getSharedPreferences()
														.getInt(Constants.KEY_STEPS_PROGRESS_LW
																+ learingLanguageCode,
																0)).commit();

								getActivity()
										.downloadAndUnzipRequiredLessonFiles(
												learingLanguageCode);

								showLanguageSavedAlert();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Icon edge is 1.5 times the text_size_3 dimension, e.g. 24 px gives 36 px; the same
			// size is reused for both spinner arrows.
			int iconSize = (int) (getActivity().getResources()
					.getDimensionPixelSize(R.dimen.text_size_3) * 1.5F);
			Bitmap bitmap = BitmapFactory.decodeResource(getActivity()
					.getResources(),
					R.drawable.icon_save_language);
			bitmap = ImageUtils.getResizeImage(bitmap, iconSize, iconSize);
			buttonSave
					.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(getResources(), bitmap), null,
							null, null);

			bitmap = BitmapFactory.decodeResource(getActivity().getResources(),
					R.drawable.spinner_arrow);
			bitmap = ImageUtils.getResizeImage(bitmap, iconSize, iconSize);

			ivSpinnerArrowNL.setImageBitmap(bitmap);
			ivSpinnerArrowLL.setImageBitmap(bitmap);

			// onPreExecute shows a progress dialog, doInBackground loads the list, and
			// onPostExecute binds the spinners. The exception field carries a failure from either
			// phase to the final alert.
			new AsyncTask<String, Void, String>() {
				public Exception exception;
				public DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				public void onPreExecute() {
					spinnerProgressDialog = DialogUtils
							.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				public String doInBackground(String... parameters) {
					try {
						// The field is replaced off the main thread, but spinners get the adapter
						// only in onPostExecute, after this assignment.
						languages = getActivity().getDatabaseAccessor()
								.getLanguageList();

						// Display names for the codes AR, UR, HE, HI, BN, MR and TE are passed
						// through the matching handler; names for every other code are left as
						// loaded.
						for (int i = 0; i < languages.size(); i++) {
							if ("AR".equals(languages.get(i)[2])) {
								languages.get(i)[1] = ArabicHandler
										.formatArabic(languages.get(i)[1]);
							} else if ("UR".equals(languages.get(i)[2])) {
								languages.get(i)[1] = UrduHandler
										.formatUrdu2(languages.get(i)[1]);
							} else if ("HE".equals(languages.get(i)[2])) {
								languages.get(i)[1] = HebrewHandler
										.formatHebrew(languages.get(i)[1]);
							} else if ("HI".equals(languages.get(i)[2])) {
								languages.get(i)[1] = HindiHandler
										.formatHindi(languages.get(i)[1]);
							} else if ("BN".equals(languages.get(i)[2])) {
								languages.get(i)[1] = BanglaHandler
										.formatBangla(languages.get(i)[1]);
							} else if ("MR".equals(languages.get(i)[2])) {
								languages.get(i)[1] = MarathiHandler
										.formatMarathi(languages.get(i)[1]);
							} else if ("TE".equals(languages.get(i)[2])) {
								languages.get(i)[1] = TeluguHandler
										.format(languages.get(i)[1]);
							}
						}
						
						// Only the first KO row is taken. Removing it keeps it out of the native
						// spinner, and break stops the loop because removal shifts later indices.
						// If no KO row exists, languageCode and languageName stay null.
						if(Constants.IS_MONOLINGUAL) {
							for (int i = 0; i < languages.size(); i++) {
								if ("KO".equals(languages.get(i)[2])) {
									languageCode = languages.get(i)[2];
									languageName = languages.get(i)[1];
									languages.remove(i);
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						exception = e;
					}
					// The result is ignored; errors reach onPostExecute only through the exception
					// field.
					return null;
				}

				@Override
				public void onPostExecute(String result) {
					try {
						// One adapter instance serves both spinners, so positions in either
						// spinner map to the same rows.
						spinnerNativeLanguage.setAdapter(adap);
						spinnerNativeLanguage
								.setOnItemSelectedListener(new OnItemSelectedListener() {

									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										try {
											speakingLanguageIndex = position;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});

						spinnerLearnigLanguage.setAdapter(adap);
						spinnerLearnigLanguage
								.setOnItemSelectedListener(new OnItemSelectedListener() {

									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										try {
											learningLanguageIndex = position;

											// The banner image follows the code of the selected
											// learning language.
											String lang = languages
													.get(learningLanguageIndex)[2];
											ivBannerLogo
													.setImageResource(Utils
															.getBannerResourceID(lang));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});

						// Trace: for rows [EN, ES, FR] and a French locale, speaking becomes 2 and
						// learning 0. For an English locale, speaking is 0, equal to learning, so
						// learning switches to ES at index 1. If there is no EN row, the learning
						// default stays 0.
						int defaultLearningIndex = 0;
						int alternateLearningIndex = 0;
						int defaultSpeakingIndex = -1;

						// The locale's language is upper-cased to match the stored codes, e.g.
						// "fr" becomes "FR".
						String defaultLanguage = Locale.getDefault()
								.getLanguage().toUpperCase();

						// This local size hides the size field inside this method, so the row text
						// size is not changed here.
						int size = languages.size();
						for (int index = 0; index < size; index++) {
							if (languages.get(index)[2].equals("EN")) {
								defaultLearningIndex = index;
							} else if (languages.get(index)[2].equals("ES")) {
								alternateLearningIndex = index;
							}

							if (languages.get(index)[2]
									.equals(defaultLanguage)) {
								defaultSpeakingIndex = index;
							}
						}

						// Native language follows the device locale, falling back to English;
						// English is learned unless it is already the native one, then Spanish.
						if (defaultSpeakingIndex == -1) {
							defaultSpeakingIndex = defaultLearningIndex;
						}
						spinnerNativeLanguage.setSelection(defaultSpeakingIndex);
						if (defaultSpeakingIndex != defaultLearningIndex) {
							spinnerLearnigLanguage
									.setSelection(defaultLearningIndex);
						} else {
							spinnerLearnigLanguage
									.setSelection(alternateLearningIndex);
						}

						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						exception = e;
					}
					// Reports a failure from either the background load or the binding step above.
					if (exception != null) {
						DialogUtils.showAlertMessage(getActivity(),
								Utils.getException(exception));
					}
				}
			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during construction ends setup at that point and is shown to the user.
			DialogUtils.showAlertMessage(getActivity(),
					Utils.getException(e));
		}
	}

	/**
	 * Created in the constructor, bound to both spinners in onPostExecute, and refreshed when the
	 * font factor changes.
	 */
	public EfficientAdapter adap;

	/**
	 * Reapplies the same banner weights as the constructor. The container weights are read from
	 * integer resources, which Android resolves for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) ivBannerLogo
					.getLayoutParams();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				linearLayoutParams.weight = 35;
				ivBannerLogo.setLayoutParams(linearLayoutParams);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				linearLayoutParams.weight = 70;
				ivBannerLogo.setLayoutParams(linearLayoutParams);
			}

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainViewContainer
					.getLayoutParams();
			lp.weight = getResources().getInteger(
					R.integer.choose_language_hori);
			mainViewContainer.setLayoutParams(lp);

			lp = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			lp.weight = getResources()
					.getInteger(R.integer.choose_language_verti);
			mainView.setLayoutParams(lp);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only the font-factor key is handled; notifyDataSetChanged makes both spinners redraw
			// their rows with the new size.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float otherTextFontSizeFactor = getActivity()
						.getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1
						* otherTextFontSizeFactor);
				tvWantToLeanr.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize1 * otherTextFontSizeFactor);
				tvISpeak.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1
						* otherTextFontSizeFactor);

				size = textSize2 * otherTextFontSizeFactor;

				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders each languages row as flag, code and name. A ViewHolder stored in the view's tag
	 * avoids repeated findViewById calls on recycled rows.
	 */
	public class EfficientAdapter extends BaseAdapter {
		public class ViewHolder {
			public ImageView imageView;
			public TextView languageCode;
			public TextView languageName;
		}

		public LayoutInflater mInflater;
		public Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * A null list counts as zero rows.
		 */
		public int getCount() {
			if (languages != null)
				return languages.size();
			return 0;
		}

		public Object getItem(int position) {
			if (languages != null)
				return languages.get(position)[1];
			return null;
		}

		/**
		 * Every row reports id 0; the spinner listeners use position, not id.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_lan_list_content,
						null);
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

			// The flag is a raw resource named by the lower-case code, e.g. "EN" becomes "en", in
			// the package of the context's class; when no resource matches, the id is 0 and no
			// bitmap is set.
			String languageCode = languages.get(position)[2];
			languageCode = languageCode.toLowerCase();
			int resID = context.getResources().getIdentifier(languageCode,
					"raw", context.getClass().getPackage().getName());
			if (resID != 0) {
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), resID);
				holder.imageView.setImageBitmap(bitmap);
			}

			// The typeface is chosen per language code, so each name is drawn with a font chosen
			// for its own language.
			holder.languageName.setTypeface(Utils.getTypeface(context,
					languages.get(position)[2]));
			holder.languageCode.setText(languages.get(position)[2]);
			holder.languageName.setText(languages.get(position)[1]);

			// The background depends on the row position and the total row count.
			Utils.initListItemBackground(convertView, position,
					languages.size(), false);

			// Uses the outer size field, so a font-factor change takes effect on the next redraw.
			holder.languageCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			return convertView;
		}
	}

	/**
	 * Shows the saved message; pressing its button dismisses it and opens ExtrasMenuViewController
	 * through pushViewControllerClearingAll, with the selected native language id in the bundle.
	 */
	public final void showLanguageSavedAlert() {
		try {
			DialogUtils.showAlertMessage(getActivity(),
					getString(R.string.language_selection_saved),
					new OnDialogButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {
							dialog.dismiss();
							try {
								Bundle bundle = new Bundle();
								bundle.putString(
										Constants.KEY_USERS_SELECTED_LANGUAGE_ID,
										userSelectedLanguageId);
								pushViewControllerClearingAll(new ExtrasMenuViewController(
										getTabRootManager(), bundle));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
