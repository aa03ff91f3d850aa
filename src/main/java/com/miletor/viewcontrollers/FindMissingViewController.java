/*
 * Runs a memory game screen: it shows up to four word pictures for a countdown, hides one behind a
 * question image, and then asks the player to pick that picture's word from a list of options. The
 * constructor binds views and reads settings, and loadImages fetches random words off the UI
 * thread into the next* vectors. showImages copies those vectors into the current round, picks the
 * hidden picture and the slot of the right answer, starts the countdown with showCounting and
 * prefetches the next round. When the countdown ends the mode becomes test; testClicked marks the
 * answer, updates the score and then starts another round, or after ten answers asks for a name to
 * save the percentage. updateUI redraws everything from the shared mode, index and vector fields.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.Utils;
import com.zalnotor.db.DatabaseAccessor;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class FindMissingViewController extends AbstractViewController {
	/**
	 * Modes drive updateUI: memorize shows pictures and hides option text, test swaps in the
	 * question image and fills the options, and confirm colours the right and chosen options.
	 */
	private static final int MODE_MEMORIZE = 0;
	private static final int MODE_TEST = 1;
	private static final int MODE_CONFIRM = 2;
	/**
	 * This is a dimension resource id, not a pixel size; the constructor turns it into imageSize.
	 */
	private static final int SIZE_IMAGE = R.dimen.find_missing_image_size;
	public ViewAnimator mainViewAnimator;
	public int mode;
	/**
	 * Position in items of the picture hidden in test mode; it is drawn from 0 to items.size() - 1
	 * and also picks the image view and container that updateUI touches.
	 */
	public int gridImageIndex;
	/**
	 * Position in testItems where showImages places the hidden picture's word; an answer counts as
	 * right only when the clicked option index equals this.
	 */
	public int listCorrectIndex;
	/**
	 * Set by testClicked so confirm mode can paint the chosen option red when it differs from
	 * listCorrectIndex.
	 */
	public int clickedIndex;
	/**
	 * Counts answered rounds; once the tenth answer is counted, the name dialog replaces the next
	 * round.
	 */
	public int testCount;
	public int successCount;
	public int errorCount;
	/**
	 * The question placeholder scaled to imageSize, drawn over the hidden picture in test mode.
	 */
	public Bitmap bitmap;
	public Bundle args;
	/**
	 * Picture count per round, capped at four in loadSettings because the layout has four image
	 * slots.
	 */
	public int numberOfImages;
	/**
	 * Total answer options including the right one: loadImages fetches numberOfImages +
	 * numberOfOptions - 1 words, so with 2 pictures and 3 options it fetches 4, keeps 2 as
	 * pictures and 2 as wrong options, and showImages adds the hidden word as the third option.
	 */
	public int numberOfOptions;
	/**
	 * Countdown length in seconds for the memorize phase, read again by each showCounting run.
	 */
	public int gameTime;
	/**
	 * Chooses which labels updateUI shows: 0 shows only the learning-language label, 1 only the
	 * native label, and 2 both on one line each.
	 */
	public int languageOption;
	public View v;
	public Typeface nativeTypeFace;
	public Typeface targetTypeFace;
	public Button settingButton;
	public TextView counterView;
	public TextView scoreView;
	public View ivContainer1;
	public View ivContainer2;
	public View ivContainer3;
	public View ivContainer4;
	public ImageView imageView1;
	public ImageView imageView2;
	public ImageView imageView3;
	public ImageView imageView4;
	public TextView tvLabelView;
	public TextView tvRef;
	public ProgressBar progressBar;
	public View optionView1;
	public View optionView2;
	public View optionView3;
	public View optionView4;
	public TextView tvNative1;
	public TextView tvNative2;
	public TextView tvNative3;
	public TextView tvNative4;
	public TextView tvLearning1;
	public TextView tvLearning2;
	public TextView tvLearning3;
	public TextView tvLearning4;
	public TextView progressTextView;
	public int imageSize;
	public float textSize3;
	public float textSize4;
	public float textSizeButtonDefault;
	public float sizeNative;
	public float sizeLearning;

	/**
	 * nextItems and nextTestItems are filled off the UI thread by loadImages for the coming round;
	 * items and testItems hold the round on screen and are only rebuilt by showImages.
	 */
	public Vector nextItems = new Vector();
	public Vector items = new Vector();
	public Vector nextTestItems = new Vector();
	public Vector testItems = new Vector();

	public FindMissingViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_find_missing);

		try {

			// Portrait lock for the game; onDestroy returns the orientation to the user setting.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			imageSize = getResources().getDimensionPixelSize(SIZE_IMAGE);
			bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.question);
			bitmap = ImageUtils.getResizeImage(bitmap, imageSize, imageSize);

			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			// This factor scales every text that is not a word label; the native and learning
			// labels use their own factors below.
			float otherTextFactor = getActivity().getOtherTextFontSizeFactor();
			sizeNative = textSize3 * getActivity().getNativeLangFontSizeFactor();
			sizeLearning = textSize3 * getActivity().getLearningLangFontSizeFactor();

			this.args = args;

			v = getView();

			mainViewAnimator = v.findViewById(R.id.main_view_flipper);

			nativeTypeFace = Utils.getTypeface(getActivity(), Utils.getUserNativeLanguageCode());
			targetTypeFace = Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode());

			settingButton = v.findViewById(R.id.button_settings);
			counterView = v.findViewById(R.id.counter_view);
			scoreView = v.findViewById(R.id.score_view);

			ivContainer1 = v.findViewById(R.id.iv_container_1);
			ivContainer2 = v.findViewById(R.id.iv_container_2);
			ivContainer3 = v.findViewById(R.id.iv_container_3);
			ivContainer4 = v.findViewById(R.id.iv_container_4);

			imageView1 = v.findViewById(R.id.iv_1);
			imageView2 = v.findViewById(R.id.iv_2);
			imageView3 = v.findViewById(R.id.iv_3);
			imageView4 = v.findViewById(R.id.iv_4);

			tvLabelView = v.findViewById(R.id.label_view);
			tvRef = v.findViewById(R.id.tv_ref);

			progressBar = v.findViewById(R.id.progress_bar);

			optionView1 = v.findViewById(R.id.clickable_view_1);
			optionView2 = v.findViewById(R.id.clickable_view_2);
			optionView3 = v.findViewById(R.id.clickable_view_3);
			optionView4 = v.findViewById(R.id.clickable_view_4);

			tvNative1 = v.findViewById(R.id.tv_native_1);
			tvNative2 = v.findViewById(R.id.tv_native_2);
			tvNative3 = v.findViewById(R.id.tv_native_3);
			tvNative4 = v.findViewById(R.id.tv_native_4);
			tvLearning1 = v.findViewById(R.id.tv_learning_1);
			tvLearning2 = v.findViewById(R.id.tv_learning_2);
			tvLearning3 = v.findViewById(R.id.tv_learning_3);
			tvLearning4 = v.findViewById(R.id.tv_learning_4);

			// Each option row passes its fixed position 0 to 3, which testClicked compares against
			// listCorrectIndex.
			optionView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					testClicked(0);
				}
			});
			optionView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					testClicked(1);
				}
			});
			optionView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					testClicked(2);
				}
			});
			optionView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					testClicked(3);
				}
			});

			progressTextView = v.findViewById(R.id.progress_text_view);
			progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * otherTextFactor));
			counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize4 * otherTextFactor));
			scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * otherTextFactor));

			tvLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * otherTextFactor));
			tvRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * otherTextFactor));

			tvNative1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			tvNative2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			tvNative3.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			tvNative4.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			tvNative1.setTypeface(nativeTypeFace);
			tvNative2.setTypeface(nativeTypeFace);
			tvNative3.setTypeface(nativeTypeFace);
			tvNative4.setTypeface(nativeTypeFace);

			tvLearning1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			tvLearning2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			tvLearning3.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			tvLearning4.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			tvLearning1.setTypeface(targetTypeFace);
			tvLearning2.setTypeface(targetTypeFace);
			tvLearning3.setTypeface(targetTypeFace);
			tvLearning4.setTypeface(targetTypeFace);

			settingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * otherTextFactor);

			// Settings must be read before loadImages because numberOfImages and numberOfOptions
			// set how many words are fetched.
			loadSettings();

			settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pushViewController(new FindMissingSettingsViewController(getTabRootManager()));
				}
			});

			mode = MODE_MEMORIZE;

			counterView.setVisibility(View.INVISIBLE);
			testCount = 0;
			successCount = 0;
			errorCount = 0;

			showScore();
			// With true, the loader shows view child 0 while fetching and then shows the first
			// round on child 1.
			loadImages(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one round of random words on a background thread; with isFirstTime false it only
	 * refills the next* buffers so the following showImages call can start a round without
	 * waiting.
	 */
	public final void loadImages(final boolean isFirstTime) {
		try {
			new AsyncTask<String, String, String>() {

				@SuppressWarnings("unchecked")
				@Override
				protected String doInBackground(String... params) {

					try {
						// Each row is a String array read as word id, image file name, learning
						// label and native label, in that order.
						List words = getActivity().getDatabaseAccessor().getGameRandomWords(Utils.getLearingLanguageCode(),
								Utils.getUserNativeLanguageCode(), numberOfImages + numberOfOptions - 1);
						nextItems.clear();
						nextTestItems.clear();

						// If fewer than numberOfImages rows come back, words.get throws, the catch
						// prints it, and nextItems keeps only the rows built so far.
						for (int i = 0; i < numberOfImages; i++) {
							ListItem item = new ListItem(((String[]) words.get(i))[0], ((String[]) words.get(i))[1],
									((String[]) words.get(i))[2], ((String[]) words.get(i))[3]);
							nextItems.add(item);
						}

						// Remaining words become the wrong answer options
						for (int i = numberOfImages; i < words.size(); i++) {
							ListItem item1 = new ListItem(((String[]) words.get(i))[0], ((String[]) words.get(i))[1],
									((String[]) words.get(i))[2], ((String[]) words.get(i))[3]);
							nextTestItems.add(item1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(String result) {

					try {
						// Only the first load draws a round; later loads are prefetches, and
						// testClicked draws the next round from them.
						if (isFirstTime) {
							showImages();
							mainViewAnimator.setDisplayedChild(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPreExecute() {

					try {
						// Child 0 is shown while the first fetch runs, and onPostExecute switches
						// to child 1.
						if (isFirstTime)
							mainViewAnimator.setDisplayedChild(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void loadSettings() {
		try {
			// Defaults are 2 pictures, 3 options, 5 seconds and language option 2 when a key has
			// never been stored.
			numberOfImages = getSharedPreferences().getInt("NUMBER_OF_IMAGES_KEY", 2);

			// Values above four are clamped so picture indices stay within the four image views.
			numberOfImages = Math.min(4, numberOfImages);

			numberOfOptions = getSharedPreferences().getInt("NUMBER_OF_OPTIONS_KEY", 3);
			gameTime = getSharedPreferences().getInt("NUMBER_OF_SECS_KEY", 5);
			languageOption = getSharedPreferences().getInt("KEY_FIND_MISSING_LANGUAGES", 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {

		try {
			// Brings back the tab bar and the user's orientation before the base class tears the
			// controller down.
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		try {
			// Count and time changes only update fields; they take effect at the next fetch or
			// countdown, while the settings-changed key restarts the whole game.
			if ("NUMBER_OF_IMAGES_KEY".equals(key)) {
				numberOfImages = getSharedPreferences().getInt("NUMBER_OF_IMAGES_KEY", 2);
			} else if ("NUMBER_OF_OPTIONS_KEY".equals(key)) {
				numberOfOptions = getSharedPreferences().getInt("NUMBER_OF_OPTIONS_KEY", 3);
			} else if ("NUMBER_OF_SECS_KEY".equals(key)) {
				gameTime = getSharedPreferences().getInt("NUMBER_OF_SECS_KEY", 5);
			} else if ("PLAY_GAME_SETTING_CHANGED_KEY".equals(key)) {
				reload();
			} else if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				// Font factor changes rescale the affected views at once, using the base sizes
				// captured in the constructor.
				float otherTextFactor = getActivity().getOtherTextFontSizeFactor();
				progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * otherTextFactor));
				counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize4 * otherTextFactor));
				scoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * otherTextFactor));
				settingButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * otherTextFactor);
				tvLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * otherTextFactor));
				tvRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * otherTextFactor));
			} else if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
				sizeNative = textSize3 * getActivity().getNativeLangFontSizeFactor();
				tvNative1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				tvNative2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				tvNative3.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				tvNative4.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			} else if (Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {
				sizeLearning = textSize3 * getActivity().getLearningLangFontSizeFactor();
				tvLearning1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				tvLearning2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				tvLearning3.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				tvLearning4.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the game as the constructor does, and also redraws with updateUI before loading the
	 * first round again.
	 */
	public final void reload() {
		try {
			loadSettings();

			mode = MODE_MEMORIZE;

			counterView.setVisibility(View.INVISIBLE);
			testCount = 0;
			successCount = 0;
			errorCount = 0;

			showScore();

			updateUI();

			loadImages(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void resetView() {
		try {
			// Clearing items makes the memorize redraw blank all four picture slots before
			// showImages fills them again.
			items.clear();
			mode = MODE_MEMORIZE;
			updateUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void saveData(String name) {
		DatabaseAccessor da = getActivity().getDatabaseAccessor();

		// Integer percentage of right answers, e.g. 7 right and 3 wrong gives 700 / 10 = 70,
		// stored as "70 %"; it is reached only after ten counted answers, so the divisor is at
		// least ten here.
		int score = successCount * 100 / (successCount + errorCount);
		// The score is stored with the learning language code and the lesson index from the
		// constructor arguments, which defaults to 0.
		da.saveScore(name, Integer.toString(Math.round(score)) + " %", Utils.getLearingLanguageCode(), Integer.toString(args.getInt("LESSON_INDEX", 0)));

		// Stores the current time under the score-changed key once the score has been written.
		Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());
	}

	/**
	 * Runs the memorize countdown: the counter starts at gameTime, is shown once per second and
	 * drops after each sleep, and when it reaches zero the mode becomes test.
	 */
	public final void showCounting() {
		try {

			new AsyncTask<String, String, String>() {

				int counter;

				@Override
				protected String doInBackground(String... params) {
					try {
						// With gameTime 5 the loop publishes five times, for counter values 5 down
						// to 1, sleeps a second after each, and ends at 0; a gameTime of 0 or less
						// skips straight to onPostExecute.
						while (counter > 0) {
							publishProgress();
							Thread.sleep(1000);
							counter--;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(String result) {

					try {
						progressBar.setVisibility(View.INVISIBLE);
						counterView.setVisibility(View.INVISIBLE);
						mode = MODE_TEST;
						updateUI();
					} catch (Exception e) {
						Log.i("DREG", "EX=" + Utils.getException(e));

					}

				}

				@Override
				protected void onPreExecute() {
					try {
						counterView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);

						// counter is set here on the UI thread before doInBackground reads it, so
						// the first progress value below is always 0.
						counter = gameTime;

						int pro = Math.min(gameTime, gameTime - counter);
						progressBar.setMax(gameTime);
						progressBar.setProgress(pro);

					} catch (Exception e) {
						Log.i("DREG", "EX=" + Utils.getException(e));
					}

				}

				@Override
				protected void onProgressUpdate(String... values) {
					try {
						if (counter > 0) {
							counterView.setText(Integer.toString(counter));

							// Progress is the number of elapsed seconds, e.g. with gameTime 5 and
							// counter 3 it is 2 of a maximum of 5.
							int pro = Math.min(gameTime, gameTime - counter);

							progressBar.setProgress(pro);
						}
					} catch (Exception e) {
						Log.i("DREG", "EX=" + Utils.getException(e));
					}
				}

			}.execute();
		} catch (Exception e) {
			Log.i("DREG", "EX=" + Utils.getException(e));
			e.printStackTrace();
		}
	}

	public final void showImages() {
		try {

			// The round is copied out of the prefetch buffers so that loadImages(false) below can
			// refill them without touching the round on screen.
			items.clear();

			for (int i = 0; i < nextItems.size(); i++) {

				items.add((ListItem) nextItems.get(i));
			}

			testItems.clear();

			for (int i = 0; i < nextTestItems.size(); i++) {

				testItems.add((ListItem) nextTestItems.get(i));
			}

			// Chooses the hidden picture uniformly among the pictures in this round.
			gridImageIndex = (int) (nextItems.size() * Math.random());
			// Chooses where the right answer will sit among numberOfOptions slots; testItems holds
			// numberOfOptions - 1 wrong options at this point.
			listCorrectIndex = (int) (numberOfOptions * Math.random());

			// Place the hidden image's word among the options at the correct index
			if (listCorrectIndex == numberOfOptions - 1) {

				// For the last slot the word is appended; otherwise it is inserted and shifts
				// later options down, e.g. with 3 options and index 0 the two wrong options move
				// to 1 and 2, so either way it ends up at listCorrectIndex.
				testItems.add((ListItem) items.get(gridImageIndex));
			} else {

				testItems.insertElementAt((ListItem) items.get(gridImageIndex), listCorrectIndex);
			}

			mode = MODE_MEMORIZE;
			updateUI();

			// The countdown starts on the round just drawn, and the next round's words are fetched
			// meanwhile without switching views.
			showCounting();
			loadImages(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showScore() {
		try {

			// Both counts are zero-padded to two digits, e.g. 3 and 1 give "03 01", so the green
			// span covers characters 0 to 2 and the red span 3 to 5; a count of 100 or more widens
			// its field and shifts which characters the spans cover.
			String text = String.format(Locale.ENGLISH, "%02d %02d", successCount, errorCount);
			Spannable spannable = new SpannableString(text);
			spannable.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_view_span_green), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_view_span_red), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreView.setText(spannable);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles an answer tap: only taps in test mode on a visible option count, the result is
	 * scored at once, and after a pause either the next round or the end-of-game dialog follows.
	 */
	public final void testClicked(final int index) {
		try {

			// Because onPreExecute runs inside execute and sets the confirm mode, further taps
			// during the pause fail this check and are ignored.
			if (mode == MODE_TEST && index < testItems.size()) {
				new AsyncTask<String, String, String>() {

					private boolean success;

					@Override
					protected String doInBackground(String... params) {

						try {
							// success was set in onPreExecute before this runs; the pause is 2
							// seconds after a right answer and 4 after a wrong one.
							Thread.sleep(success ? 2000 : 4000);
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}

					@Override
					protected void onPostExecute(String result) {

						try {
							// testCount was raised in onPreExecute, so this is true right after
							// the tenth answer.
							if (testCount >= 10) {

								DialogUtils.popForName(getActivity(), new DialogUtils.OnNameInputButtonClickListener() {
									@Override
									public void onClick(Dialog dialog, String name) {
										// An empty or missing name keeps the dialog open with a
										// toast; a non-empty one saves the score, closes the
										// screen and selects tab index 2.
										if (name != null && name.length() > 0) {
											dialog.dismiss();
											saveData(name);
											finish();
											getActivity().setCurrentTabIndex(2);
										} else {
											DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), 0);
										}

									}
								}, new DialogUtils.OnNameInputButtonClickListener() {
									@Override
									public void onClick(Dialog dialog, String name) {
										// The other dialog button closes the screen without saving
										// a score.
										dialog.dismiss();
										finish();

									}
								});

							} else {

								// Starts the next round from the words that the previous
								// showImages call prefetched.
								resetView();
								showImages();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					protected void onPreExecute() {

						try {
							clickedIndex = index;
							mode = MODE_CONFIRM;
							// The tap is judged only by position, so it relies on showImages
							// having put the hidden word at listCorrectIndex.
							success = listCorrectIndex == index;
							updateUI();

							if (success) {
								successCount++;
							} else {
								errorCount++;
							}
							testCount++;
							showScore();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void updateUI() {
		try {
			// Memorize mode resets the picture borders, shows the prompt, sets label visibility by
			// languageOption, draws the pictures and clears the option texts so no word is visible
			// while memorizing.
			if (mode == MODE_MEMORIZE) {
				ivContainer1.setBackgroundResource(R.drawable.bordered_background_transparent);
				ivContainer2.setBackgroundResource(R.drawable.bordered_background_transparent);
				ivContainer3.setBackgroundResource(R.drawable.bordered_background_transparent);
				ivContainer4.setBackgroundResource(R.drawable.bordered_background_transparent);

				tvLabelView.setText(getString(R.string.memorize_the_images));
				tvRef.setText(getString(R.string.memorize_the_images));

				// A value outside 0 to 2 leaves the label visibility and line settings as they
				// were.
				if (languageOption == 0) {
					tvNative1.setVisibility(View.GONE);
					tvNative2.setVisibility(View.GONE);
					tvNative3.setVisibility(View.GONE);
					tvNative4.setVisibility(View.GONE);
					tvLearning1.setVisibility(View.VISIBLE);
					tvLearning2.setVisibility(View.VISIBLE);
					tvLearning3.setVisibility(View.VISIBLE);
					tvLearning4.setVisibility(View.VISIBLE);
					tvLearning1.setMinLines(2);
					tvLearning2.setMinLines(2);
					tvLearning3.setMinLines(2);
					tvLearning4.setMinLines(2);
					tvLearning1.setMaxLines(2);
					tvLearning2.setMaxLines(2);
					tvLearning3.setMaxLines(2);
					tvLearning4.setMaxLines(2);
				} else if (languageOption == 1) {
					tvNative1.setVisibility(View.VISIBLE);
					tvNative2.setVisibility(View.VISIBLE);
					tvNative3.setVisibility(View.VISIBLE);
					tvNative4.setVisibility(View.VISIBLE);
					tvLearning1.setVisibility(View.GONE);
					tvLearning2.setVisibility(View.GONE);
					tvLearning3.setVisibility(View.GONE);
					tvLearning4.setVisibility(View.GONE);
					tvNative1.setMinLines(2);
					tvNative2.setMinLines(2);
					tvNative3.setMinLines(2);
					tvNative4.setMinLines(2);
					tvNative1.setMaxLines(2);
					tvNative2.setMaxLines(2);
					tvNative3.setMaxLines(2);
					tvNative4.setMaxLines(2);
					// A native label shown alone is drawn opaque black, while option 2 below draws
					// it opaque grey under the learning label.
					tvNative1.setTextColor(0xFF000000);
					tvNative2.setTextColor(0xFF000000);
					tvNative3.setTextColor(0xFF000000);
					tvNative4.setTextColor(0xFF000000);
				} else if (languageOption == 2) {
					tvNative1.setVisibility(View.VISIBLE);
					tvNative2.setVisibility(View.VISIBLE);
					tvNative3.setVisibility(View.VISIBLE);
					tvNative4.setVisibility(View.VISIBLE);
					tvLearning1.setVisibility(View.VISIBLE);
					tvLearning2.setVisibility(View.VISIBLE);
					tvLearning3.setVisibility(View.VISIBLE);
					tvLearning4.setVisibility(View.VISIBLE);
					tvLearning1.setMinLines(1);
					tvLearning2.setMinLines(1);
					tvLearning3.setMinLines(1);
					tvLearning4.setMinLines(1);
					tvLearning1.setMaxLines(1);
					tvLearning2.setMaxLines(1);
					tvLearning3.setMaxLines(1);
					tvLearning4.setMaxLines(1);
					tvNative1.setMinLines(1);
					tvNative2.setMinLines(1);
					tvNative3.setMinLines(1);
					tvNative4.setMinLines(1);
					tvNative1.setMaxLines(1);
					tvNative2.setMaxLines(1);
					tvNative3.setMaxLines(1);
					tvNative4.setMaxLines(1);
					tvNative1.setTextColor(0xFF666666);
					tvNative2.setTextColor(0xFF666666);
					tvNative3.setTextColor(0xFF666666);
					tvNative4.setTextColor(0xFF666666);
				}

				// Each picture is loaded from the vocabulary folder as "vocab_" plus its file name
				// and scaled to imageSize; indices above 3 match no case and are skipped.
				for (int i = 0; i < items.size(); i++) {
					Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + ((ListItem) items.get(i)).imageFileName)
							.getAbsolutePath());
					bitmap = ImageUtils.getResizeImage(bitmap, imageSize, imageSize);
					ImageView imageView = null;

					switch (i) {
					case 0:
						imageView = imageView1;
						break;
					case 1:
						imageView = imageView2;
						break;
					case 2:
						imageView = imageView3;
						break;
					case 3:
						imageView = imageView4;
						break;
					}

					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
				// Slots beyond the round's picture count are blanked, e.g. with 2 pictures slots 2
				// and 3 are cleared.
				for (int i = items.size(); i < 4; i++) {
					ImageView imageView = null;

					switch (i) {
					case 0:
						imageView = imageView1;
						break;
					case 1:
						imageView = imageView2;
						break;
					case 2:
						imageView = imageView3;
						break;
					case 3:
						imageView = imageView4;
						break;
					}

					if (imageView != null) {
						imageView.setImageBitmap(null);
					}
				}

				// Options in use get the plain background back and empty labels; the texts are
				// filled only when test mode starts.
				for (int i = 0; i < testItems.size(); i++) {
					View view = null;
					switch (i) {
					case 0:
						view = optionView1;
						view.setBackgroundResource(R.drawable.grid_item_background);
						tvNative1.setText("");
						tvLearning1.setText("");
						break;
					case 1:
						view = optionView2;
						view.setBackgroundResource(R.drawable.grid_item_background);
						tvNative2.setText("");
						tvLearning2.setText("");
						break;
					case 2:
						view = optionView3;
						view.setBackgroundResource(R.drawable.grid_item_background);
						tvNative3.setText("");
						tvLearning3.setText("");
						break;
					case 3:
						view = optionView4;
						view.setBackgroundResource(R.drawable.grid_item_background);
						tvNative4.setText("");
						tvLearning4.setText("");
						break;
					}
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
				}
				// Option rows beyond testItems.size() are removed from the layout, so a round with
				// 3 options hides the fourth row.
				for (int i = testItems.size(); i < 4; i++) {
					View view = null;
					switch (i) {
					case 0:
						view = optionView1;

						break;
					case 1:
						view = optionView2;

						break;
					case 2:
						view = optionView3;

						break;
					case 3:
						view = optionView4;

						break;
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			} else if (mode == MODE_TEST) {

				// Test mode covers the hidden picture with the placeholder and fills the options
				// with their words.
				tvLabelView.setText(getString(R.string.what_is_missing));
				tvRef.setText(getString(R.string.what_is_missing));
				switch (gridImageIndex) {
				case 0:
					imageView1.setImageBitmap(bitmap);
					break;
				case 1:
					imageView2.setImageBitmap(bitmap);
					break;
				case 2:
					imageView3.setImageBitmap(bitmap);
					break;
				case 3:
					imageView4.setImageBitmap(bitmap);
					break;
				}
				for (int i = 0; i < testItems.size(); i++) {

					ListItem item = (ListItem) testItems.get(i);
					TextView tvLearning = null;
					TextView tvNative = null;
					switch (i) {
					case 0:
						tvLearning = tvLearning1;

						tvNative = tvNative1;
						break;
					case 1:
						tvLearning = tvLearning2;

						tvNative = tvNative2;
						break;
					case 2:
						tvLearning = tvLearning3;

						tvNative = tvNative3;
						break;
					case 3:
						tvLearning = tvLearning4;

						tvNative = tvNative4;
						break;
					}
					// Both label views are assigned in the same case, so checking one is enough to
					// know the index was 0 to 3.
					if (tvLearning != null) {
						tvNative.setText(item.nativeLable);
						tvLearning.setText(item.targetLable);
					}
				}

			} else if (mode == MODE_CONFIRM) {
				// Confirm mode paints the right option green, paints a wrong choice red, and puts
				// the hidden picture back with a green border.
				tvLabelView.setText("");
				tvRef.setText("");

				View view = null;
				switch (listCorrectIndex) {
				case 0:
					view = optionView1;
					break;
				case 1:
					view = optionView2;
					break;
				case 2:
					view = optionView3;
					break;
				case 3:
					view = optionView4;
					break;
				}
				if (view != null) {
					view.setBackgroundResource(R.drawable.grid_item_background_success);
				}
				// When the tap was right only the green background is set, since the clicked and
				// correct views are the same.
				if (listCorrectIndex != clickedIndex) {
					view = null;
					switch (clickedIndex) {
					case 0:
						view = optionView1;
						break;
					case 1:
						view = optionView2;
						break;
					case 2:
						view = optionView3;
						break;
					case 3:
						view = optionView4;
						break;
					}
					if (view != null) {
						view.setBackgroundResource(R.drawable.grid_item_background_error);
					}
				}

				// Reveal the hidden image again
				Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + ((ListItem) items.get(gridImageIndex)).imageFileName)
						.getAbsolutePath());
				// The hidden picture is reloaded from its file because test mode replaced it in
				// the image view with the placeholder.
				bitmap = ImageUtils.getResizeImage(bitmap, imageSize, imageSize);

				ImageView imageView = null;
				view = null;

				switch (gridImageIndex) {
				case 0:
					imageView = imageView1;
					view = ivContainer1;
					break;
				case 1:
					imageView = imageView2;
					view = ivContainer2;
					break;
				case 2:
					imageView = imageView3;
					view = ivContainer3;
					break;
				case 3:
					imageView = imageView4;
					view = ivContainer4;
					break;
				}

				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
					view.setBackgroundResource(R.drawable.bordered_background_green);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One word row from the random-word query: the id, the picture file suffix used as "vocab_"
	 * plus this name, and the labels in the learning and native languages.
	 */
	public class ListItem {
		public String wordId;
		public String imageFileName;
		public String targetLable;
		public String nativeLable;

		public ListItem(String wordId, String imageFileName, String targetLable, String nativeLable) {
			this.wordId = wordId;
			this.imageFileName = imageFileName;
			this.targetLable = targetLable;
			this.nativeLable = nativeLable;
		}
	}
}
