/*
 * Runs a written spelling test in which letters of each card's learning-language text are blanked
 * and must be filled, in order, by pressing letter keys. The constructor wires the views and
 * starts an AsyncTask that loads flashCardData off the UI thread and marks rows already in the
 * study plan; onPostExecute then calls showData for the first card. showData fills currentText,
 * charReplacingPositions, chars and randomKeyPositions, and keyClicked reads those four to judge
 * each press. The next button advances currentIndex and calls showData again, and after the final
 * card a name dialog stores the score through saveData. playFile and toggleData act on the current
 * card's audio file and study plan membership.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class WrittenTestViewController extends AbstractViewController implements View.OnClickListener {
	/**
	 * currentIndex selects the shown row of flashCardData, while successCount and errorCount add
	 * up over every card of the test and feed the score.
	 */
	public int currentIndex, successCount, errorCount;
	/**
	 * charReplacingPositions holds the offsets in currentText that are blanked, answered in array
	 * order; randomKeyPositions[i] is the 0-based key slot that shows chars.get(i).
	 */
	public int[] charReplacingPositions, randomKeyPositions;
	public int fileIndex = 0;
	/**
	 * Distinct letters offered on the keys, sorted; its indexes line up with randomKeyPositions.
	 */
	public ArrayList<Character> chars = new ArrayList<Character>();
	public String currentText;
	/**
	 * Index into charReplacingPositions of the next blank to fill; it equals the array length once
	 * the word is done.
	 */
	public int currentCursorPosition;
	public float textSize3, textSize6;
	public Bundle args;
	public Vector<String[]> flashCardData;
	public View v, viewContainer;
	public Button nextButton, playButton, saveToggleButton, button01, button02, button03, button04, button05,
			button06, button07, button08, button09, button10, button11, button12;
	public TextView titleTextView, successCountVirew, errorCountVirew, topTextView, bottomTextView1, progressTextView;
	public ViewAnimator mainViewAnimator;

	public WrittenTestViewController(AbstractTabRootManager tabRoot, Bundle args) {
		super(tabRoot, R.layout.rd_written_test);
		try {			
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			textSize3 = getActivity().getTextSize3();
			textSize6 = getActivity().getTextSize6();
			float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
			this.args = args;
			v = getView();
			mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
			viewContainer = v.findViewById(R.id.main_view_flipper_container);
			flashCardData = new Vector<String[]>();
			// Base number for audio files, e.g. LESSON_INDEX 2 and LIST_INDEX 3 give 400 + 60 =
			// 460, to which playFile adds the row's audio number.
			fileIndex = (this.args.getInt("LESSON_INDEX") * 200) + (this.args.getInt("LIST_INDEX", 0) * 20);
			currentIndex = 0;
			errorCount = 0;
			successCount = 0;
			nextButton = (Button) v.findViewById(R.id.next_button);
			playButton = (Button) v.findViewById(R.id.play_button);
			saveToggleButton = (Button) v.findViewById(R.id.save_toggle_button);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			successCountVirew = (TextView) v.findViewById(R.id.success_count);
			errorCountVirew = (TextView) v.findViewById(R.id.error_count);
			topTextView = (TextView) v.findViewById(R.id.top_text_view);
			bottomTextView1 = (TextView) v.findViewById(R.id.text_view_1);
			progressTextView = (TextView) v.findViewById(R.id.progress_text_view);
			button01 = (Button) findViewById(R.id.button_01);
			button02 = (Button) findViewById(R.id.button_02);
			button03 = (Button) findViewById(R.id.button_03);
			button04 = (Button) findViewById(R.id.button_04);
			button05 = (Button) findViewById(R.id.button_05);
			button06 = (Button) findViewById(R.id.button_06);
			button07 = (Button) findViewById(R.id.button_07);
			button08 = (Button) findViewById(R.id.button_08);
			button09 = (Button) findViewById(R.id.button_09);
			button10 = (Button) findViewById(R.id.button_10);
			button11 = (Button) findViewById(R.id.button_11);
			button12 = (Button) findViewById(R.id.button_12);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherTextFontSizeFactor);
			progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherTextFontSizeFactor);
			bottomTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize6
					* getActivity().getLearningLangFontSizeFactor());
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize6
					* getActivity().getNativeLangFontSizeFactor());
			topTextView.setTypeface(Utils.getTypeface());
			topTextView.setGravity(Utils.getGravity());
			bottomTextView1.setTypeface(Utils.getTypeface(getActivity(),
					Utils.getLearingLanguageCode()));
			bottomTextView1.setGravity(Utils.getGravity(getActivity(),
					Utils.getLearingLanguageCode()));
			nextButton.setOnClickListener(this);
			playButton.setOnClickListener(this);
			saveToggleButton.setOnClickListener(this);
			button01.setOnClickListener(this);
			button02.setOnClickListener(this);
			button03.setOnClickListener(this);
			button04.setOnClickListener(this);
			button05.setOnClickListener(this);
			button06.setOnClickListener(this);
			button07.setOnClickListener(this);
			button08.setOnClickListener(this);
			button09.setOnClickListener(this);
			button10.setOnClickListener(this);
			button11.setOnClickListener(this);
			button12.setOnClickListener(this);

			// onPreExecute shows animator child 0 while loading runs; onPostExecute switches to
			// child 1 only if showData succeeds.
			new AsyncTask<String, Void, String>() {
				@Override
				protected void onPreExecute() {
					mainViewAnimator.setDisplayedChild(0);
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// The transliteration preference defaults to true when it has never been
						// set.
						flashCardData = getActivity().getDatabaseAccessor()
								.getWrittenTestData(
										WrittenTestViewController.this.args
												.getString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID),
										getActivity()
												.getDatabaseAccessor()
												.getLanguageId(
														Utils.getLearingLanguageCode()),
										WrittenTestViewController.this.args
												.getString("SORT_NO"),
										Utils.getUserNativeLanguageCode(),
										Utils.getLearingLanguageCode(), 10, 5,
										getSharedPreferences()
												.getBoolean(
														"KEY_SHOW_TRANSLITERATION",
														true));
						// Each row whose id appears among the study plan ids gets flag [4] set to
						// "1"; the loop only sets the flag and never clears it.
						Vector<String> dataIds = getActivity()
								.getDatabaseAccessor().getStudyPlanLessonDataIds(
										Utils.getLearingLanguageCode(),
										Utils.getUserNativeLanguageCode());
						for (int i = 0; i < flashCardData.size(); i++) {
							// [0]id,[1]native text,[2]display text,[4]study plan flag,[5]audio number
							String fileName = flashCardData.get(i)[0];
							for (int j = 0; j < dataIds.size(); j++) {
								if (fileName.equals(dataIds.get(j))) {
									flashCardData.get(i)[4] = "1";
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// If loading failed, flashCardData keeps the empty vector made in the
					// constructor, showData throws at the native-text lookup, and the message
					// appears as a toast with child 0 still shown.
					try {
						showData();
						mainViewAnimator.setDisplayedChild(1);
					} catch (Exception e) {
						DialogUtils
								.showToast(getActivity(), e.getMessage(), 1);
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the factor matching the changed key is reapplied; the base sizes textSize3 and
	 * textSize6 were read once in the constructor.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* otherTextFontSizeFactor);
				progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* otherTextFontSizeFactor);
			} else if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize6
						* getActivity().getNativeLangFontSizeFactor());
			} else if (Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE
					.equals(key)) {
				bottomTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize6
						* getActivity().getLearningLangFontSizeFactor());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * position is the 0-based key slot of the pressed button; the loop finds which letter in chars
	 * sits in that slot, leaving c null when none does, which counts as an error.
	 */
	public final void keyClicked(int position, final View v) {
		try {
			Character c = null;
			for (int i = 0; i < randomKeyPositions.length; i++) {
				if (randomKeyPositions[i] == position) {
					c = chars.get(i);
				}
			}
			StringBuilder s = new StringBuilder(currentText);
			// A press is right only if it matches the letter at the current blank. Once every
			// blank is filled, the index here is out of range, the empty catch below swallows the
			// exception, and the press changes nothing.
			if (c != null
					&& c.equals(s
							.charAt(charReplacingPositions[currentCursorPosition]))) {
				currentCursorPosition++;
				successCount++;
				// complete ends up true whenever at least one blank remains after this press;
				// false means the last blank was just filled.
				boolean complete = false;
				// s starts from currentText, so blanks before the cursor show their real letters
				// and only the remaining ones become underscores.
				for (int i = currentCursorPosition; i < charReplacingPositions.length; i++) {
					s.replace(charReplacingPositions[i],
							charReplacingPositions[i] + 1, "_");
					complete = true;
				}
				SpannableString word = new SpannableString(s.toString());
				// The next blank to fill is styled red and every other blanked position green.
				for (int i = 0; i < charReplacingPositions.length; i++) {
					if (i == currentCursorPosition) {
						word.setSpan(new TextAppearanceSpan(getActivity(),
								R.style.written_test_red),
								charReplacingPositions[i],
								charReplacingPositions[i] + 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (i > currentCursorPosition) {
						word.setSpan(new TextAppearanceSpan(getActivity(),
								R.style.written_test_green),
								charReplacingPositions[i],
								charReplacingPositions[i] + 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						word.setSpan(new TextAppearanceSpan(getActivity(),
								R.style.written_test_green),
								charReplacingPositions[i],
								charReplacingPositions[i] + 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// With the last blank filled, the whole word is shown green instead of the
				// per-blank styling.
				if (!complete) {
					SpannableString word2 = new SpannableString(s.toString());
					word2.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.written_test_green), 0, s.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					word = word2;
					// More cards remain, so the user may move on; otherwise the test value is
					// recorded and a name is asked for.
					if (currentIndex < flashCardData.size() - 1) {
						nextButton.setVisibility(View.VISIBLE);
					} else {
						getActivity().getDatabaseAccessor().setWrittenTestValue(Utils.getLearingLanguageCode(), args.getString("SORT_NO"), 20);
						DialogUtils.popForName(getActivity(),
								new DialogUtils.OnNameInputButtonClickListener() {
									@Override
									public void onClick(Dialog dialog,
											String text) {
										// An empty name keeps the dialog open with a toast; a real
										// name saves the score, closes this screen and switches to
										// tab 2.
										if (text == null || text.length() <= 0) {
											DialogUtils
													.showToast(
															getActivity(),
															getString(R.string.please_enter_your_name),
															Toast.LENGTH_SHORT);
										} else {
											dialog.dismiss();
											saveData(text);
											finish();
											getActivity()
													.setCurrentTabIndex(2);
										}
									}
								}, new DialogUtils.OnNameInputButtonClickListener() {
									@Override
									public void onClick(Dialog dialog,
											String text) {
										// This path closes the screen without saving a score,
										// though setWrittenTestValue has already run.
										dialog.dismiss();
										finish();
									}
								});
					}
				}
				bottomTextView1.setText(word);
			} else {
				// A wrong key counts an error and flashes the pressed button red for 1000 ms
				// before resetting its background to blue.
				errorCount++;
				v.setBackgroundResource(R.drawable.button_word_ordering_background_red);
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							v.setBackgroundResource(R.drawable.button_background_blue);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			}
			// Both counters are redrawn after a right or a wrong press.
			successCountVirew.setText(Integer.toString(successCount));
			errorCountVirew.setText(Integer.toString(errorCount));
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Letter keys button_01 to button_12 map to slots 0 to 11 for keyClicked.
		switch (v.getId()) {
			case R.id.save_toggle_button:
				toggleData();
				break;
			case R.id.play_button:
				playFile(v);
			break;
			case R.id.next_button:
				// Next only advances while a later card exists, and hides itself until that card
				// is completed.
				if (currentIndex < flashCardData.size() - 1) {
					nextButton.setVisibility(View.INVISIBLE);
					currentIndex++;
					showData();
				}
			break;
			case R.id.button_01:
				keyClicked(0, v);
			break;
			case R.id.button_02:
				keyClicked(1, v);
			break;
			case R.id.button_03:
				keyClicked(2, v);
			break;
			case R.id.button_04:
				keyClicked(3, v);
			break;
			case R.id.button_05:
				keyClicked(4, v);
			break;
			case R.id.button_06:
				keyClicked(5, v);
			break;
			case R.id.button_07:
				keyClicked(6, v);
			break;
			case R.id.button_08:
				keyClicked(7, v);
			break;
			case R.id.button_09:
				keyClicked(8, v);
			break;
			case R.id.button_10:
				keyClicked(9, v);
			break;
			case R.id.button_11:
				keyClicked(10, v);
			break;
			case R.id.button_12:
				keyClicked(11, v);
			break;
		}
	}

	@Override
	public void onDestroy() {
		try {			
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * The play button stays disabled while audio plays and is re-enabled on completion, on a
	 * download error, when offline, or on any exception.
	 */
	public final void playFile(final View v) {
		try {
			Utils.stopPlaying();
			v.setEnabled(false);
			MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						v.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The audio number in column [5] is added to fileIndex, e.g. 460 + 5 gives file 465.
			int idx = fileIndex
					+ Integer.parseInt(flashCardData.get(currentIndex)[5]);
			final File file = FileUtils.getLocalFile(getActivity(), idx);
			// A missing or zero-length local file is downloaded first, then the same file object
			// is played once the download succeeds.
			if (file.exists() && file.length() > 0) {
				Utils.playFile(file, getActivity(), ocl);
			} else {
				if (Utils.isDeviceOnline(getActivity())) {
					DialogUtils.showToast(getActivity(), String.format(
							getString(R.string.downloading),
							getString(R.string.audio_file)), 0);
					String url = Constants.getLessonFileURL(idx);
					DownloadCompleteListener dcl = new DownloadCompleteListener() {
						@Override
						public void success() {
							Utils.playFile(file, getActivity(), ocl);
						}

						@Override
						public void exception(Exception e) {
							v.setEnabled(true);
							DialogUtils.showToast(getActivity(),
									StringUtils.getStringServerDown(), 1);
						}
					};
					FileUtils.downloadFile(getActivity(), file, dcl, url);
				} else {
					v.setEnabled(true);
					DialogUtils.showToast(getActivity(),
							getString(R.string.message_go_online), 1);
				}
			}
		} catch (Exception e) {
			v.setEnabled(true);
			DialogUtils.showToast(getActivity(), e.getMessage(), 1);
		}
	}

	/**
	 * Integer percentage: 7 right and 3 wrong give 700 / 10 = 70 " %". Reached from the name
	 * dialog, successCount is at least 1 because the last press was correct, so the divisor is
	 * never zero.
	 */
	public final void saveData(String name) {
		getActivity().getDatabaseAccessor().saveScore(name,
				Integer.toString(successCount * 100 / (successCount + errorCount)) + " %",
				Utils.getLearingLanguageCode(), Integer.toString(args.getInt("LESSON_INDEX", 0)));
		// Stores the current time under KEY_SCORE_DATA_CHANGED_TIME after the score is written.
		Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());
	}

	public final void showData() {
		// Shows the 1-based card number over the total, e.g. "3/20".
		titleTextView.setText(Integer.toString(currentIndex + 1) + "/"
				+ flashCardData.size());
		try {
			// All twelve keys are cleared and disabled first, so only slots that get a letter
			// below become pressable.
			button01.setText("");
			button02.setText("");
			button03.setText("");
			button04.setText("");
			button05.setText("");
			button06.setText("");
			button07.setText("");
			button08.setText("");
			button09.setText("");
			button10.setText("");
			button11.setText("");
			button12.setText("");
			button01.setEnabled(false);
			button02.setEnabled(false);
			button03.setEnabled(false);
			button04.setEnabled(false);
			button05.setEnabled(false);
			button06.setEnabled(false);
			button07.setEnabled(false);
			button08.setEnabled(false);
			button09.setEnabled(false);
			button10.setEnabled(false);
			button11.setEnabled(false);
			button12.setEnabled(false);
			currentText = flashCardData.get(currentIndex)[2];
			currentCursorPosition = 0;
			charReplacingPositions = Utils.getWrittenTestPostions(currentText,
					3, 7);
			StringBuilder s = new StringBuilder(currentText);
			chars.clear();
			// Letters at the blanked positions go in first so each needed letter gets a key;
			// duplicates and non-letters are skipped.
			for (int i = 0; i < charReplacingPositions.length; i++) {
				Character c = s.charAt(charReplacingPositions[i]);
				if (Character.isLetter(c) && !chars.contains(c)) {
					chars.add(c);
				}
			}
			// The remaining slots are padded with other distinct letters of the same text until
			// chars holds seven or the text runs out; the first loop has no such cap.
			for (int i = 0; i < s.length() && chars.size() < 7; i++) {
				Character c = s.charAt(i);
				if (Character.isLetter(c) && !chars.contains(c)) {
					chars.add(c);
				}
			}
			// Letters are sorted by char value, then each is placed in the slot given by
			// randomKeyPositions at the same index.
			Collections.sort(chars);
			randomKeyPositions = Utils.uniqueNumberGeneratorSorted(0, 6,
					chars.size());
			for (int i = 0; i < chars.size(); i++) {
				switch (randomKeyPositions[i]) {
					case 0:
						button01.setText(chars.get(i).toString());
						button01.setEnabled(true);
					break;
					case 1:
						button02.setText(chars.get(i).toString());
						button02.setEnabled(true);
					break;
					case 2:
						button03.setText(chars.get(i).toString());
						button03.setEnabled(true);
					break;
					case 3:
						button04.setText(chars.get(i).toString());
						button04.setEnabled(true);
					break;
					case 4:
						button05.setText(chars.get(i).toString());
						button05.setEnabled(true);
					break;
					case 5:
						button06.setText(chars.get(i).toString());
						button06.setEnabled(true);
					break;
					case 6:
						button07.setText(chars.get(i).toString());
						button07.setEnabled(true);
					break;
					case 7:
						button08.setText(chars.get(i).toString());
						button08.setEnabled(true);
					break;
					case 8:
						button09.setText(chars.get(i).toString());
						button09.setEnabled(true);
					break;
					case 9:
						button10.setText(chars.get(i).toString());
						button10.setEnabled(true);
					break;
					case 10:
						button11.setText(chars.get(i).toString());
						button11.setEnabled(true);
					break;
					case 11:
						button12.setText(chars.get(i).toString());
						button12.setEnabled(true);
					break;
				}
			}
			// currentCursorPosition was just reset to 0, so every chosen position is blanked and
			// the first one is styled red.
			for (int i = currentCursorPosition; i < charReplacingPositions.length; i++) {
				s.replace(charReplacingPositions[i],
						charReplacingPositions[i] + 1, "_");
			}
			SpannableString word = new SpannableString(s.toString());
			for (int i = 0; i < charReplacingPositions.length; i++) {
				if (i == currentCursorPosition) {
					word.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.written_test_red),
							charReplacingPositions[i],
							charReplacingPositions[i] + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (i > currentCursorPosition) {
					word.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.written_test_green),
							charReplacingPositions[i],
							charReplacingPositions[i] + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					word.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.written_test_green),
							charReplacingPositions[i],
							charReplacingPositions[i] + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			bottomTextView1.setText(word);
		} catch (Exception e) {
			// Failures while building the keys are only logged; the native text and save button
			// below are still set.
			Log.i("DREG", "DREG:" + Utils.getException(e));
		}
		topTextView.setText(StringUtils.getFormattedString(flashCardData.get(currentIndex)[1], Utils.getUserNativeLanguageCode()));
		// The save button background reflects flag [4]: "0" offers adding to the study plan,
		// anything else offers removal.
		if ("0".equals(flashCardData.get(currentIndex)[4])) {
			saveToggleButton.setBackgroundResource(R.drawable.button_bg_add_to_study_plan);
		} else {
			saveToggleButton.setBackgroundResource(R.drawable.button_bg_remove_f_study_plan);
		}
	}

	/**
	 * Flips flag [4] of the current row and adds the row, with text [2], native text [1] and id
	 * [0], to the study plan or deletes it by id. If the database call throws, the flag is already
	 * flipped while the button background is not. The change time is stored under
	 * KEY_STUDY_PLAN_DATA_CHANGED_TIME.
	 */
	public final void toggleData() {
		try {
			if ("0".equals(flashCardData.get(currentIndex)[4])) {
				flashCardData.get(currentIndex)[4] = "1";
				getActivity().getDatabaseAccessor().addToStudyPlan(Utils.getLearingLanguageCode(), Utils.getUserNativeLanguageCode(),
						flashCardData.get(currentIndex)[2], flashCardData.get(currentIndex)[1], flashCardData.get(currentIndex)[0]);
				saveToggleButton.setBackgroundResource(R.drawable.button_bg_remove_f_study_plan);
			} else {
				flashCardData.get(currentIndex)[4] = "0";
				getActivity().getDatabaseAccessor().deleteFromStudyPlan(Utils.getLearingLanguageCode(), Utils.getUserNativeLanguageCode(), flashCardData.get(currentIndex)[0]);
				saveToggleButton.setBackgroundResource(R.drawable.button_bg_add_to_study_plan);
			}
			Utils.putValue(Constants.KEY_STUDY_PLAN_DATA_CHANGED_TIME, (new Date()).getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
