/*
 * Runs an alphabet screen with two inner tabs: a browse tab that shows each letter as a swipeable
 * ViewFlow page and also as a grid of thumbnails, and a quiz tab where the learner hears a
 * letter's sound and picks its image from four cells. The constructor finds the views, builds one
 * AlphabetListItem per letter from the language code, and wires every listener. Quiz data is
 * loaded lazily, the first time tab 2 opens: loadData picks ten letters and calls showWords, and
 * each answer goes through animate, which prepares the next round in the background or shows the
 * final score. Shared flags gate the handlers: isBusy, isListened, isPlayingMode and isAllPlaying.
 * Play-all chains autoPlay calls through sound completion callbacks and delayed posts.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.android.utils.animation.AnimationFactory;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.taptwo.android.widget.ViewFlow;

/**
 * Inflates R.layout.rd_alphabet_menu through the superclass constructor, so findViewById is usable
 * from the first line of the body.
 */
public class AlphabetMenuViewController extends AbstractViewController {

	public TextView				titleTextView;
	public ViewFlowAdapter		adap;
	public View					tab1;
	public View					tab2;
	public ViewAnimator			mainViewAnimator;

	/**
	 * Starts false and is set true on the first click of tab 2, so loadData runs once and later
	 * visits keep the quiz's progress.
	 */
	public boolean				hasInitilized;

	/**
	 * mCount is the number of letters, the upper bound for random letter numbers 1..mCount;
	 * mNumberOfImages is how many image variants a page cycles through on tap.
	 */
	public int					mCount, mNumberOfImages;
	/**
	 * Read by position in ViewFlowAdapter and cast to CharSequence; pages past the end of this
	 * list get a hidden phonetics view.
	 */
	public List					mPhonetics;
	public String				learningLanguageCode;

	public GridAdapter			gridAdapter;
	public TextView				tvSerial;

	public float				textSize3, textSize5, textSize0;
	public float				factor;
	public long					pauseDuratio;

	public AlphabetMenuViewController (AbstractTabRootManager manager, int count, int totalImages,
			final boolean isAlphabetAudiosAvailable, List phonetics) {
		super(manager, R.layout.rd_alphabet_menu);

		// Any exception logs a trace and skips the rest of the setup, leaving later views unwired.
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			textSize0 = getActivity().getTextSize0();
			factor = getActivity().getOtherTextFontSizeFactor();

			// The preference holds seconds as a float, defaulting to 1, and is turned into
			// milliseconds: 1.5 becomes 1500 ms of pause between letters in play-all.
			pauseDuratio = (long) (getSharedPreferences().getFloat(
					"PAUSE_DURATION_KEY", 1) * 1000);

			mCount = count;
			mNumberOfImages = totalImages;
			mPhonetics = phonetics;

			hasInitilized = false;
			mainViewAnimator = (ViewAnimator) findViewById(R.id.view_flipper);

			// Without letter audio the inner tab bar is hidden; tab 2 is also disabled further
			// down and its click returns early, so the quiz cannot be opened.
			if (!isAlphabetAudiosAvailable) {
				findViewById(R.id.inner_tab_container).setVisibility(View.GONE);
			}

			tab1 = findViewById(R.id.tab_1);
			tab2 = findViewById(R.id.tab_2);

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			tvSerial = (TextView) findViewById(R.id.tv_serial);
			tvSerial.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor);
			alphabetViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
			gridView = (GridView) findViewById(R.id.gridview);

			// view1 (the list container) and view2 (the grid) are the two faces handed to the flip
			// animation in toggleView.
			view1 = findViewById(R.id.list_container);
			view2 = gridView;

			// A later call in this constructor sets the title size again from textSize3 * factor,
			// and that later size is the one that stays.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * getActivity().getNativeLangFontSizeFactor());

			learningLanguageCode = Utils.getLearingLanguageCode();

			relativeLayout1 = (RelativeLayout) findViewById(R.id.relative_layout_1);
			relativeLayout2 = (RelativeLayout) findViewById(R.id.relative_layout_2);
			relativeLayout3 = (RelativeLayout) findViewById(R.id.relative_layout_3);
			relativeLayout4 = (RelativeLayout) findViewById(R.id.relative_layout_4);

			imageView1 = (ImageView) findViewById(R.id.image_1);
			imageView2 = (ImageView) findViewById(R.id.image_2);
			imageView3 = (ImageView) findViewById(R.id.image_3);
			imageView4 = (ImageView) findViewById(R.id.image_4);
			topPlayButton = (Button) findViewById(R.id.top_image_button);

			((TextView) findViewById(R.id.title_text_view)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * factor);

			// Tab 1 shows child 0 of mainViewAnimator, the browse side; child 1 is the quiz side.
			tab1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick (View v) {
					tab1.setSelected(true);
					tab2.setSelected(false);
					mainViewAnimator.setDisplayedChild(0);
				}
			});

			tab2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick (View v) {
					if (!isAlphabetAudiosAvailable) {
						return;
					}
					tab2.setSelected(true);
					tab1.setSelected(false);

					mainViewAnimator.setDisplayedChild(1);

					// The first visit to the quiz starts a session; later visits only switch the
					// child back.
					if (!hasInitilized) {
						hasInitilized = true;
						loadData();
					}
				}
			});

			tab1.setSelected(true);
			tab2.setSelected(false);

			if (!isAlphabetAudiosAvailable) {
				tab2.setEnabled(false);
			}

			// Opens on the browse tab with mode 0, so pages show their first image variant.
			mainViewAnimator.setDisplayedChild(0);
			mode = 0;
			// Hidden until the posted runnable below switches it to child 1, so the first frame
			// does not show child 0.
			alphabetViewAnimator.setVisibility(View.INVISIBLE);

			// Opens a full-screen transparent dialog whose menu panel is positioned just under
			// this button.
			findViewById(R.id.button_switch)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick (View v) {

							final Dialog dialog = new Dialog(getActivity());

							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(LayoutInflater.from(getActivity())
									.inflate(R.layout.rd_alphabet_option_menu, null));

							dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
							dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

							dialog.setCancelable(true);

							View main_container = dialog.findViewById(R.id.main_container);
							View visible_container = dialog.findViewById(R.id.visible_container);
							Button button_toggle_mute = (Button) dialog.findViewById(R.id.button_toggle_mute);
							Button button_toggle_view = (Button) dialog.findViewById(R.id.button_toggle_view);
							Button button_play_all = (Button) dialog.findViewById(R.id.button_play_all);

							// The flip between page view and grid only makes sense on the browse
							// tab, so that option is hidden on the quiz tab.
							if (mainViewAnimator.getDisplayedChild() == 0) {
								button_toggle_view.setVisibility(View.VISIBLE);
							} else {
								button_toggle_view.setVisibility(View.GONE);
							}

							// The label names the action the button performs: while sound is on it
							// offers sound_off.
							button_toggle_mute
									.setText(isPlayingMode ? getString(R.string.sound_off) : getString(R.string.sound_on));

							{
								// Icons are square, twice the default button text size: an 18 px
								// text size gives 36x36 px icons. Both icons are decoded each time
								// the menu opens.
								int imageSize = getActivity().getResources().
										getDimensionPixelSize(R.dimen.text_size_button_default) * 2;

								BitmapDrawable playall = new BitmapDrawable(getResources(), ImageUtils
										.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(),
												R.drawable.icon_playall), imageSize, imageSize));

								BitmapDrawable stop = new BitmapDrawable(getResources(), ImageUtils.getResizeImage(
										BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_stop),
										imageSize, imageSize));

								if (isAllPlaying) {
									button_play_all.setCompoundDrawablesWithIntrinsicBounds(stop, null, null, null);
								} else {
									button_play_all.setCompoundDrawablesWithIntrinsicBounds(playall, null, null,
											null);
								}

								button_play_all.setText(isAllPlaying ? getString(R.string.stop)
										: getString(R.string.play_all));
							}

							button_play_all.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick (View v) {
									dialog.dismiss();
									startStopPlayAll();

								}
							});

							button_toggle_mute.setVisibility(isAlphabetAudiosAvailable ? View.VISIBLE : View.GONE);

							button_toggle_mute.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick (View v) {
									// Flips the flag that gates sound in the page tap handler and
									// in the quiz choice handler; playButtonClicked plays
									// regardless of it.
									isPlayingMode = !isPlayingMode;
									dialog.dismiss();
								}
							});

							button_toggle_view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick (View v) {
									toggleView();
									dialog.dismiss();
								}
							});

							// The panel's top margin is the anchor's bottom edge within its
							// parent: top 20 and height 48 give 68, so the panel starts right
							// under the button.
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) visible_container
									.getLayoutParams();
							params.topMargin = v.getTop() + v.getHeight();
							params.leftMargin = v.getLeft();

							params = (LinearLayout.LayoutParams) dialog
									.findViewById(R.id.iv_arrow)
									.getLayoutParams();

							// Centres the arrow under the anchor: a 120 px wide button and a 24 px
							// arrow give a left margin of 48.
							params.leftMargin = (v.getWidth() - getActivity().getResources().getDimensionPixelSize(
									R.dimen.popupmenu_arrow_size)) / 2;

							// The full-screen container catches taps outside the panel and closes
							// the menu.
							main_container.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick (View v) {
									dialog.dismiss();
								}
							});

							dialog.show();

						}
					});

			// Letters are numbered from 1 with two digits: for i = 0 the names end in 01a.png,
			// 01b.png, 01c.png and 01.mp3 after the language code. A count of 0 leaves the list
			// empty.
			for (int i = 0; i < count; i++) {

				AlphabetListItem item = new AlphabetListItem(String.format(Locale.ENGLISH,
						"alphabet_%s%02da.png", learningLanguageCode, i + 1), String
						.format(Locale.ENGLISH,
								"alphabet_%s%02db.png", learningLanguageCode, i + 1), String
						.format(Locale.ENGLISH,
								"alphabet_%s%02dc.png", learningLanguageCode, i + 1), String
						.format(Locale.ENGLISH,
								"alphabet_%s%02d.mp3", learningLanguageCode, i + 1));
				viewFlowItems.add(item);
			}

			adap = new ViewFlowAdapter(getActivity());
			viewFlow.setAdapter(adap);
			viewFlow.setSelection(0);
			viewFlow.setCyclic(false);
			// Leaving a page resets mode to 0 and rebinds the pages, which reload imageFileName1,
			// so every page is entered showing its first variant.
			viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

				@Override
				public void onSwitched (View view, int position) {
					if (mode != 0) {
						mode = 0;
						adap.notifyDataSetChanged();
					}
				}
			});

			gridAdapter = new GridAdapter(getActivity());
			gridView.setAdapter(gridAdapter);

			// Child 0 is selected first; only after layout does the posted runnable show child 1
			// and make the animator visible.
			alphabetViewAnimator.setDisplayedChild(0);
			alphabetViewAnimator.post(new Runnable() {

				@Override
				public void run () {
					alphabetViewAnimator.setDisplayedChild(1);
					alphabetViewAnimator.setVisibility(View.VISIBLE);
				}
			});

			// Plays the sound of the current question; its completion is what allows the learner
			// to answer.
			topPlayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick (View v) {
					playButtonClicked();
				}
			});

			// One listener serves all four choice cells and tells them apart by view id.
			View.OnClickListener relativeLayoutListener = new View.OnClickListener() {

				@Override
				public void onClick (View v) {
					try {

						// isBusy is set in animate and cleared after the feedback delay, so taps
						// during the one-second pause are ignored.
						if (isBusy) {
							return;
						}

						// isListened is set only by playButtonClicked's completion callback and is
						// cleared by showWords, so each new question must be heard first.
						if (!isListened) {
							DialogUtils.showToast(getActivity(), StringUtils.getStringListenSoundFirst(), 0);
							return;
						}
						// Only the matched flag reaches animate, which records the score and, on a
						// correct answer, moves to the next question.
						int viewId = v.getId(), duration = 3000;
						boolean matched = true;
						switch (viewId) {
						case R.id.relative_layout_1:

							// Plays the sound of the tapped cell from ids, which showWords keeps
							// aligned with the cell images.
							if (isPlayingMode) {
								Utils.playFile(FileUtils.getFiftyLangFile(getActivity(),
										learningLanguageCode, ids[0]), getActivity(), new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion (MediaPlayer mp) {
									}
								});
							}

							// The cell's own index is compared with correctWordIndex; the border
							// turns green for the right cell and red for any other.
							matched = correctWordIndex == 0;

							if (matched) {
								relativeLayout1
										.setBackgroundResource(R.drawable.green_bordered_background_gray);
							} else {
								relativeLayout1
										.setBackgroundResource(R.drawable.red_bordered_background_gray);
							}

							duration = matched ? duration : 100;
							animate(imageView1, duration, matched);
							break;
						case R.id.relative_layout_2:

							if (isPlayingMode) {
								Utils.playFile(FileUtils.getFiftyLangFile(getActivity(),
										learningLanguageCode, ids[1]), getActivity(), new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion (MediaPlayer mp) {
									}
								});
							}

							matched = correctWordIndex == 1;

							if (matched) {
								relativeLayout2
										.setBackgroundResource(R.drawable.green_bordered_background_gray);
							} else {
								relativeLayout2
										.setBackgroundResource(R.drawable.red_bordered_background_gray);
							}

							duration = matched ? duration : 100;
							animate(imageView2, duration, matched);
							break;
						case R.id.relative_layout_3:

							if (isPlayingMode) {
								Utils.playFile(FileUtils.getFiftyLangFile(getActivity(),
										learningLanguageCode, ids[2]), getActivity(), new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion (MediaPlayer mp) {
									}
								});
							}

							matched = correctWordIndex == 2;

							if (matched) {
								relativeLayout3
										.setBackgroundResource(R.drawable.green_bordered_background_gray);
							} else {
								relativeLayout3
										.setBackgroundResource(R.drawable.red_bordered_background_gray);
							}

							duration = matched ? duration : 100;
							animate(imageView3, duration, matched);
							break;
						case R.id.relative_layout_4:

							if (isPlayingMode) {
								Utils.playFile(FileUtils.getFiftyLangFile(getActivity(),
										learningLanguageCode, ids[3]), getActivity(), new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion (MediaPlayer mp) {
									}
								});
							}

							matched = correctWordIndex == 3;

							if (matched) {
								relativeLayout4
										.setBackgroundResource(R.drawable.green_bordered_background_gray);
							} else {
								relativeLayout4
										.setBackgroundResource(R.drawable.red_bordered_background_gray);
							}

							duration = matched ? duration : 100;
							animate(imageView4, duration, matched);
							break;
						default:

							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			relativeLayout1.setOnClickListener(relativeLayoutListener);
			relativeLayout2.setOnClickListener(relativeLayoutListener);
			relativeLayout3.setOnClickListener(relativeLayoutListener);
			relativeLayout4.setOnClickListener(relativeLayoutListener);

			// Sound starts on, and nothing can be answered until the question sound has played
			// once.
			isPlayingMode = true;
			isListened = false;

			// Shows 1/10 at start, since currentIndex is still 0.
			showSerial();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public View					view2, view1;
	public ImageView			imageView1, imageView2, imageView3, imageView4;
	public Button				topPlayButton	= null;
	public RelativeLayout		relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4;
	/**
	 * The ten quiz letters chosen by loadData, in question order, indexed by currentIndex.
	 */
	public Vector<ListItem>		items			= new Vector<ListItem>();
	/**
	 * Side length in pixels of the square bitmaps in the choice cells; 100 until loadData reads
	 * imageView1's measured size.
	 */
	public int					ivWidth			= 100;
	/**
	 * Which cell, 0..3, holds the right answer; showWords places the images and sounds to match.
	 */
	public int					correctWordIndex;
	/**
	 * Three String[] pairs {image file, sound file} for the wrong choices of the current question.
	 */
	public List					incorrectData;
	/**
	 * The {image file, sound file} pair of items.get(currentIndex).
	 */
	public String				correctData[];

	public ViewAnimator			alphabetViewAnimator;
	public GridView				gridView;
	public ViewFlow				viewFlow;
	/**
	 * One AlphabetListItem per letter, shared by ViewFlowAdapter and GridAdapter so page and grid
	 * positions match.
	 */
	public Vector				viewFlowItems	= new Vector();
	public boolean				isAllPlaying;

	/**
	 * Index of the image variant shown on the current page: 0 shows imageFileName1, 1
	 * imageFileName2, 2 imageFileName3.
	 */
	public int					mode;
	/**
	 * Correct and wrong taps across the session; together they give the final score.
	 */
	public int					correctPressed;
	public int					inCorrectPressed;
	/**
	 * Position 0..9 of the current question in items.
	 */
	public int					currentIndex;
	public boolean				isListened, isPlayingMode, isBusy;

	/**
	 * Sound file for each cell, in the same order as the image tags, so ids[correctWordIndex] is
	 * always the question sound.
	 */
	public final String[]		ids				= new String[4];

	/**
	 * Needs correctData, incorrectData and correctWordIndex to be set first; resets the borders
	 * and fills the four cells.
	 */
	public final void showWords () {
		try {

			relativeLayout1
					.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);

			relativeLayout2
					.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);

			relativeLayout3
					.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);

			relativeLayout4
					.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);

			// Starts with the right answer in cell 0 and wrong answers 0, 1, 2 in cells 1, 2, 3;
			// the switch swaps the right answer with the wrong one it displaces. For
			// correctWordIndex 2, cell 0 gets wrong answer 1, cell 2 gets the right one, and cells
			// 1 and 3 keep wrong answers 0 and 2.
			imageView1.setTag(correctData[0]);

			imageView2.setTag(((String[]) incorrectData.get(0))[0]);

			imageView3.setTag(((String[]) incorrectData.get(1))[0]);

			imageView4.setTag(((String[]) incorrectData.get(2))[0]);

			ids[0] = correctData[1];
			ids[1] = ((String[]) incorrectData.get(0))[1];
			ids[2] = ((String[]) incorrectData.get(1))[1];
			ids[3] = ((String[]) incorrectData.get(2))[1];

			switch (correctWordIndex) {
			case 0:
				break;
			case 1:
				imageView1.setTag(((String[]) incorrectData.get(0))[0]);
				imageView2.setTag(correctData[0]);

				ids[0] = ((String[]) incorrectData.get(0))[1];
				ids[1] = correctData[1];
				break;
			case 2:
				imageView1.setTag(((String[]) incorrectData.get(1))[0]);
				imageView3.setTag(correctData[0]);

				ids[0] = ((String[]) incorrectData.get(1))[1];
				ids[2] = correctData[1];
				break;
			case 3:
				imageView1.setTag(((String[]) incorrectData.get(2))[0]);
				imageView4.setTag(correctData[0]);

				ids[0] = ((String[]) incorrectData.get(2))[1];
				ids[3] = correctData[1];
				break;
			default:

				break;
			}

			// Each cell's image is read from the file named in its tag and scaled to an ivWidth
			// square without filtering.
			imageView1.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(FileUtils
					.getFiftyLangFile(getActivity(), learningLanguageCode, (String) imageView1.getTag())
					.getAbsolutePath()), ivWidth, ivWidth, false));
			imageView2.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(FileUtils
					.getFiftyLangFile(getActivity(), learningLanguageCode, (String) imageView2.getTag())
					.getAbsolutePath()), ivWidth, ivWidth, false));
			imageView3.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(FileUtils
					.getFiftyLangFile(getActivity(), learningLanguageCode, (String) imageView3.getTag())
					.getAbsolutePath()), ivWidth, ivWidth, false));
			imageView4.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(FileUtils
					.getFiftyLangFile(getActivity(), learningLanguageCode, (String) imageView4.getTag())
					.getAbsolutePath()), ivWidth, ivWidth, false));

			// Opens the new question for taps, but only after its sound is heard again.
			isBusy = false;
			isListened = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the question sound; its completion sets isListened, which unlocks the choice cells.
	 */
	public final void playButtonClicked () {
		try {

			Utils.playFile(FileUtils.getFiftyLangFile(getActivity(),
					learningLanguageCode, ids[correctWordIndex]), getActivity(), new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion (MediaPlayer mp) {
					isListened = true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the tap, updates the counter, locks further taps, then runs a task that waits about
	 * one second and, after a correct answer, prepares the next question off the UI thread.
	 */
	public final void animate (final ImageView imageView, final int duration,
			final boolean isCorrect) {
		try {

			if (isCorrect) {
				correctPressed++;
			} else {
				inCorrectPressed++;
			}

			// Called before currentIndex advances, so it still shows the number of the question
			// just answered.
			showSerial();

			isBusy = true;

			new AsyncTask<String, Void, String>() {
				private boolean	hasMoreExercise;

				protected String doInBackground (String... params) {

					try {
						long startTime = System.currentTimeMillis();
						if (isCorrect) {
							// Index 9 is the tenth and last question; a correct answer there ends
							// the session.
							hasMoreExercise = currentIndex < 9;
							if (hasMoreExercise) {
								currentIndex++;
								// The letter number of the new question is kept so it is never
								// drawn as a wrong answer. Picks map random numbers into
								// 1..mCount: with mCount 24 and a random 0.5, (int)(12 + 1) gives
								// 13.
								String correctFileName = String.format(Locale.ENGLISH,
										"%s", items.get(currentIndex).index), tempStr;
								correctData = new String[] { items.get(currentIndex).imageFileName, items
										.get(currentIndex).soundFileName };

								List tempList = new ArrayList();

								while (tempList.size() < 3) {
									double d = Math.random() * (mCount);
									tempStr = Integer.toString((int) (d + 1));
									if (!tempStr.equals(correctFileName)
											&& !tempList.contains(tempStr)) {
										tempList.add(tempStr);
									}
								}

								List tempList2 = new ArrayList();

								for (int i = 0; i < tempList.size(); i++) {
									int position = Integer.parseInt((String) tempList.get(i));
									tempList2.add(new String[] {
											String.format(Locale.ENGLISH, "alphabet_%s%02da.png",
													learningLanguageCode, position),
											String.format(Locale.ENGLISH, "alphabet_%s%02d.mp3",
													learningLanguageCode, position), });
								}

								incorrectData = tempList2;
							}
						}

						// Pads the task to about one second: if preparing took 200 ms it sleeps
						// 800, so feedback stays visible before the next step.
						long time = 1000 - (System.currentTimeMillis() - startTime);
						if (time > 0) {
							Thread.sleep(time);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute (String result) {
					try {

						if (isCorrect) {
							if (!hasMoreExercise) {
								// Score uses integer division: 10 correct and 5 wrong give 1000 /
								// 15 = 66, shown as 66 / 100. The dialog's button closes this
								// controller.
								showAlertMessage(getActivity(),
										StringUtils.getStringSessionCompleted(), StringUtils.getStringYourScore(Integer
												.toString(correctPressed * 100
														/ (correctPressed + inCorrectPressed))
												+ " / 100"));
							} else {

								// With three wrong answers this is (int)(4 * random), a cell from
								// 0 to 3; showWords then clears isBusy.
								correctWordIndex = (int) ((incorrectData.size() + 1) * Math.random());

								showWords();
							}

						} else {
							// A wrong tap only unlocks again; the same question stays, and its red
							// border remains until the next showWords.
							isBusy = false;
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
	 * Selects the page, plays its sound, and after the sound waits pauseDuratio before moving on
	 * to the next page. Past the last page it clears the flag and returns to page 0.
	 */
	public void autoPlay (final int position) {
		try {
			if (position < viewFlowItems.size()) {

				viewFlow.setSelection(position);
				final AlphabetListItem item = (AlphabetListItem) viewFlowItems.get(position);

				Utils.playFile(FileUtils.getFiftyLangFile(getActivity(),
						learningLanguageCode, item.soundFileName), getActivity(), new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion (MediaPlayer mp) {

						try {
							viewFlow.postDelayed(new Runnable() {

								@Override
								public void run () {
									// Rechecked after the pause so stopping play-all during the
									// gap ends the chain.
									if (isAllPlaying) {
										autoPlay(position + 1);
									}
								}
							}, pauseDuratio);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			} else {
				isAllPlaying = false;
				viewFlow.setSelection(0);
				Utils.stopPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The work is posted to imageView1 so it runs after layout, when the cell's width and height
	 * are known.
	 */
	public final void loadData () {

		imageView1.post(new Runnable() {

			@Override
			public void run () {
				try {
					// Uses the smaller side so images fit the cell: 180x150 gives 150.
					ivWidth = Math.min(imageView1.getWidth(), imageView1.getHeight());

					currentIndex = 0;
					correctPressed = 0;
					inCorrectPressed = 0;

					items.clear();
					List tempList = new ArrayList();
					String tempStr;

					// Ten distinct letter numbers 1..mCount; they are kept as strings, so contains
					// compares by value.
					while (tempList.size() < 10) {
						double d = Math.random() * (mCount);
						tempStr = Integer.toString((int) (d + 1));
						if (!tempList.contains(tempStr)) {
							tempList.add(tempStr);
						}
					}

					for (int i = 0; i < tempList.size(); i++) {
						tempStr = (String) tempList.get(i);
						// The number string is kept as index, and file names are zero-padded to
						// two digits: letter 7 becomes 07a.png and 07.mp3.
						items.add(new ListItem(tempStr, String.format(Locale.ENGLISH, "alphabet_%s%02da.png",
								learningLanguageCode, Integer.parseInt(tempStr)), String
								.format(Locale.ENGLISH, "alphabet_%s%02d.mp3", learningLanguageCode, Integer
										.parseInt(tempStr))));
					}

					if (items.size() <= 0) {
						relativeLayout1.setEnabled(false);
						relativeLayout2.setEnabled(false);
						relativeLayout3.setEnabled(false);
						relativeLayout4.setEnabled(false);

						DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_word_found));

						return;
					}

					String correctFileName = String.format(Locale.ENGLISH, "%s", items
							.get(currentIndex).index);
					correctData = new String[] { items.get(currentIndex).imageFileName, items
							.get(currentIndex).soundFileName };

					// three distinct wrong answers, none equal to the correct one
					tempList = new ArrayList();

					while (tempList.size() < 3) {
						double d = Math.random() * (mCount);
						tempStr = Integer.toString((int) (d + 1));
						if (!tempStr.equals(correctFileName) && !tempList.contains(tempStr)) {
							tempList.add(tempStr);
						}
					}

					List tempList2 = new ArrayList();

					for (int i = 0; i < tempList.size(); i++) {
						int position = Integer.parseInt((String) tempList.get(i));
						tempList2.add(new String[] {
								String.format(Locale.ENGLISH, "alphabet_%s%02da.png", learningLanguageCode, position),
								String.format(Locale.ENGLISH, "alphabet_%s%02d.mp3", learningLanguageCode, position), });
					}

					incorrectData = tempList2;

					// (int)((3 + 1) * random) chooses cell 0..3 for the right answer.
					correctWordIndex = (int) ((incorrectData.size() + 1) * Math.random());

					showWords();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stops a running play-all, or starts one with sound forced on. If the animator shows child 1
	 * it flips first and waits 1000 ms so the 500 ms flip finishes; otherwise it waits 500 ms.
	 */
	public final void startStopPlayAll () {
		try {

			if (isAllPlaying) {
				isAllPlaying = false;
				viewFlow.setSelection(0);
				Utils.stopPlaying();
			} else {
				isAllPlaying = true;
				isPlayingMode = true;

				long delay;
				if (alphabetViewAnimator.getDisplayedChild() == 1) {
					toggleView();
					delay = 1000;
				} else {
					delay = 500;
				}
				// The delayed start checks the flag again, so a stop within the delay cancels it.
				viewFlow.postDelayed(new Runnable() {

					@Override
					public void run () {
						if (isAllPlaying) {
							autoPlay(0);
						}
					}
				}, delay);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		try {
			// Rereads the column count from resources so a value defined per orientation is
			// applied on rotation.
			gridView.setNumColumns(getResources().getInteger(R.integer.alphabet_grid_view_column));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * index holds the letter number as a string; the two file names are derived from it.
	 */
	public class ListItem {
		public String	index, imageFileName, soundFileName;

		public ListItem(String index, String imageFileName, String soundFileName) {
			super();
			this.index = index;
			this.imageFileName = imageFileName;
			this.soundFileName = soundFileName;
		}
	}

	/**
	 * Shows one thumbnail per letter; tapping a thumbnail selects that page and flips back to the
	 * page view.
	 */
	public class GridAdapter extends BaseAdapter {
		public LayoutInflater			mInflater;

		public Context					context;

		public GridAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount () {

			return viewFlowItems != null ? viewFlowItems.size() : 0;
		}

		public Object getItem (int position) {

			return viewFlowItems != null ? viewFlowItems.get(position) : null;
		}

		public long getItemId (int position) {

			return 0;
		}

		/**
		 * Reuses the holder from a recycled view; the first-variant image is decoded from file at
		 * full size on every bind.
		 */
		public View getView (final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_alphabet_gridview_content, null);
				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);

				convertView.setClickable(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AlphabetListItem item = (AlphabetListItem) getItem(position);

			holder.imageView
					.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context,
							learningLanguageCode, item.imageFileName1).getAbsolutePath()));

			// The listener is replaced on each bind so it captures this position and not the one
			// from the view's last use.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick (View v) {
					onGridItemClick(position);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView	imageView;
		}
	}

	public void onGridItemClick (int position) {
		try {

			viewFlow.setSelection(position);
			toggleView();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the page to its first variant, installs a 500 ms left-right flip between view1 and
	 * view2, then shows the other child.
	 */
	public final void toggleView () {
		try {

			if (mode != 0) {
				mode = 0;
				adap.notifyDataSetChanged();
			}

			Animation[] animations = AnimationFactory.flipAnimation(view1,
					view2, AnimationFactory.FlipDirection.LEFT_RIGHT, 500, null);
			alphabetViewAnimator.setOutAnimation(animations[0]);
			alphabetViewAnimator.setInAnimation(animations[1]);

			animations[1].setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart (Animation animation) {
				}

				@Override
				public void onAnimationRepeat (Animation animation) {
				}

				@Override
				public void onAnimationEnd (Animation animation) {

					try {

						// Cleared once the flip ends so later child changes happen without
						// animation.
						alphabetViewAnimator.setOutAnimation(null);
						alphabetViewAnimator.setInAnimation(null);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			if (alphabetViewAnimator.getDisplayedChild() == 0) {
				alphabetViewAnimator.setDisplayedChild(1);
			} else {
				alphabetViewAnimator.setDisplayedChild(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the three image variants of a letter (a, b, c files) and its sound file.
	 */
	public class AlphabetListItem {
		public String	imageFileName1, imageFileName2, imageFileName3, soundFileName;

		public AlphabetListItem(String imageFileName1, String imageFileName2, String imageFileName3, String soundFileName) {
			super();
			this.imageFileName1 = imageFileName1;
			this.imageFileName2 = imageFileName2;
			this.imageFileName3 = imageFileName3;
			this.soundFileName = soundFileName;
		}
	}

	/**
	 * One page per letter; a page's look depends on isAllPlaying and mPhonetics at bind time.
	 */
	public class ViewFlowAdapter extends BaseAdapter {
		public LayoutInflater			mInflater;

		public Context					context;

		public ViewFlowAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount () {

			return viewFlowItems != null ? viewFlowItems.size() : 0;
		}

		public Object getItem (int position) {

			// Returns null when the list is empty instead of indexing into it.
			return viewFlowItems != null && viewFlowItems.size() > 0 ? viewFlowItems.get(position)
					: null;
		}

		public long getItemId (int position) {

			return 0;
		}

		public View getView (final int position, View convertView, ViewGroup parent) {

			try {
				final ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.rd_alphabet_content, null);
					holder = new ViewHolder();

					holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
					holder.phoneticsView = (TextView) convertView.findViewById(R.id.tv_phonetics);
					holder.nextView = convertView.findViewById(R.id.button_next);
					holder.prevView = convertView.findViewById(R.id.button_prev);

					// The one-argument setTextSize uses sp, unlike the px sizes elsewhere:
					// textSize0 40 with factor 1 gives 28 sp. It is set only when a view is first
					// inflated.
					holder.phoneticsView.setTextSize(textSize0 * factor * 0.7f);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				AlphabetListItem item = (AlphabetListItem) getItem(position);

				// Pages are always bound with the first variant; onViewFlowItemClick changes the
				// image on the live view.
				holder.imageView
						.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context,
								learningLanguageCode, item.imageFileName1).getAbsolutePath()));

				// During play-all the arrows are hidden and image taps do nothing, so the sequence
				// runs without the learner's input.
				if (isAllPlaying) {
					holder.nextView.setVisibility(View.INVISIBLE);
					holder.prevView.setVisibility(View.INVISIBLE);

					holder.imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick (View v) {
						}
					});
				} else {
					holder.nextView.setVisibility(View.VISIBLE);
					holder.prevView.setVisibility(View.VISIBLE);

					holder.imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick (View v) {
							onViewFlowItemClick(v, position);
						}
					});

					holder.nextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick (View v) {
							moveNext(position);
						}
					});

					holder.prevView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick (View v) {
							movePrevious(position);
						}
					});
				}

				// Phonetics show only when the list has an entry for this position.
				if (mPhonetics.size() > position) {
					holder.phoneticsView.setText((CharSequence) mPhonetics.get(position));
					holder.phoneticsView.setVisibility(View.VISIBLE);
				} else {
					holder.phoneticsView.setVisibility(View.INVISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView	imageView;
			public TextView		phoneticsView;
			public View			nextView, prevView;
		}
	}

	/**
	 * Wraps around: from position 0 it goes to the last page.
	 */
	public final void movePrevious (int position) {

		int nextIndex = position - 1;
		try {
			if (nextIndex < 0) {
				nextIndex = adap.getCount() - 1;
			}

			viewFlow.setSelection(nextIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps around: from the last page it goes back to 0.
	 */
	public final void moveNext (int position) {
		int nextIndex = position + 1;
		try {
			if (nextIndex >= adap.getCount()) {
				nextIndex = 0;
			}

			viewFlow.setSelection(nextIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cycles the tapped page's image through its variants and plays the letter's sound when sound
	 * is on.
	 */
	public void onViewFlowItemClick (final View view, final int position) {
		try {

			AlphabetListItem item = null;

			if (viewFlowItems != null && viewFlowItems.size() > position) {
				item = (AlphabetListItem) viewFlowItems.get(position);
			}

			if (mNumberOfImages > 1) {
				// Advances mode modulo the variant count: with 3 images it runs 0, 1, 2, 0; with 2
				// it alternates 0 and 1.
				mode = (++mode) % mNumberOfImages;

				String imegeToShow = item.imageFileName1;

				switch (mode) {
				case 0:
					break;
				case 2:
					imegeToShow = item.imageFileName3;
					break;
				case 1:
					imegeToShow = item.imageFileName2;
					break;
				default:
					break;
				}

				((ImageView) view).setImageBitmap(BitmapFactory
						.decodeFile(
								FileUtils.getFiftyLangFile(
										getActivity(), learningLanguageCode, imegeToShow)
										.getAbsolutePath()));
			}

			if (isPlayingMode) {
				Utils.playFile(
						FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, item.soundFileName),
						getActivity(), new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion (MediaPlayer mp) {
								// While play-all is on, each finished sound moves to the next page
								// and repeats this handler there, stopping after the last page.
								if (isAllPlaying && position + 1 < viewFlowItems.size()) {
									moveNext(position);
									onViewFlowItemClick(view, position + 1);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onSharedPreferenceChanged (SharedPreferences sharedPreferences,
			String key) {
		try {

			// Only the font factor key is handled: the title and counter are resized, and the
			// pages are rebound.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				factor = getActivity().getOtherTextFontSizeFactor();

				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				tvSerial.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * factor);

				adap.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the question number out of 10, the session length loadData uses; index 0 reads 1/10.
	 */
	public final void showSerial () {
		tvSerial.setText(String.format(Locale.ENGLISH, "%d/%d", currentIndex + 1, 10));
	}

	/**
	 * Shows the session result; its button dismisses the dialog and finishes this controller.
	 */
	public void showAlertMessage (final Context context, final String title, final String message) {

		DialogUtils.showAlertMessage(context, title, message, new DialogUtils.OnDialogButtonClickListener() {

			@Override
			public void onClick (Dialog dialog) {

				dialog.dismiss();

				finish();
			}
		});
	}
}
