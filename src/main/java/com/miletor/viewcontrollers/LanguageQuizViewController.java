/*
 * Runs a four-choice geography quiz on one screen, covering flags, countries, capitals, languages
 * and sample text. The constructor maps the two menu indexes from the Bundle to a numeric state
 * and loads the question rows and three wrong rows off the UI thread. showData then places the
 * correct row at a random slot among the four options. A tap goes through optionClicked to
 * processNext, which shows feedback, holds it for a fixed time and then either advances, lets the
 * user retry or, after the last question, asks for a name to save a percentage score. The isBusy
 * flag, count and correctIndex are shared by all of these steps and gate which taps are accepted.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LanguageQuizViewController extends AbstractViewController {
	public View v;
	public Bundle args;
	public ViewAnimator mainViewAnimator;
	public TextView bottomCountryView;
	public TextView bottomCapitalView;
	public TextView bottomLanguageView;
	public ImageView bottomFlagView;
	public TextView option1;
	public TextView option2;
	public TextView option3;
	public TextView option4;
	public TextView titleTextView;
	public TextView topTextView;
	public TextView lessonTypeView;
	public TextView successCountVirew;
	public TextView errorCountVirew;
	public ViewFlipper vf1;
	public ViewFlipper vf2;
	public ViewFlipper vf3;
	public ViewFlipper vf4;
	public ImageView iv1;
	public ImageView iv2;
	public ImageView iv3;
	public ImageView iv4;
	public RelativeLayout rl1;
	public RelativeLayout rl2;
	public RelativeLayout rl3;
	public RelativeLayout rl4;
	public LinearLayout bottomContainer;
	public TextView progressTextView;
	/**
	 * Quiz mode from 0 to 12, set once in the constructor and read by every display and feedback
	 * branch; states 0–2 use image options, and all other states use text options.
	 */
	public int state;
	/**
	 * Flag resource IDs for the four image options, filled by showData in states 0–2 only.
	 */
	public int[] ids;
	/**
	 * Question rows as String arrays; count indexes the current row, and the constructor and
	 * processNext write column 6 of a row in state 12.
	 */
	public List testData;
	/**
	 * Three rows that are offered as wrong answers for the current question, reloaded whenever
	 * count advances; getCurrentData reads exactly indexes 0–2.
	 */
	public List inCorrectData;
	/**
	 * True while loading or showing feedback; optionClicked ignores taps until showData or a
	 * wrong-answer post step clears it.
	 */
	public boolean isBusy;
	public int successCount;
	public int errorCount;
	/**
	 * Zero-based index of the current question in testData; it only moves forward, and only after
	 * a correct answer.
	 */
	public int count;
	/**
	 * Loaded only when isGroupBy is true; otherwise it stays null when it is passed to
	 * Utils.getLanguages.
	 */
	public Map lanCodes;
	/**
	 * True for the states that involve languages (2, 5, 8–12); it triggers loading lanCodes and is
	 * passed to the wrong-answer query.
	 */
	public boolean isGroupBy;
	public int selectedIndex;
	/**
	 * selectedIndex picks one of these names, and the name is passed to every quiz data query.
	 */
	public static final String[] CONTINENTS = new String[] { "Africa", "Asia",
			"Oceania", "Europe", "North America", "South America", "ALL" };
	/**
	 * Slot 0–3 where the correct row sits among the four options, rolled again on each showData
	 * call.
	 */
	public int correctIndex;
	public float textSize3;
	public float textSize4;
	public float textSize5;

	public LanguageQuizViewController(AbstractTabRootManager tabRootManager,
			Bundle bundle) {
		// Sets up the screen and starts loading data; every failure is caught and printed, so a
		// broken setup leaves a partly built screen rather than throwing.
		super(tabRootManager, R.layout.lan_quiz);

		try {
			// Hides the tabs and locks portrait for the quiz; onDestroy reverses both.
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize5 = getActivity().getTextSize5();
			float otherTextFontSizeFactor = getActivity()
					.getOtherTextFontSizeFactor();
			args = bundle;

			v = getView();
			mainViewAnimator = (ViewAnimator) v
					.findViewById(R.id.main_view_flipper);
			titleTextView = (TextView) v
					.findViewById(R.id.title_text_view);
			lessonTypeView = (TextView) v.findViewById(R.id.lesson_title);
			topTextView = (TextView) v.findViewById(R.id.top_text_view);
			bottomCountryView = (TextView) v
					.findViewById(R.id.bottom_country_view);
			bottomCapitalView = (TextView) v
					.findViewById(R.id.bottom_capital_view);
			bottomLanguageView = (TextView) v
					.findViewById(R.id.bottom_language_view);
			bottomFlagView = (ImageView) v
					.findViewById(R.id.bottom_flag_view);
			successCountVirew = (TextView) v
					.findViewById(R.id.success_count);
			errorCountVirew = (TextView) v.findViewById(R.id.error_count);
			option1 = (TextView) v.findViewById(R.id.text_view1);
			option2 = (TextView) v.findViewById(R.id.text_view2);
			option3 = (TextView) v.findViewById(R.id.text_view3);
			option4 = (TextView) v.findViewById(R.id.text_view4);

			vf1 = (ViewFlipper) v.findViewById(R.id.vf1);
			vf2 = (ViewFlipper) v.findViewById(R.id.vf2);
			vf3 = (ViewFlipper) v.findViewById(R.id.vf3);
			vf4 = (ViewFlipper) v.findViewById(R.id.vf4);
			iv1 = (ImageView) v.findViewById(R.id.iv1);
			iv2 = (ImageView) v.findViewById(R.id.iv2);
			iv3 = (ImageView) v.findViewById(R.id.iv3);
			iv4 = (ImageView) v.findViewById(R.id.iv4);
			rl1 = (RelativeLayout) v.findViewById(R.id.relative_layout1);
			rl2 = (RelativeLayout) v.findViewById(R.id.relative_layout2);
			rl3 = (RelativeLayout) v.findViewById(R.id.relative_layout3);
			rl4 = (RelativeLayout) v.findViewById(R.id.relative_layout4);
			bottomContainer = (LinearLayout) v
					.findViewById(R.id.bottom_container);
			progressTextView = (TextView) v
					.findViewById(R.id.progress_text_view);

			// Header, counters and lesson label use textSize3, the prompt uses textSize5 and the
			// options use textSize4, each scaled by the same factor.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherTextFontSizeFactor);
			progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherTextFontSizeFactor);
			successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherTextFontSizeFactor);
			errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherTextFontSizeFactor);

			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5
					* otherTextFontSizeFactor);
			option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* otherTextFontSizeFactor);
			option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* otherTextFontSizeFactor);
			option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* otherTextFontSizeFactor);
			option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* otherTextFontSizeFactor);
			lessonTypeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherTextFontSizeFactor);

			// Both indexes default to -1, so a missing key matches no branch below and leaves
			// state at its default 0 with no lesson label set.
			int menu1Index = args.getInt(
					Constants.KEY_LAN_QUIZ_MENU1_SELECTED_INDEX, -1);
			int menu2Index = args.getInt(
					Constants.KEY_LAN_QUIZ_MENU2_SELECTED_INDEX, -1);
			// Defaults to 0, which selects the first CONTINENTS entry.
			selectedIndex = args.getInt(Constants.KEY_CONTINENT_INDEX, 0);
			isGroupBy = false;

			if (menu1Index == 0 && menu2Index == 1) {// Flag to Countries
				lessonTypeView.setText(StringUtils.getStringFlagsToCountries());
				state = 0;
			} else if (menu1Index == 0 && menu2Index == 2) {// Flag to Capitals
				lessonTypeView.setText(StringUtils.getStringFlagsToCapitals());
				state = 1;
			} else if (menu1Index == 0 && menu2Index == 3) {// Flag to Languages
				lessonTypeView.setText(StringUtils.getStringFlagsToLanguages());
				isGroupBy = true;
				state = 2;
			} else if (menu1Index == 1 && menu2Index == 0) {// Country to Flags
				lessonTypeView.setText(StringUtils.getStringCountriesToFlags());
				state = 3;
			} else if (menu1Index == 1 && menu2Index == 2) {// Country to
															// Capitals
				lessonTypeView.setText(StringUtils
						.getStringCountriesToCapitals());
				state = 4;
			} else if (menu1Index == 1 && menu2Index == 3) {// Country to
															// Languages
				lessonTypeView.setText(StringUtils
						.getStringCountriesToLanguages());
				isGroupBy = true;
				state = 5;
			} else if (menu1Index == 2 && menu2Index == 0) {// Capitals to Flags
				lessonTypeView.setText(StringUtils.getStringCapitalsToFlags());
				state = 6;
			} else if (menu1Index == 2 && menu2Index == 1) {// Capitals to
															// Countries
				lessonTypeView.setText(StringUtils
						.getStringCapitalsToCountries());
				state = 7;
			} else if (menu1Index == 2 && menu2Index == 3) {// Capitals to
															// Languages
				lessonTypeView.setText(StringUtils
						.getStringCapitalsToLanguages());
				isGroupBy = true;
				state = 8;
			} else if (menu1Index == 3 && menu2Index == 0) {// Languages to Flags
				lessonTypeView.setText(StringUtils.getStringLanguagesToFlags());
				isGroupBy = true;
				state = 9;
			} else if (menu1Index == 3 && menu2Index == 1) {// Languages to
															// Countries
				lessonTypeView.setText(StringUtils
						.getStringLanguagesToCountries());
				isGroupBy = true;
				state = 10;
			} else if (menu1Index == 3 && menu2Index == 2) {// Languages to
															// Capitals
				lessonTypeView.setText(StringUtils
						.getStringLanguagesToCapitals());
				isGroupBy = true;
				state = 11;
			} else if (menu1Index == 3 && menu2Index == 4) {// Languages to
															// Text
				lessonTypeView.setText(StringUtils
						.getStringLanguagesToText());
				isGroupBy = true;
				state = 12;
			}
			// One slot per option, matching correctIndex 0–3.
			ids = new int[4];

			// When menu1Index is not 0 the options show text, so they take the full width.
			if (menu1Index != 0) {
				option1.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				option2.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				option3.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				option4.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			}
			// The text view and the image view at each position report the same index, so
			// optionClicked does not depend on which of the two the user sees.
			option1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(0, v);
				}
			});
			option2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(1, v);
				}
			});
			option3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(2, v);
				}
			});
			option4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(3, v);
				}
			});
			iv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(0, v);
				}
			});
			iv2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(1, v);
				}
			});
			iv3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(2, v);
				}
			});
			iv4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					optionClicked(3, v);
				}
			});

			// Counters start at zero; isBusy stays true until the first showData ends, so taps
			// during loading do nothing.
			count = 0;
			errorCount = 0;
			successCount = 0;
			isBusy = true;

			// The database reads run in doInBackground; showData and the switch to the quiz page
			// happen in onPostExecute on the UI thread, after the data is in place.
			new AsyncTask<String, Void, String>() {

				@Override
				protected void onPreExecute() {
					try {
						// Child 0 of the main animator is shown while loading and child 1 once the
						// data is ready.
						mainViewAnimator.setDisplayedChild(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... urls) {
					try {
						if (isGroupBy) {
							lanCodes=getActivity().getDatabaseAccessor()
									.getLanKey();
						}
						// In state 12 the first row's column 6 is filled with text looked up by
						// column 2; later rows get theirs in processNext when count advances.
						if (state==12) {
							testData = getActivity().getDatabaseAccessor()
									.getLanguageQuizDataWithSentence(
											CONTINENTS[selectedIndex]);
							((String[]) testData.get(count))[6]=getActivity().getDatabaseAccessor()
									.getTextOfLanguage(((String[]) testData.get(count))[2]);
						} else {
							testData = getActivity().getDatabaseAccessor()
									.getLanguageQuizData(
											CONTINENTS[selectedIndex]);
						}
						// The wrong answers are queried with the current row's columns 0 and 2,
						// the grouping flag and the continent name, here for count 0.
						inCorrectData = getActivity().getDatabaseAccessor()
								.getLanguageQuizTestData(isGroupBy,
										((String[]) testData.get(count))[0],
										((String[]) testData.get(count))[2],
										CONTINENTS[selectedIndex]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {

					try {
						// If the background load failed, showData throws inside its own catch,
						// isBusy stays true and every tap is ignored.
						showData();
						mainViewAnimator.setDisplayedChild(1);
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
	 * Builds the four options for the current question: the three wrong rows in order, then the
	 * correct row inserted at correctIndex, which shifts later rows right. For example, with
	 * correctIndex 1 the list is wrong0, correct, wrong1, wrong2. Both showData and
	 * fillBottomFields rebuild it, so they agree only while count, correctIndex and inCorrectData
	 * are unchanged.
	 */
	public final List getCurrentData(){
		List list=new ArrayList();
		list.add(inCorrectData.get(0));
		list.add(inCorrectData.get(1));
		list.add(inCorrectData.get(2));
		list.add(correctIndex, testData.get(count));
		return list;
	}
	
	@Override
	public void onDestroy() {
		try {
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public final void showData() {
		try {
			// Math.random() is in [0, 1), so the product is below 4 and the cast gives 0, 1, 2 or
			// 3.
			correctIndex =  (int) (Math.random() * (double) 4);

			List currentDatas=getCurrentData();
			
			// Shows a one-based position, for example count 0 of 20 rows shows "1/20".
			titleTextView.setText((count + 1) + "/" + testData.size());

			// Image modes: each option shows the flag for its row's column 0, and the prompt is
			// the correct row's column 1, 4 or 5. The four flippers are switched to child 1 here
			// and to child 0 in every text mode.
			if (state==0 || state==1 || state==2) {
				ids[0] = getResourceID(((String[]) currentDatas.get(0))[0]);
				ids[1] = getResourceID(((String[]) currentDatas.get(1))[0]);
				ids[2] = getResourceID(((String[]) currentDatas.get(2))[0]);
				ids[3] = getResourceID(((String[]) currentDatas.get(3))[0]);
				iv1.setImageResource(ids[0]);
				iv2.setImageResource(ids[1]);
				iv3.setImageResource(ids[2]);
				iv4.setImageResource(ids[3]);
				if (state==0) {
					topTextView.setText(((String[]) currentDatas.get(correctIndex))[1]);
				} else if (state==1) {
					topTextView.setText(((String[]) currentDatas.get(correctIndex))[4]);
				} else if (state==2) {
					topTextView.setText(((String[]) currentDatas.get(correctIndex))[5]);
				}
				vf1.setDisplayedChild(1);
				vf2.setDisplayedChild(1);
				vf3.setDisplayedChild(1);
				vf4.setDisplayedChild(1);
			} else if (state==3 || state==4 || state==5) {
				option1.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option2.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option3.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option4.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option1.setText(((String[]) currentDatas.get(0))[1]);
				option2.setText(((String[]) currentDatas.get(1))[1]);
				option3.setText(((String[]) currentDatas.get(2))[1]);
				option4.setText(((String[]) currentDatas.get(3))[1]);
				if (state==3) {
					topTextView.setBackgroundResource(getResourceID(((String[]) currentDatas.get(correctIndex))[0]));
				} else if (state==4) {
					topTextView.setText(((String[]) currentDatas.get(correctIndex))[4]);
				} else if (state==5) {
					topTextView.setText(((String[]) currentDatas.get(correctIndex))[5]);
				}
				vf1.setDisplayedChild(0);
				vf2.setDisplayedChild(0);
				vf3.setDisplayedChild(0);
				vf4.setDisplayedChild(0);
			} else if (state==6 || state==7 || state==8) {
				option1.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option2.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option3.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option4.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option1.setText(((String[]) currentDatas.get(0))[4]);
				option2.setText(((String[]) currentDatas.get(1))[4]);
				option3.setText(((String[]) currentDatas.get(2))[4]);
				option4.setText(((String[]) currentDatas.get(3))[4]);
				if (state==6) {
					topTextView.setBackgroundResource(getResourceID(((String[]) currentDatas.get(correctIndex))[0]));
				} else if (state==7) {
					topTextView.setText(((String[]) currentDatas.get(correctIndex))[1]);
				} else {
					topTextView.setText(((String[]) currentDatas.get(correctIndex))[5]);
				}
				vf1.setDisplayedChild(0);
				vf2.setDisplayedChild(0);
				vf3.setDisplayedChild(0);
				vf4.setDisplayedChild(0);
			} else if (state==9 || state==10 || state==11 || state==12) {
				option1.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option2.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option3.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option4.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
				option1.setText(((String[]) currentDatas.get(0))[5]);
				option2.setText(((String[]) currentDatas.get(1))[5]);
				option3.setText(((String[]) currentDatas.get(2))[5]);
				option4.setText(((String[]) currentDatas.get(3))[5]);
				if (state==9) {
					topTextView.setBackgroundResource(getResourceID(((String[]) currentDatas.get(correctIndex))[0]));
				} else if (state==10) {
					topTextView.setText(((String[]) currentDatas.get(correctIndex))[1]);
				} else if (state==11) {
					topTextView.setText(((String[]) currentDatas.get(correctIndex))[4]);
				} else if (state==12) {
					// State 12 sets a typeface chosen by the current row's column 2 before it
					// shows column 6 as the prompt.
					topTextView.setTypeface( Utils.getTypeface(getActivity(), ((String[])testData.get(count))[2]));
					topTextView.setText(((String[]) currentDatas.get(correctIndex))[6]);
				} 
				vf1.setDisplayedChild(0);
				vf2.setDisplayedChild(0);
				vf3.setDisplayedChild(0);
				vf4.setDisplayedChild(0);
			}

			
			// Only reached if nothing above threw, and it re-enables taps.
			isBusy = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a tap on option slot which (0–3): it bumps the success or error counter and, in text
	 * modes, tints the tapped view. Image modes leave the view alone, because processNext colours
	 * the surrounding layout instead. It then hands off to processNext with isBusy still true.
	 */
	public final void optionClicked(int which, View v) {
		try {
			// Drops taps while feedback or loading is in progress, so one question is scored only
			// once per attempt.
			if (isBusy) {
				return;
			}
			isBusy = true;
			if (correctIndex == which) {
				successCount++;
				successCountVirew.setText(Integer.toString(successCount));
				if (state==0 || state==1 || state==2) {
					
				} else {
					v.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
				}
			} else {
				errorCount++;
				errorCountVirew.setText(Integer.toString(errorCount));
				if (state==0 || state==1 || state==2) {
					
				} else {
					v.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
				}
			}
			boolean isCorrect = false;
			if (correctIndex == which) {
				isCorrect = true;
			}
			processNext(isCorrect, which, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the feedback cycle for one answer. onPreExecute shows the chosen row's details and
	 * colours, doInBackground advances the data and waits, and onPostExecute clears the feedback
	 * and decides what comes next.
	 */
	public final void processNext(final boolean isCorrect, final int index,
			final View view) {
		new AsyncTask<String, Void, String>() {
			// Set in doInBackground and read in onPostExecute; it is true only when a correct
			// answer had a further question to move to.
			boolean showNextData;

			@Override
			protected void onPreExecute() {
				try {
					// Runs before count can change in doInBackground, so the details shown belong
					// to the question just answered.
					fillBottomFields(index);
					if (state==0 || state==1 || state==2) {
						if (isCorrect) {
							switch (index) {
							case 0:
								rl1.setBackgroundColor(0x7f007f00);
								break;
							case 1:
								rl2.setBackgroundColor(0x7f007f00);
								break;
							case 2:
								rl3.setBackgroundColor(0x7f007f00);
								break;
							case 3:
								rl4.setBackgroundColor(0x7f007f00);
								break;
							}
						} else {
							switch (index) {
							case 0:
								rl1.setBackgroundColor(0x7f7f0000);
								break;
							case 1:
								rl2.setBackgroundColor(0x7f7f0000);
								break;
							case 2:
								rl3.setBackgroundColor(0x7f7f0000);
								break;
							case 3:
								rl4.setBackgroundColor(0x7f7f0000);
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			protected String doInBackground(String... paramArrayOfParams) {
				try {
					long startTime = System.currentTimeMillis();
					if (isCorrect) {
						// Advances only if another row exists. For example, with 20 rows, count 19
						// answered correctly leaves showNextData false and ends the quiz.
						if (count < testData.size() - 1) {
							count++;
							showNextData = true;
						} else {
							showNextData = false;
						}
					} else {
						showNextData = false;
					}
					// Loads the next question's wrong answers here, off the UI thread, so showData
					// in onPostExecute only has to draw them.
					if (showNextData) {
						inCorrectData = getActivity().getDatabaseAccessor()
								.getLanguageQuizTestData(isGroupBy,
										((String[]) testData.get(count))[0],
										((String[]) testData.get(count))[2],
										CONTINENTS[selectedIndex]);
						if (state==12) {
							((String[]) testData.get(count))[6]=getActivity().getDatabaseAccessor()
									.getTextOfLanguage(((String[]) testData.get(count))[2]);
						} 
						
					}
					// keep the feedback visible for a minimum time
					long delay;
					if (isCorrect) {
						delay = 3000;
					} else {
						delay = 1000;
					}
					long now = System.currentTimeMillis();
					// Subtracts the time already spent loading from the hold time. For example, a
					// correct answer whose lookup took 400 ms sleeps a further 2600 ms; if loading
					// took longer than the hold time, there is no sleep.
					long gap = delay - (now - startTime);
					if (gap > 0) {
						Thread.sleep(gap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String result) {
				try {
					clearBottomFields();
					// Removes the image-mode highlight that onPreExecute applied.
					if (state==0 || state==1 || state==2) {
						rl1.setBackgroundColor(0);
						rl2.setBackgroundColor(0);
						rl3.setBackgroundColor(0);
						rl4.setBackgroundColor(0);
					} 
					// After a correct answer isBusy stays true: either showData clears it for the
					// next question or the quiz ends with the name dialog.
					if (isCorrect) {
						if (showNextData) {
							showData();
						} else {
							// After the last correct answer the user is asked for a name. The
							// first listener saves the score, closes the quiz and switches to tab
							// 2; the second closes the quiz without saving.
							DialogUtils.popForName(getActivity(),
									new DialogUtils.OnNameInputButtonClickListener() {

										@Override
										public void onClick(Dialog dialog,
												String text) {
											// An empty or null name keeps the dialog open and
											// shows a toast instead of saving.
											if (text != null
													&& text.length() > 0) {
												dialog.dismiss();
												saveData(text);
												finish();
												getActivity()
														.setCurrentTabIndex(2);
											} else {
												DialogUtils.showToast(
														getActivity(),
														getString(R.string.please_enter_your_name),
														Toast.LENGTH_SHORT);
											}
										}
									}, new DialogUtils.OnNameInputButtonClickListener() {

										@Override
										public void onClick(Dialog dialog,
												String text) {
											dialog.dismiss();
											finish();
										}
									});
						}
					} else {
						// After a wrong answer in a text mode the tapped option's tint is reset;
						// the same question stays on screen and isBusy is cleared so the user can
						// try again.
						if (state==3 || state==4 || state==5 || state==6 || state==7 || state==8 || state==9 || state==10 || state==11 || state==12) {
							view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
						} 
						isBusy = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	/**
	 * Stores the name with an integer percentage of successful taps out of all taps, the learning
	 * language code and the lesson index from the Bundle. For example, 20 successes and 5 errors
	 * give 2000 / 25 = "80 %". It is only called after a correct final answer, so the divisor is
	 * at least 1.
	 */
	public final void saveData(String name) {
		getActivity().getDatabaseAccessor().saveScore(
				name,
				Integer.toString((successCount * 100)
						/ (successCount + errorCount))
						+ " %", Utils.getLearingLanguageCode(),
				Integer.toString(args.getInt("LESSON_INDEX",
						0)));
		// Records when scores last changed, under the score-changed key.
		Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME,
				System.currentTimeMillis());
	}

	/**
	 * Empties the detail panel that fillBottomFields filled and drops its tint.
	 */
	public final void clearBottomFields() {
		bottomFlagView.setImageBitmap(null);
		bottomCountryView.setText("");
		bottomCapitalView.setText("");
		bottomLanguageView.setText("");
		bottomContainer.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Fills the detail panel for the row at the tapped slot: its flag, column 1, column 4, and
	 * column 5 plus any text that Utils.getLanguages returns for column 3. The panel is tinted one
	 * way when the slot is correct and another way when it is not.
	 */
	public final void fillBottomFields(int index) {
		List currentDatas=getCurrentData();
		bottomFlagView.setImageBitmap(getBitmapFromResourceID(getResourceID(((String[]) currentDatas.get(index))[0])));
		bottomCountryView.setText(((String[]) currentDatas.get(index))[1]);
		bottomCapitalView.setText(((String[]) currentDatas.get(index))[4]);
		String temp=((String[]) currentDatas.get(index))[5];
		String temp2=Utils.getLanguages(((String[]) currentDatas.get(index))[3], lanCodes);
		if (temp2!=null) {
			temp=temp+" "+temp2;
		}
		bottomLanguageView.setText(temp);
		if (index == correctIndex) {
			bottomContainer.setBackgroundColor(0x33007f00);
		} else {
			bottomContainer.setBackgroundColor(0x337f0000);
		}
	}

	/**
	 * Returns null if decoding throws, and setImageBitmap(null) then leaves the panel's flag
	 * empty.
	 */
	public final Bitmap getBitmapFromResourceID(int id) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory
					.decodeResource(getActivity().getResources(), id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Finds a raw resource named "f" plus the code in the activity's package; Android's
	 * getIdentifier returns 0 when no such resource exists.
	 */
	public final int getResourceID(String countryCode) {
		return getActivity().getResources().getIdentifier(
				"f" + countryCode,
				"raw",
				getActivity().getClass().getPackage().getName());
	}
}
