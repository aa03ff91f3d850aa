/*
 * Runs a timed vocabulary game: a word, shown as text, picture or both, drifts down the screen
 * along a sine-shaped path, and the player must tap the one of four topic boxes it belongs to; a
 * self-playing demo of the same game runs alongside it. loadData fetches four random topics and
 * five words for them off the main thread, for both the game and the demo. Each word then goes
 * through showWord, a fade-in of the four boxes on the first word, and flyingAnimation, followed
 * by either linearAnimation into the right box or explotionAnimation. After that, handleNext and
 * manageFile choose the next word, the next round or the score dialog. The demo takes the same
 * path through its own Example views and animations but answers by itself, and it shares
 * isAnswerGiven, currentWordIndex, animationIndex, the margin fields, newTopMargin, cycleHeight
 * and mediaPlayer with the game.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.ArrayList;
import java.util.List;

public class CatchTheWordViewController extends AbstractViewController {

	public final int FIRST_ROUND_ANIMATION_TIME = 15000; // in ms
	public final int LAST_ROUND_ANIMATION_TIME = 3000; // in ms
	/**
	 * Base text sizes taken from the activity; every text size set here is one of these multiplied
	 * by a font factor.
	 */
	public float textSize2, textSize4;
	public ViewAnimator mainViewAnimator;
	public TextView messageTitleTextView, messageBodyTextView, tvSuccessCount, tvFailoureCount,
	tvSuccessCountExample, tvFailoureCountExample;
	public Button settingsButton, exampleButton;
	public View cloud;
	public RelativeLayout.LayoutParams cloudLayoutParam;
	/**
	 * centerX and centerY are half the longer and half the shorter side of the tab content, and
	 * couldMarginTop is the cloud's fixed top margin.
	 */
	public int couldMarginTop, centerX, centerY;
	public Animation flyingAnimation, linearAnimation, cloudAnimation, explotionAnimation, animationFadeIn,
	flyingAnimationExample, linearAnimationExample, animationFadeInExample;
	public ImageView ivWord, ivWordExample;
	public View ivWordContainer, containers, layoutWord, containersExample, layoutWordExample, ivWordContainerExample;
	public RelativeLayout.LayoutParams slidingViewParams, explodingViewParams,slidingViewParamsExample;
	public TextView tvWord, tvContainer1, tvContainer2, tvContainer3, tvContainer4, tvContainerRef,
	tvWordExample, tvContainer1Example, tvContainer2Example, tvContainer3Example, tvContainer4Example, tvContainerExampleRef;
	
	public View container1, container2, container3, container4,
	container1Example, container2Example, container3Example, container4Example;
	/**
	 * round is zero-based. life starts at 10000 and drops by one per miss, so 10000 - life is the
	 * miss count. newTopMargin stays 0 until the first start measures the layout.
	 */
	public int round, successCount,lifeExample,successCountExample,life, newTopMargin = 0, cloudRange;
	/**
	 * Raw lists of String[] rows. In a topic row, element 0 is the code compared against words and
	 * element 1 is the label shown in a box. In a word row, element 0 is compared with a topic's
	 * element 0, element 1 is the displayed text and element 2 is the image file suffix.
	 */
	public List words, topiocs, imageIndexs,
	wordsExample, topiocsExample, imageIndexsExample;
	/**
	 * Game and demo share currentWordIndex and the margin fields. lastMargin* follow the flying
	 * word every frame; saved* and targetMarginLeft are the start and end points of the landing
	 * slide.
	 */
	public int currentWordIndex, cycleHeight, lastMarginTop, lastMarginLeft, savedMarginTop,
	savedMarginLeft, targetMarginLeft, imWidth;
	/**
	 * isAnswerGiven lets only one outcome count per word: the first tap, the demo's auto answer or
	 * the timeout at the end of the fall.
	 */
	public boolean isAnswerGiven, isSoundEnable, isDestroyed;
	public MediaPlayer mediaPlayer;
	/**
	 * One of these clips is picked at random per box fade-in, and one of the wrong clips per
	 * explosion, when sound is enabled.
	 */
	public int[] topicSoundIds = { R.raw.topic1, R.raw.topic2, R.raw.topic3, R.raw.topic4 };
	public int[] wrongSoundIds = { R.raw.wrong01, R.raw.wrong02, R.raw.wrong03, R.raw.wrong04, R.raw.wrong05,
			R.raw.wrong06, R.raw.wrong07, R.raw.wrong08, R.raw.wrong09, R.raw.wrong10, R.raw.wrong11, R.raw.wrong12,
			R.raw.wrong13, R.raw.wrong14, R.raw.wrong15, R.raw.wrong16, R.raw.wrong17, R.raw.wrong18, R.raw.wrong19,
			R.raw.wrong20, R.raw.wrong21, R.raw.wrong22, R.raw.wrong23, R.raw.wrong24 };
	/**
	 * slidingViewShowingOption 1 shows only the image and 2 only the text; any other value shows
	 * both. animationIndex counts how many boxes have finished fading in, from 0 to 4.
	 */
	public int slidingViewShowingOption, totalNumbeOfRound = 3, slidingImageDimen,animationIndex;
	public String languageCode;
	public View v;

	/**
	 * Wires up the views and sizes of the rd_catch_the_word layout, resets the counters, then
	 * reads the settings and starts the first data load; any exception ends setup and is shown as
	 * a long toast with its message.
	 */
	public CatchTheWordViewController(AbstractTabRootManager tabRootManager, Bundle viewControllerData) {
		super(tabRootManager, R.layout.rd_catch_the_word);
		imageIndexs = new ArrayList();
		imageIndexsExample = new ArrayList();
		try {
			getActivity().hideTabWidget();
			// The game hides the tab bar and locks landscape while it is open; onDestroy undoes
			// both.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			v = getView();
		
			textSize2 = getActivity().getTextSize2();
			textSize4 = getActivity().getTextSize4();
			slidingImageDimen = getActivity().getResources().getDimensionPixelSize(
					R.dimen.sliding_image_width_catch_the_word);
			// The word picture is drawn at 11/20 of the sliding image dimension, e.g. 200 px gives
			// 110 px square.
			imWidth = (slidingImageDimen * 11) / 20;

			float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();

			// game measurement
			centerX = Math.max(getActivity().getTabContentWidth() / 2, getActivity().getTabContentHeight() / 2);
			// Taking max and min makes centerX follow the longer side whichever dimension the tab
			// reports as larger, which suits the forced landscape.
			centerY = Math.min(getActivity().getTabContentWidth() / 2, getActivity().getTabContentHeight() / 2);

			mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
			messageTitleTextView = (TextView) v.findViewById(R.id.info_title_text_view);
			messageBodyTextView = (TextView) v.findViewById(R.id.message_text_view);
			
			tvSuccessCount = (TextView) v.findViewById(R.id.tv_success_count);
			tvFailoureCount = (TextView) v.findViewById(R.id.tv_failour_count);
			
			tvSuccessCountExample = (TextView) v.findViewById(R.id.tv_success_count_example);
			tvFailoureCountExample = (TextView) v.findViewById(R.id.tv_failour_count_example);
			
			settingsButton = (Button) v.findViewById(R.id.button_settings);
			exampleButton = (Button) v.findViewById(R.id.button_example);
			cloud = v.findViewById(R.id.cloud);
			cloudLayoutParam = (RelativeLayout.LayoutParams) cloud.getLayoutParams();

			// The cloud sits a quarter of centerY below the top.
			couldMarginTop = centerY / 4;

			// Horizontal travel left for the cloud: full width minus its width, e.g. centerX 640
			// gives 1280 - 480 = 800 px.
			cloudRange = centerX*2 - (centerX * 3) / 4;
			cloudLayoutParam.setMargins(0, couldMarginTop, 0, 0);

			cloudLayoutParam.width = (centerX * 3) / 4;
			// Keeps the cloud's 458:260 proportions, e.g. width 480 gives height 124800 / 458 =
			// 272 px in integer math.
			cloudLayoutParam.height = (cloudLayoutParam.width * 260) / 458;

			cloud.setLayoutParams(cloudLayoutParam);
			
			ivWord = (ImageView) v.findViewById(R.id.iv_word);
			ivWordContainer = v.findViewById(R.id.iv_word_container);
			ivWordExample = (ImageView) v.findViewById(R.id.iv_word_example);
			ivWordContainerExample = v.findViewById(R.id.iv_word_container_example);
			containers = v.findViewById(R.id.containers);
			layoutWord = v.findViewById(R.id.layout_word);
			containersExample = v.findViewById(R.id.containers_example);
			layoutWordExample = v.findViewById(R.id.layout_word_example);
			// These LayoutParams objects are changed in place by the animations every frame and
			// set back on their views, so each one is shared across all words.
			slidingViewParams = (RelativeLayout.LayoutParams) layoutWord.getLayoutParams();
			explodingViewParams = (RelativeLayout.LayoutParams) ivWord.getLayoutParams();
			
			slidingViewParamsExample = (RelativeLayout.LayoutParams) layoutWordExample.getLayoutParams();

			// sliding word
			tvWord = (TextView) v.findViewById(R.id.tv_word);
			tvContainer1 = (TextView) v.findViewById(R.id.tv_container_1);
			tvContainer2 = (TextView) v.findViewById(R.id.tv_container_2);
			tvContainer3 = (TextView) v.findViewById(R.id.tv_container_3);
			tvContainer4 = (TextView) v.findViewById(R.id.tv_container_4);
			tvContainerRef = (TextView) v.findViewById(R.id.tv_container_ref);
			
			tvWordExample = (TextView) v.findViewById(R.id.tv_word_example);
			tvContainer1Example = (TextView) v.findViewById(R.id.tv_container_1_example);
			tvContainer2Example = (TextView) v.findViewById(R.id.tv_container_2_example);
			tvContainer3Example = (TextView) v.findViewById(R.id.tv_container_3_example);
			tvContainer4Example = (TextView) v.findViewById(R.id.tv_container_4_example);
			tvContainerExampleRef= (TextView) v.findViewById(R.id.tv_container_ref_example);
			

			container1 = v.findViewById(R.id.container_1);
			container2 = v.findViewById(R.id.container_2);
			container3 = v.findViewById(R.id.container_3);
			container4 = v.findViewById(R.id.container_4);
			
			container1Example = v.findViewById(R.id.container_1_example);
			container2Example = v.findViewById(R.id.container_2_example);
			container3Example = v.findViewById(R.id.container_3_example);
			container4Example = v.findViewById(R.id.container_4_example);

			// Box indexes 0 to 3 match the order of topiocs, so containerClicked can compare the
			// tapped box's topic with the word's topic.
			container1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					containerClicked(0);
				}
			});
			container2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					containerClicked(1);
				}
			});
			container3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					containerClicked(2);
				}
			});
			container4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					containerClicked(3);
				}
			});

			v.findViewById(R.id.tv_start).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startGame();
				}
			});

			settingsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pushViewController(new CatchTheWordPreferencesViewController(getTabRootManager(),
							CatchTheWordViewController.this));
				}
			});

			exampleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startExample();
					
				}
			});
			
			messageTitleTextView.setText(getString(R.string.catch_the_word_instrunction_title));
			messageBodyTextView.setText(getString(R.string.catch_the_word_instrunction_text));

			messageTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);
			messageBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2* otherTextFontSizeFactor);
			tvSuccessCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);
			tvFailoureCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);
		
			tvSuccessCountExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);
			tvFailoureCountExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);
			
			settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);
			exampleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);
			// Both sets of animations must exist before loadData or showWord can run, because
			// those start them.
			initAnimations();
			initAnimationsExample();
			round = 0;
			successCount = 0;
			successCountExample=0;
			// The life counters start at 10000, and the displayed miss counts are taken against
			// that same number.
			life = 10000;
			
			lifeExample=10000;
			isDestroyed = false;
			tvSuccessCount.setText(Integer.toString(successCount));
			tvFailoureCount.setText(Integer.toString(10000 - life));
			
			tvSuccessCountExample.setText(Integer.toString(successCountExample));
			tvFailoureCountExample.setText(Integer.toString(10000 - lifeExample));

			
			// loadSettings runs before loadData because the background queries read the
			// languageCode that it sets.
			loadSettings();
			displayLife();
			displayLifeExample();
			loadData(true);
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Handles a tap on box index. Only the first answer for a word counts, and the correct box is
	 * always turned green, so a wrong tap still shows the right answer. A right tap slides the
	 * word into its box; a wrong one costs a life and blows the word up after a second.
	 */
	public final void containerClicked(int index) {
		try {
			if (!isAnswerGiven) {
				// The flag is set before clearAnimation, so the flying listener's end handler,
				// which checks it, does not also count a miss for this word.
				isAnswerGiven = true;
				layoutWord.clearAnimation();
				final TextView view;
				// Finds the box whose topic code equals the word's topic code and highlights it.
				// If no box matches, nothing turns green.
				if (((String[]) words.get(currentWordIndex))[0].equals(((String[]) topiocs.get(0))[0])) {
					container1.setBackgroundResource(R.drawable.green_background);
					view = tvContainer1;
					view.setTextColor(Color.BLACK);
				} else if (((String[]) words.get(currentWordIndex))[0].equals(((String[]) topiocs.get(1))[0])) {
					container2.setBackgroundResource(R.drawable.green_background);
					view = tvContainer2;
					view.setTextColor(Color.BLACK);
				} else if (((String[]) words.get(currentWordIndex))[0].equals(((String[]) topiocs.get(2))[0])) {
					container3.setBackgroundResource(R.drawable.green_background);
					view = tvContainer3;
					view.setTextColor(Color.BLACK);
				} else if (((String[]) words.get(currentWordIndex))[0].equals(((String[]) topiocs.get(3))[0])) {
					container4.setBackgroundResource(R.drawable.green_background);
					view = tvContainer4;
					view.setTextColor(Color.BLACK);
				}

				if (((String[]) words.get(currentWordIndex))[0].equals(((String[]) topiocs.get(index))[0])) {
					successCount++;
					tvSuccessCount.setText(Integer.toString(successCount));

					// The slide starts from the spot where the flight stopped, recorded each frame
					// in lastMarginTop and lastMarginLeft.
					savedMarginTop = lastMarginTop;
					savedMarginLeft = lastMarginLeft;
					// Centres the word over the tapped quarter of the strip, e.g. strip 800, word
					// 100, index 2 gives 400 + 100 - 50 = 450.
					targetMarginLeft = ((index * containers.getWidth()) / 4) + (containers.getWidth() / 8)
							- (layoutWord.getWidth() / 2);
					tvWord.setTextColor(Color.rgb(0, 153, 0));
					// The word pauses for half a second in green before sliding into its box.
					mainViewAnimator.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								layoutWord.startAnimation(linearAnimation);
							} catch (Exception e) {
								Log.i("DREG", Utils.getException(e));
							}
						}
					}, 500);

				} else {
					// A wrong tap costs one life and shows in the miss counter straight away.
					life--;
					displayLife();
					tvWord.setTextColor(Color.RED);
					ivWord.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								// With option 2 the picture is hidden during the flight. It is
								// shown here so the explosion is visible, and the word layout is
								// raised by slidingImageDimen as the picture appears.
								if (slidingViewShowingOption == 2) {
									ivWordContainer.setVisibility(View.VISIBLE);
									slidingViewParams.topMargin -= slidingImageDimen;
									layoutWord.setLayoutParams(slidingViewParams);
								}
								ivWord.startAnimation(explotionAnimation);
							} catch (Exception e) {
								Log.i("DREG", Utils.getException(e));
							}
						}
					}, 1000);

				}
			}
		} catch (Exception e) {
			Log.i("DREG", Utils.getException(e));
		}
	}

	// life starts at 10000, so the difference is the number of misses
	public final void displayLife() {
		tvFailoureCount.setText(Integer.toString(10000 - life));
	}

	public final void displayLifeExample() {
		tvFailoureCountExample.setText(Integer.toString(10000 - lifeExample));
	}

	/**
	 * Asks for a player name once the game ends. A non-empty name saves the score, closes this
	 * screen and moves to tab index 2. An empty name only shows a toast and leaves the dialog
	 * open. The second button closes the dialog and the screen without saving.
	 */
	public final void gameFinished() {
		try {
			DialogUtils.popForName(getActivity(), new DialogUtils.OnNameInputButtonClickListener() {
				@Override
				public void onClick(Dialog dialog, String name) {
					if (name != null && name.length() > 0) {
						dialog.dismiss();
						saveData(name);
						finish();
						getActivity().setCurrentTabIndex(2);
					} else {
						DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name),
								Toast.LENGTH_SHORT);
					}
				}
			}, new DialogUtils.OnNameInputButtonClickListener() {
				@Override
				public void onClick(Dialog dialog, String name) {
					dialog.dismiss();
					finish();
				}
			});
		} catch (Exception e) {
			Log.i("DREG", Utils.getException(e));
		}
	}

	/**
	 * Waits half a second, then lets manageFile decide what comes next; after a landing slide the
	 * total pause is one second, because the slide's end handler waits another 500 ms before
	 * calling this.
	 */
	public final void handleNext() {
		mainViewAnimator.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					manageFile();
				} catch (Exception e) {
					Log.i("DREG", Utils.getException(e));
				}
			}
		}, 500);
	}

	/**
	 * Same half-second hand-off for the demo, into manageFileExample.
	 */
	public final void handleNextExample() {
		mainViewAnimator.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					manageFileExample();
				} catch (Exception e) {
					Log.i("DREG", Utils.getException(e));
				}
			}
		}, 500);
	}

	/**
	 * Builds the game's animations. flyingAnimation moves the word down in a weave,
	 * linearAnimation slides it into a box, cloudAnimation drifts the cloud, explotionAnimation
	 * shows a miss, and animationFadeIn reveals the boxes one by one before the first flight of a
	 * round.
	 */
	public final void initAnimations() {
		flyingAnimation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				if (!isAnswerGiven) {
					// Drop grows linearly from 0 to newTopMargin minus the word's height, so at
					// the end the word's bottom touches the top of the box strip.
					int increaserValue = (int) ((newTopMargin - layoutWord.getHeight()) * interpolatedTime);
					// One full sine period every cycleHeight pixels of drop. Since cycleHeight is
					// half the drop, the word sways twice per fall, e.g. drop 400 and cycleHeight
					// 200 puts a 300 px drop at 100 / 200, half a turn.
					double radians = (6.2831853 * (increaserValue % cycleHeight)) / cycleHeight;
					slidingViewParams.topMargin = increaserValue;
					int horizontalRange = (containers.getWidth() - layoutWord.getWidth()) / 2;
					if (Utils.isSystemLanguageLTR()) {
						// horizontalRange is the centred margin, and the sway adds up to half of
						// it either way, e.g. strip 800 and word 100 give a margin from 175 to
						// 525. In right-to-left layouts the right margin is driven instead.
						slidingViewParams.leftMargin = horizontalRange + (int) ((horizontalRange / 2) * (Math.sin(radians)));
					} else {
						slidingViewParams.rightMargin = horizontalRange + (int) ((horizontalRange / 2) * (Math.sin(radians)));
					}
					layoutWord.setLayoutParams(slidingViewParams);
				}
				// Recorded even after an answer, so the landing slide always starts from the last
				// drawn position.
				lastMarginTop = slidingViewParams.topMargin;
				lastMarginLeft = Utils.isSystemLanguageLTR() ? slidingViewParams.leftMargin : slidingViewParams.rightMargin;
			}
		};
		flyingAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The fall ended with no answer: that counts as a miss, the right box is shown in
				// green, and the word explodes after one second, just like a wrong tap.
				if (!isAnswerGiven) {
					isAnswerGiven = true;
					life--;
					try {
						displayLife();
					} catch (Exception e) {
						e.printStackTrace();
					}
					layoutWord.clearAnimation();
					tvWord.setTextColor(Color.RED);

					final TextView view;
					if (((String[]) words.get(currentWordIndex))[0].equals(((String[]) topiocs.get(0))[0])) {
						container1.setBackgroundResource(R.drawable.green_background);
						view = tvContainer1;
						view.setTextColor(Color.BLACK);
					} else if (((String[]) words.get(currentWordIndex))[0].equals(((String[]) topiocs.get(1))[0])) {
						container2.setBackgroundResource(R.drawable.green_background);
						view = tvContainer2;
						view.setTextColor(Color.BLACK);
					} else if (((String[]) words.get(currentWordIndex))[0].equals(((String[]) topiocs.get(2))[0])) {
						container3.setBackgroundResource(R.drawable.green_background);
						view = tvContainer3;
						view.setTextColor(Color.BLACK);
					} else if (((String[]) words.get(currentWordIndex))[0].equals(((String[]) topiocs.get(3))[0])) {
						container4.setBackgroundResource(R.drawable.green_background);
						view = tvContainer4;
						view.setTextColor(Color.BLACK);
					}

					ivWord.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								// explode
								if (slidingViewShowingOption == 2) {
									ivWordContainer.setVisibility(View.VISIBLE);
									slidingViewParams.topMargin -= slidingImageDimen;
									layoutWord.setLayoutParams(slidingViewParams);
								}
								ivWord.startAnimation(explotionAnimation);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 1000);
				}
			}

		});

		linearAnimation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				if (Utils.isSystemLanguageLTR()) {
					// Straight-line move from the saved position to the target box, over the 200
					// ms duration set below.
					slidingViewParams.leftMargin = (int) (savedMarginLeft + ((targetMarginLeft - savedMarginLeft) * interpolatedTime));
				} else {
					slidingViewParams.rightMargin = (int) (savedMarginLeft + ((targetMarginLeft - savedMarginLeft) * interpolatedTime));
				}
				// Ends at the same bottom position the flight aims for, just above the boxes.
				slidingViewParams.topMargin = (int) (savedMarginTop + ((newTopMargin - layoutWord.getHeight() - savedMarginTop) * interpolatedTime));
				layoutWord.setLayoutParams(slidingViewParams);
			}
		};
		linearAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Half a second after landing, handleNext adds its own half second before the next
				// word.
				mainViewAnimator.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							handleNext();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);

			}
		});
		linearAnimation.setDuration(200);

		cloudAnimation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				// ratio goes from 1 to 2/3, so the cloud shrinks from 3/4 to 1/2 of centerX while
				// crossing the screen.
				float ratio = 1.0f - (interpolatedTime / 3.0f);

				int width = (int) (ratio * 3.0f * centerX / 4.0f);
				// cloudRange is updated each frame so the right edge meets the screen edge at the
				// end, e.g. centerX 640: at t = 1 the width is 320 and the left margin is 960.
				cloudRange = (centerX*2) - width;

				cloudLayoutParam.width = width;
				cloudLayoutParam.height = (cloudLayoutParam.width * 260) / 458;

				cloudLayoutParam.setMargins((int) (cloudRange * interpolatedTime), couldMarginTop, 0, 0);
				cloud.setLayoutParams(cloudLayoutParam);
			}
		};
		// The cloud sweeps across and back forever, 40 seconds each way, until loadData or
		// onDestroy cancels it.
		cloudAnimation.setRepeatMode(Animation.REVERSE);
		cloudAnimation.setRepeatCount(Animation.INFINITE);
		cloudAnimation.setDuration(40000);

		explotionAnimation = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				try {
					// Insets the picture equally on all four sides, from 0 up to half of
					// slidingImageDimen, so it shrinks toward its centre over 500 ms.
					explodingViewParams.leftMargin = explodingViewParams.rightMargin = explodingViewParams.topMargin = explodingViewParams.bottomMargin = (int) (interpolatedTime
							* slidingImageDimen / 2);
					ivWord.setLayoutParams(explodingViewParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		explotionAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				try {
					// The word picture is replaced by the explosion image; showWord loads the next
					// word's picture again.
					ivWord.setImageResource(R.drawable.explosion);
					explodingViewParams.leftMargin = explodingViewParams.rightMargin = explodingViewParams.topMargin = explodingViewParams.bottomMargin = 0;
					ivWord.setLayoutParams(explodingViewParams);
					tvWord.setVisibility(View.GONE);
					ivWordContainer.setVisibility(View.VISIBLE);
					// Any clip still playing is released first, so only one MediaPlayer exists at
					// a time; with sound off the method returns after that.
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					if (!isSoundEnable) {
						return;
					}
					try {
						mediaPlayer = MediaPlayer.create(getActivity(),
								wrongSoundIds[(int) (Math.random() * wrongSoundIds.length)]);
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					// Hides the word, undoes the insets for the next word, and passes control on;
					// the player is released after handleNext, which only posts work for later.
					ivWord.clearAnimation();
					layoutWord.clearAnimation();
					layoutWord.setVisibility(View.INVISIBLE);
					explodingViewParams.leftMargin = explodingViewParams.rightMargin = explodingViewParams.topMargin = explodingViewParams.bottomMargin = 0;
					ivWord.setLayoutParams(explodingViewParams);
					handleNext();
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		explotionAnimation.setDuration(500);

		// One fade-in animation object is reused for all four boxes in turn; its end handler uses
		// animationIndex to start the next box, or the flight after the fourth.
		animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				try {
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					if (!isSoundEnable) {
						return;
					}

					try {
						mediaPlayer = MediaPlayer.create(getActivity(),
								topicSoundIds[(int) (Math.random() * topicSoundIds.length)]);
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {

					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					// Each step waits half a second, then fades in the next box. After box 4,
					// animationIndex becomes 4, the word appears and its first flight starts.
					if (animationIndex == 0) {
						animationIndex = 1;
						container1.clearAnimation();
						mainViewAnimator.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									container2.startAnimation(animationFadeIn);
									container2.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					} else if (animationIndex == 1) {
						animationIndex = 2;
						container2.clearAnimation();
						mainViewAnimator.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									container3.startAnimation(animationFadeIn);
									container3.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					} else if (animationIndex == 2) {
						animationIndex = 3;
						container3.clearAnimation();
						mainViewAnimator.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									container4.startAnimation(animationFadeIn);
									container4.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					} else if (animationIndex == 3) {
						animationIndex = 4;
						container4.clearAnimation();
						layoutWord.setVisibility(View.VISIBLE);
						mainViewAnimator.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									layoutWord.startAnimation(flyingAnimation);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds the demo's flight, landing slide and box fade-in. They follow the game's versions but
	 * write to the Example views; there is no explosion or timeout, because the demo always
	 * answers correctly.
	 */
	public final void initAnimationsExample() {
		flyingAnimationExample = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				if (!isAnswerGiven) {
					int increaserValue = (int) ((newTopMargin - layoutWordExample.getHeight()) * interpolatedTime);
					double radians = (6.2831853 * (increaserValue % cycleHeight)) / cycleHeight;
					slidingViewParamsExample.topMargin = increaserValue;
					int horizontalRange = (containersExample.getWidth() - layoutWordExample.getWidth()) / 2;
					if (Utils.isSystemLanguageLTR()) {
						slidingViewParamsExample.leftMargin = horizontalRange + (int) ((horizontalRange / 2) * (Math.sin(radians)));
					} else {
						slidingViewParamsExample.rightMargin = horizontalRange + (int) ((horizontalRange / 2) * (Math.sin(radians)));
					}
					layoutWordExample.setLayoutParams(slidingViewParamsExample);
				}
				lastMarginTop = slidingViewParamsExample.topMargin;
				lastMarginLeft = Utils.isSystemLanguageLTR() ? slidingViewParamsExample.leftMargin : slidingViewParamsExample.rightMargin;
				
				
				// the demo answers by itself after a quarter of the flight
				if(interpolatedTime < 0.25){
					return ;
				}
				// From a quarter of the flight onward, the demo plays as if the right box had been
				// tapped. The flight is stopped here, so this block does not repeat.
				isAnswerGiven=true;
				layoutWordExample.clearAnimation();
				
				int clickIndex = 0;
				final TextView view;
				// clickIndex is the first topic whose code matches the word's, or 0 if none does.
				for (int i = 0; i < topiocsExample.size(); i++) {
					if (((String[]) wordsExample.get(currentWordIndex))[0].equals(((String[]) topiocsExample.get(i))[0])) {
						clickIndex = i;
						break;
					}
				}
				
					successCountExample++;
					tvSuccessCountExample.setText(Integer.toString(successCountExample));

					savedMarginTop = lastMarginTop;
					savedMarginLeft = lastMarginLeft;
					// Same centring over the chosen quarter as in containerClicked, but using the
					// demo's strip and word sizes.
					targetMarginLeft = ((clickIndex * containersExample.getWidth()) / 4) + (containersExample.getWidth() / 8)
							- (layoutWordExample.getWidth() / 2);
					tvWordExample.setTextColor(Color.rgb(0, 153, 0));
					
					
					// Turns the chosen box green and its label black, as in the game.
					if (clickIndex == 0) {
						container1Example.setBackgroundResource(R.drawable.green_background);
						view = tvContainer1Example;
						view.setTextColor(Color.BLACK);
					} else if (clickIndex == 1) {
						container2Example.setBackgroundResource(R.drawable.green_background);
						view = tvContainer2Example;
						view.setTextColor(Color.BLACK);
					} else if (clickIndex == 2) {
						container3Example.setBackgroundResource(R.drawable.green_background);
						view = tvContainer3Example;
						view.setTextColor(Color.BLACK);
					} else if (clickIndex == 3) {
						container4Example.setBackgroundResource(R.drawable.green_background);
						view = tvContainer4Example;
						view.setTextColor(Color.BLACK);
					}

					mainViewAnimator.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								layoutWordExample.startAnimation(linearAnimationExample);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);
			}
		};
		
	

		linearAnimationExample = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {
				if (Utils.isSystemLanguageLTR()) {
					slidingViewParamsExample.leftMargin = (int) (savedMarginLeft + ((targetMarginLeft - savedMarginLeft) * interpolatedTime));
				} else {
					slidingViewParamsExample.rightMargin = (int) (savedMarginLeft + ((targetMarginLeft - savedMarginLeft) * interpolatedTime));
				}
				slidingViewParamsExample.topMargin = (int) (savedMarginTop + ((newTopMargin - layoutWordExample.getHeight() - savedMarginTop) * interpolatedTime));
				layoutWordExample.setLayoutParams(slidingViewParamsExample);
			}
		};
		linearAnimationExample.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hands off to handleNextExample half a second after landing.
				mainViewAnimator.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							handleNextExample();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);

			}
		});
		linearAnimationExample.setDuration(200);
		
		// Loads its own copy of the fade-in, so the demo chain can have its own listener feeding
		// the Example boxes.
		animationFadeInExample = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
		animationFadeInExample.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				try {
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					if (!isSoundEnable) {
						return;
					}

					try {
						mediaPlayer = MediaPlayer.create(getActivity(),
								topicSoundIds[(int) (Math.random() * topicSoundIds.length)]);
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {

					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					if (animationIndex == 0) {
						animationIndex = 1;
						container1Example.clearAnimation();
						mainViewAnimator.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									container2Example.startAnimation(animationFadeInExample);
									container2Example.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					} else if (animationIndex == 1) {
						animationIndex = 2;
						container2Example.clearAnimation();
						mainViewAnimator.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									container3Example.startAnimation(animationFadeInExample);
									container3Example.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					} else if (animationIndex == 2) {
						animationIndex = 3;
						container3Example.clearAnimation();
						mainViewAnimator.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									container4Example.startAnimation(animationFadeInExample);
									container4Example.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					} else if (animationIndex == 3) {
						animationIndex = 4;
						container4Example.clearAnimation();
						layoutWordExample.setVisibility(View.VISIBLE);
						mainViewAnimator.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									layoutWordExample.startAnimation(flyingAnimationExample);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	/**
	 * Loads a fresh set of topics and words for both the game and the demo, then fills the box
	 * labels and shows child 1 with the round title. It does not show a word; play starts again
	 * through startGame. The isInitialized argument does not affect anything here.
	 */
	public final void loadData(final boolean isInitialized) {
		new AsyncTask<String, Void, String>() {
			@Override
			public void onPreExecute() {
				try {
					// Child 0 is shown and the cloud stopped while the queries run.
					mainViewAnimator.setDisplayedChild(0);
					cloud.clearAnimation();
					cloudAnimation.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public String doInBackground(String... args) {
				try {
					String topicCodes = null;

					// Asks for four random topics in the chosen language. Their codes are joined
					// with commas to select words, e.g. codes 12, 7, 30 and 4 give "12,7,30,4".
					topiocs = getActivity().getDatabaseAccessor().getRandomTopics(languageCode, 4);
					for (int i = 0, size = topiocs.size(); i < size; i++) {
						if (topicCodes == null) {
							topicCodes = ((String[]) topiocs.get(i))[0];
						} else {
							topicCodes += "," + ((String[]) topiocs.get(i))[0];
						}
					}
					// Requests five words from those topics; manageFile moves through them by
					// index.
					words = getActivity().getDatabaseAccessor().getRandomWords(topicCodes, languageCode, 5);

					imageIndexs.clear();
					// Draws four distinct values from 0 to 70. The loop always ends, because there
					// are 71 possible values to pick four from.
					while (imageIndexs.size() < 4) {
						int indexVal = (int) (Math.random() * 71);
						if (!imageIndexs.contains(indexVal)) {
							imageIndexs.add(indexVal);
						}
					}
					
					
					topicCodes = null;
					topiocsExample = getActivity().getDatabaseAccessor().getRandomTopics(languageCode, 4);
					for (int i = 0, size = topiocsExample.size(); i < size; i++) {
						if (topicCodes == null) {
							topicCodes = ((String[]) topiocsExample.get(i))[0];
						} else {
							topicCodes += "," + ((String[]) topiocsExample.get(i))[0];
						}
					}
					wordsExample = getActivity().getDatabaseAccessor().getRandomWords(topicCodes, languageCode, 5);

					imageIndexsExample.clear();
					while (imageIndexsExample.size() < 4) {
						int indexVal = (int) (Math.random() * 71);
						if (!imageIndexsExample.contains(indexVal)) {
							imageIndexsExample.add(indexVal);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			public void onPostExecute(String result) {
				try {
					// Expects four topics. If fewer come back, get throws, the error is printed,
					// and child 1 is never shown.
					tvContainer1.setText(((String[]) topiocs.get(0))[1]);
					tvContainer2.setText(((String[]) topiocs.get(1))[1]);
					tvContainer3.setText(((String[]) topiocs.get(2))[1]);
					tvContainer4.setText(((String[]) topiocs.get(3))[1]);
					tvContainerRef.setText(((String[]) topiocs.get(0))[1]);
					// Round 0 shows the instructions; later rounds show a one-based round number,
					// e.g. round 1 is shown as 2.
					if(round == 0){
					messageTitleTextView.setText(getString(R.string.catch_the_word_instrunction_title));
					messageTitleTextView.setVisibility(View.VISIBLE);
					messageBodyTextView.setVisibility(View.VISIBLE);
					}else{
						messageTitleTextView.setText(String.format(getString(R.string.round_number),round+1));
						messageTitleTextView.setVisibility(View.VISIBLE);
						messageBodyTextView.setVisibility(View.INVISIBLE);
					}
					// Boxes start hidden; the fade-in chain from showWord(0) reveals them one at a
					// time.
					container1.setVisibility(View.INVISIBLE);
					container2.setVisibility(View.INVISIBLE);
					container3.setVisibility(View.INVISIBLE);
					container4.setVisibility(View.INVISIBLE);
					
					tvContainer1Example.setText(((String[]) topiocsExample.get(0))[1]);
					tvContainer2Example.setText(((String[]) topiocsExample.get(1))[1]);
					tvContainer3Example.setText(((String[]) topiocsExample.get(2))[1]);
					tvContainer4Example.setText(((String[]) topiocsExample.get(3))[1]);
					tvContainerExampleRef.setText(((String[]) topiocsExample.get(0))[1]);
					
					container1Example.setVisibility(View.INVISIBLE);
					container2Example.setVisibility(View.INVISIBLE);
					container3Example.setVisibility(View.INVISIBLE);
					container4Example.setVisibility(View.INVISIBLE);

					mainViewAnimator.setDisplayedChild(1);
					cloud.startAnimation(cloudAnimation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Reads the game settings. The round count is clamped to 2 to 5 with a default of 3, e.g. a
	 * stored 7 becomes 5 and 1 becomes 2. The language option picks the learning or native
	 * language code and font factor, which are applied to the word and box text of both the game
	 * and the demo.
	 */
	public final void loadSettings() {
		try {
			totalNumbeOfRound = Math.min(
					Math.max(2, getSharedPreferences().getInt("KEY_CATCH_THE_WORD_NUMBER_OF_ROUNDS_KEY", 3)), 5);
			slidingViewShowingOption = getSharedPreferences().getInt("KEY_CATCH_THE_WORD_TOP_VIEW_OPTIONS", 0);
			isSoundEnable = getSharedPreferences().getBoolean("KEY_CATCH_THE_WORD_SOUND_OPTION", true);
			float fontSizeFactor;
			// Option 0, the default, plays in the learning language; any other value uses the
			// native language.
			if (getSharedPreferences().getInt("KEY_CATCH_THE_WORD_LANGUAGE_OPTIONS", 0) == 0) {
				fontSizeFactor = getActivity().getLearningLangFontSizeFactor();
				languageCode = Utils.getLearingLanguageCode();
			} else {
				fontSizeFactor = getActivity().getNativeLangFontSizeFactor();
				languageCode = Utils.getUserNativeLanguageCode();
			}

			Typeface contentFace = Utils.getTypeface(getActivity(), languageCode);
			tvWord.setTypeface(contentFace);
			tvContainer1.setTypeface(contentFace);
			tvContainer2.setTypeface(contentFace);
			tvContainer3.setTypeface(contentFace);
			tvContainer4.setTypeface(contentFace);
			tvContainerRef.setTypeface(contentFace);

			tvContainer1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
			tvContainer2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
			tvContainer3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
			tvContainer4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
			tvContainerRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
			tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontSizeFactor);

			tvWordExample.setTypeface(contentFace);
			tvContainer1Example.setTypeface(contentFace);
			tvContainer2Example.setTypeface(contentFace);
			tvContainer3Example.setTypeface(contentFace);
			tvContainer4Example.setTypeface(contentFace);
			tvContainerExampleRef.setTypeface(contentFace);

			tvContainer1Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
			tvContainer2Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
			tvContainer3Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
			tvContainer4Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
			tvContainerExampleRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
			tvWordExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontSizeFactor);

		} catch (Exception e) {
			Log.i("DREG", Utils.getException(e));
		}
	}

	/**
	 * After each word: moves on to the next word, else loads the next round, else ends the game.
	 * With 3 rounds of 5 words, the game ends after index 4 of round 2. A life count of zero also
	 * ends it.
	 */
	public final void manageFile() {
		if (life > 0) {
			if (currentWordIndex < words.size() - 1) {
				showWord(currentWordIndex + 1);
			} else if (round < totalNumbeOfRound - 1) {
				round++;
				loadData(false);
			} else {
				gameFinished();
			}
		} else {
			gameFinished();
		}
	}
	
	/**
	 * Plays the demo's words in order, then hides its boxes, resets its success counter and goes
	 * back to child 1.
	 */
	public final void manageFileExample() {
		
			if (currentWordIndex < wordsExample.size() - 1) {
				showWordExample(currentWordIndex + 1);
			} else  {
				container1Example.setVisibility(View.INVISIBLE);
				container2Example.setVisibility(View.INVISIBLE);
				container3Example.setVisibility(View.INVISIBLE);
				container4Example.setVisibility(View.INVISIBLE);
				successCountExample=0;
				tvSuccessCountExample.setText(Integer.toString(successCountExample));
				mainViewAnimator.setDisplayedChild(1);
			}
	}

	/**
	 * Undoes the constructor's screen changes and releases sound and the cloud animation before
	 * the base class cleans up.
	 */
	@Override
	public void onDestroy() {
		try {
			isDestroyed = true;
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			cloud.clearAnimation();
			cloudAnimation.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Only the learning-language font factor key is handled; it re-sizes the word and box text of
	 * the game and the demo.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if (Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {
				float fontSizeFactor = getActivity().getLearningLangFontSizeFactor();
				tvContainer1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
				tvContainer2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
				tvContainer3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
				tvContainer4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
				tvContainerRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
				tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontSizeFactor);
				
				tvContainer1Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
				tvContainer2Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
				tvContainer3Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
				tvContainer4Example.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
				tvContainerExampleRef.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * fontSizeFactor);
				tvWordExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontSizeFactor);
			}
		} catch (Exception e) {
			Log.i("DREG", Utils.getException(e));
		}
	}

	/**
	 * Starts a new game from round 0 with full life, re-reading settings and loading new data; the
	 * demo's counters are not touched.
	 */
	public void reset() {
		try {
			round = 0;
			successCount = 0;
			life = 10000;
			isDestroyed = false;
			tvSuccessCount.setText(Integer.toString(successCount));
			tvFailoureCount.setText(Integer.toString(10000 - life));
			loadSettings();
			displayLife();
			loadData(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves the score as a rounded percentage and stamps the score-change time. Each round is
	 * worth 5 word points, and life is weighted by half the number of rounds.
	 */
	public final void saveData(String playername) {
		try {
			// With 3 rounds, lifeFactor is 1.5. A game with 12 right and 3 misses gives (12 + 9997
			// × 1.5) × 100 / (15 + 15000), about 99.95, stored as "100 %".
			float lifeFactor = totalNumbeOfRound * 5 / 10.0f;
			float totalMarks = (totalNumbeOfRound * 5) + (10000.0f * lifeFactor);
			float marksTobtained = successCount + (life * lifeFactor);

			String score = Integer.toString(Math.round((marksTobtained * 100.0f) / totalMarks)) + " %";

			// The score is saved under the learning language code, whichever language the game was
			// played in.
			getActivity().getDatabaseAccessor().saveScore(playername, score, Utils.getLearingLanguageCode(), "0");
			Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());
		} catch (Exception e) {
			Log.i("DREG", Utils.getException(e));
		}
	}

	/**
	 * Prepares the word at index: resets it to the top centre, loads its text and picture, applies
	 * the display option, clears the previous highlight and sets the flight time. Index 0 starts
	 * the box fade-in chain; other indexes start the flight after half a second.
	 */
	public final void showWord(final int index) {
		try {
			slidingViewParams.topMargin = 0;
			if (Utils.isSystemLanguageLTR()) {
				slidingViewParams.leftMargin = (containers.getWidth() - layoutWord.getWidth()) / 2;
			} else {
				slidingViewParams.rightMargin = (containers.getWidth() - layoutWord.getWidth()) / 2;
			}
			currentWordIndex = index;
			tvWord.setTextColor(Color.BLACK);

			// The picture comes from the "VOCAB" file named "vocab_" plus the word's element 2,
			// scaled to an imWidth square.
			ivWord.setImageBitmap(ImageUtils.getResizeImage(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(
					getActivity(), "VOCAB", "vocab_" + ((String[]) words.get(currentWordIndex))[2])
					.getAbsolutePath()), imWidth, imWidth));

			tvWord.setText(((String[]) words.get(currentWordIndex))[1]);

			lastMarginTop = slidingViewParams.topMargin;
			lastMarginLeft = Utils.isSystemLanguageLTR() ? slidingViewParams.leftMargin : slidingViewParams.rightMargin;
			layoutWord.setVisibility(View.VISIBLE);
			if (slidingViewShowingOption == 1) {
				tvWord.setVisibility(View.GONE);
				ivWordContainer.setVisibility(View.VISIBLE);
			} else if (slidingViewShowingOption == 2) {
				tvWord.setVisibility(View.VISIBLE);
				ivWordContainer.setVisibility(View.GONE);
			} else {
				tvWord.setVisibility(View.VISIBLE);
				ivWordContainer.setVisibility(View.VISIBLE);
			}

			// Undoes the green background and black label that the last answer put on the correct
			// box.
			container1.setBackgroundColor(Color.TRANSPARENT);
			container2.setBackgroundColor(Color.TRANSPARENT);
			container3.setBackgroundColor(Color.TRANSPARENT);
			container4.setBackgroundColor(Color.TRANSPARENT);

			tvContainer1.setTextColor(Color.WHITE);
			tvContainer2.setTextColor(Color.WHITE);
			tvContainer3.setTextColor(Color.WHITE);
			tvContainer4.setTextColor(Color.WHITE);

			// Flights get faster each round, e.g. with 3 rounds: 15000, 15000 - 12000 / 3 = 11000,
			// then 7000 ms. Integer division is applied after multiplying by round.
			flyingAnimation.setDuration(FIRST_ROUND_ANIMATION_TIME - (round * (FIRST_ROUND_ANIMATION_TIME
					- LAST_ROUND_ANIMATION_TIME) / totalNumbeOfRound));
			// Cleared before any animation starts, so flyingAnimation moves the word and the
			// timeout can count.
			isAnswerGiven = false;
			// On the first word of a round, the word stays hidden until all four boxes have faded
			// in.
			if (index == 0) {
				animationIndex = 0;
				layoutWord.clearAnimation();
				layoutWord.setVisibility(View.INVISIBLE);
				container1.startAnimation(animationFadeIn);
				container1.setVisibility(View.VISIBLE);
			} else {
				mainViewAnimator.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							layoutWord.startAnimation(flyingAnimation);
						} catch (Exception e) {
							Log.i("DREG", Utils.getException(e));
						}
					}
				}, 500);
			}
		} catch (Exception e) {
			Log.i("DREG", Utils.getException(e));
		}
	}
	
	/**
	 * Demo version of showWord, using the Example views. The flight time comes from the game's
	 * round, and index 0 resets the shared animationIndex for the demo's fade-in chain.
	 */
	public final void showWordExample(final int index) {
		try {
			slidingViewParamsExample.topMargin = 0;
			if (Utils.isSystemLanguageLTR()) {
				slidingViewParamsExample.leftMargin = (containersExample.getWidth() - layoutWordExample.getWidth()) / 2;
			} else {
				slidingViewParamsExample.rightMargin = (containersExample.getWidth() - layoutWordExample.getWidth()) / 2;
			}
			currentWordIndex = index;
			tvWordExample.setTextColor(Color.BLACK);

			ivWordExample.setImageBitmap(ImageUtils.getResizeImage(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(
					getActivity(), "VOCAB", "vocab_" + ((String[]) wordsExample.get(currentWordIndex))[2])
					.getAbsolutePath()), imWidth, imWidth));

			tvWordExample.setText(((String[]) wordsExample.get(currentWordIndex))[1]);

			lastMarginTop = slidingViewParamsExample.topMargin;
			lastMarginLeft = Utils.isSystemLanguageLTR() ? slidingViewParamsExample.leftMargin : slidingViewParamsExample.rightMargin;
			layoutWordExample.setVisibility(View.VISIBLE);
			if (slidingViewShowingOption == 1) {
				tvWordExample.setVisibility(View.GONE);
				ivWordContainerExample.setVisibility(View.VISIBLE);
			} else if (slidingViewShowingOption == 2) {
				tvWordExample.setVisibility(View.VISIBLE);
				ivWordContainerExample.setVisibility(View.GONE);
			} else {
				tvWordExample.setVisibility(View.VISIBLE);
				ivWordContainerExample.setVisibility(View.VISIBLE);
			}

			container1Example.setBackgroundColor(Color.TRANSPARENT);
			container2Example.setBackgroundColor(Color.TRANSPARENT);
			container3Example.setBackgroundColor(Color.TRANSPARENT);
			container4Example.setBackgroundColor(Color.TRANSPARENT);

			tvContainer1Example.setTextColor(Color.WHITE);
			tvContainer2Example.setTextColor(Color.WHITE);
			tvContainer3Example.setTextColor(Color.WHITE);
			tvContainer4Example.setTextColor(Color.WHITE);

			flyingAnimationExample.setDuration(FIRST_ROUND_ANIMATION_TIME - (round * (FIRST_ROUND_ANIMATION_TIME
					- LAST_ROUND_ANIMATION_TIME) / totalNumbeOfRound));
			isAnswerGiven = false;
			if (index == 0) {
				animationIndex = 0;
				layoutWordExample.clearAnimation();
				layoutWordExample.setVisibility(View.INVISIBLE);
				container1Example.startAnimation(animationFadeInExample);
				container1Example.setVisibility(View.VISIBLE);
			} else {
				mainViewAnimator.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							layoutWordExample.startAnimation(flyingAnimationExample);
						} catch (Exception e) {
							Log.i("DREG", Utils.getException(e));
						}
					}
				}, 500);
			}
		} catch (Exception e) {
			Log.i("DREG", Utils.getException(e));
		}
	}
	
	
	/**
	 * Shows child 3 and plays the demo from its first word.
	 */
	public final void startExample(){
		try {
			mainViewAnimator.setDisplayedChild(3);
			// Before layout, getHeight returns 0, so the first start posts the measurement until
			// after the shown child is laid out. newTopMargin is then the height above the box
			// strip, and cycleHeight is half the word's drop.
			if (newTopMargin == 0) {
				containersExample.post(new Runnable() {
					@Override
					public void run() {
						newTopMargin = mainViewAnimator.getHeight() - containersExample.getHeight();
						cycleHeight = (newTopMargin - layoutWordExample.getHeight()) / 2;
						showWordExample(0);
					}
				});
			} else {
				showWordExample(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows child 2 and starts the round at word 0. The first start, from here or from the demo,
	 * measures newTopMargin and cycleHeight, and later starts reuse those values.
	 */
	public final void startGame() {
		try {
			mainViewAnimator.setDisplayedChild(2);
			if (newTopMargin == 0) {
				containers.post(new Runnable() {
					@Override
					public void run() {
						newTopMargin = mainViewAnimator.getHeight() - containers.getHeight();
						cycleHeight = (newTopMargin - layoutWord.getHeight()) / 2;
						showWord(0);
					}
				});
			} else {
				showWord(0);
			}
		} catch (Exception e) {
			Log.i("DREG", Utils.getException(e));
		}
	}

}
