/*
 * Runs a placement test of up to four levels, each made of seven exercise screens in one
 * ViewFlipper (children 0 to 6) followed by a result screen (child 7). The Continue listener reads
 * the displayed child to pick the next step. showP1 loads sentence rows and showP5 loads
 * vocabulary rows on background tasks, and each showP method builds its exercise from those shared
 * lists. All screens share isAnswered, correctCount and wrongCount, so only the first answer on a
 * screen is scored. A score of 80 percent after the seventh screen advances testCount through
 * onSuccess; otherwise showFinalResult suggests a starting lesson, which the Cancel button can
 * then save to shared preferences.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.AudioListener;
import com.miletor.ko.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Fulfils AudioListener through isPlaying, which reports the flag that playfile raises while a
 * step-1 sentence is playing.
 */
public class PlacementTestViewController extends AbstractViewController implements AudioListener {

	/**
	 * One flag per step index, read only by getSentenceIndex, which counts the true entries up to
	 * a given index.
	 */
	private static final boolean STEPS_SENTENCES[] 	= {true, false, true, false, true, true, false, true, false, true};

	/**
	 * Holds all sentence rows of the current level and is refilled by showP1's background task.
	 * showP2, showP3 and showP4 each read a window of three rows from it, starting at 3, 6 and 9
	 * when the list is long enough and at 0 otherwise.
	 */
	private List<ListItemS> itemsStepS 		= new ArrayList<ListItemS>();
	/**
	 * Rows of the step-1 list. Position 0 holds a copy of the question sentence, shown in the
	 * native language, and positions 1 to 3 hold the three shuffled candidates.
	 */
	private List<ListItemS> itemsStepS4	 	= new ArrayList<ListItemS>();
	/**
	 * Up to twelve vocabulary rows, loaded by showP5 for the current level.
	 */
	private List<ListItemV> itemsStepV 		= new ArrayList<ListItemV>();	
	/**
	 * The four vocabulary rows that the current picture, listening or spelling screen works on.
	 * showP5, showP6 and showP7 rebuild it from itemsStepV at offsets 0, 4 and 8.
	 */
	private List<ListItemV> itemsStepV1		= new ArrayList<ListItemV>();

	/**
	 * True for Arabic, Persian, Urdu and Hebrew targets; addButton uses it to mirror button
	 * margins.
	 */
	private boolean isTargetLanguageRightToLeft;

	private ImageView 			ivFlag1, ivFlag2, ivFlagV6, ivFlagV8;

	/**
	 * correctCount and wrongCount score only the current level and are reset by showP1.
	 * totalCorrectCount and totlaWrongCount accumulate over the whole test for the result screen.
	 * currentIndexV6 is the 0-based picture that matches the word shown in step 5.
	 */
	private int 				currentCursorPositionS9,  currentCursorPositionV8, correctCount, wrongCount, totalCorrectCount, totlaWrongCount, currentIndexV6;
	/**
	 * Indices into the target text that are blanked in steps 4 and 7, filled in array order. The
	 * matching cursor fields point at the next blank to fill.
	 */
	private int[] 				charReplacingPositionsS9, charReplacingPositionsV8;
	private View 				mainViewContainer, containerAllTopItems;
	private View 				mainView;

	private TextView 			tvStepsInst1, tvTopS7, tvBottomS7, tvTopS9, tvBottomS9, tvTransliterationS9, tvTopV6, tvCorrectAnswersUpdate, tvLevelUpdate, tvYouReachedLevelUpdate;
	private TextView 			tv1V7, tv2V7, tv3V7, tv4V7, tvTopS8, tvBottomV8;

	private TextView 			tvStepsCircle, titleTextView;
	private Button 				buttonFalse, buttonContinue, buttonCancelTestUpdate;
	private RelativeLayout		relativeLayoutS7, relativeLayoutS9, relativeLayoutV8, relativeLayout1S8, relativeLayout2S8;
	private RelativeLayout		rl1V6, rl2V6, rl3V6, rl4V6, rl1V7, rl2V7, rl3V7, rl4V7;
	private ViewFlipper 		viewFlipperSteps;
	private ImageView 			ivFlag1S7, ivFlag2S7, ivFlag1S8, ivFlag2S8, ivFlag1S9, ivFlag2S9;
	private Typeface 			targetTypeface, nativeTypeface;
	private ListView			lvStepsS4;
	private EfficientAdapterS4	adapStepsS4;
	private ImageView			ivTick1V6, ivTick2V6, ivTick3V6, ivTick4V6, ivTick1V7, ivTick2V7, ivTick3V7, ivTick4V7;
	private View				vSemi1V6, vSemi2V6, vSemi3V6, vSemi4V6, vSemi1V7, vSemi2V7, vSemi3V7, vSemi4V7;
	private ImageView 			iv1V6, iv2V6, iv3V6, iv4V6, iv1V7, iv2V7, iv3V7, iv4V7, ivV8;
	private ImageButton			ibPlayV7;
	/**
	 * Set by the play button in step 6. The picture tiles refuse answers until it is true.
	 */
	private boolean				isStepsV7Listened;

	/**
	 * Index 0 to 3 in itemsStepV1 of the word whose audio step 6 plays.
	 */
	private int 				stepsV7currentInedx;
	private View 				layoutStepCircle;
	/**
	 * Target-language rows of one random lesson. loadTextStringsS7 draws its distractor words from
	 * this pool.
	 */
	private List<String[]>		testDataS7;
	/**
	 * Adapter position of the correct row in step 1. It is always 1 to 3, because the question
	 * copy sits at position 0.
	 */
	private	int					stepsS4listIndex;
	/**
	 * isAnswered is cleared when each screen starts and set by the first tap that decides the
	 * answer. Later taps can still change colours but no longer change the score.
	 */
	private boolean 			isPlaying, isActionPerformend, isAnswered;
	private Bitmap 				bmFlag1, bmFlag2;
	private boolean				isAudioAvailable;
	private String				targetLanguageCode, nativeLanguageCode, targetSoundFileFormat;
	/**
	 * The words of the step-3 sentence in their correct order. currentIndexS8 is the index of the
	 * next word the learner must tap.
	 */
	private String[]			stringsS8;
	private int					currentIndexS8;
	/**
	 * Layout spacing in pixels used by addButtons and addButton, all derived in the constructor
	 * from the button padding dimensions.
	 */
	private float 				spaceHorizontalS7, stepsPaddingHori, stepsPaddingVer, spaceVerticalS7, buttonTextSizeS7, marginMiddelLayoutS7;
	/**
	 * Sentences kept unblanked so they can be restored once answered. correctStringS7 is the word
	 * removed in step 2, and modifiedTargetTextS7 is the sentence showing its blank.
	 */
	private String				originalTargetTextS7, correctStringS7, modifiedTargetTextS7, originalTargetTextS9, originalTargetTextV8;
	/**
	 * testCount is the 0-based level and scales the lesson, topic and audio numbers. imageDimen is
	 * the square size in pixels of the vocabulary pictures.
	 */
	private int					testCount, imageDimen;
	private String[]			buttonLabelsS7;
	private float 				textSize0, textSize1, textSize3, textSize4, textSize5;
	private ProgressBar			progressBar;

	/**
	 * Looks up and styles every view, builds the flag bitmaps and listeners, derives the spacing
	 * fields and then starts the first level with showP1. The spacing must be set before showP1
	 * because the exercises lay out their buttons with it. Any exception is shown in an alert
	 * rather than thrown, so a failure part-way leaves the later fields unset.
	 */
	public PlacementTestViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_placement_test);

		try {
			// Marks the activity as being in the test; onDestroy clears the mark.
			getActivity().setInPlacementTest(true);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			targetLanguageCode 	= Utils.getLearingLanguageCode();
			nativeLanguageCode 	= Utils.getUserNativeLanguageCode();
			
			// Sound file pattern for vocabulary audio. With target code "DE" it becomes
			// "DEvocab_%04d.mp3", so word number 37 formats to "DEvocab_0037.mp3".
			targetSoundFileFormat 	= targetLanguageCode + "vocab_%04d.mp3";
			
			isTargetLanguageRightToLeft = "AR".equals(targetLanguageCode) || "FA".equals(targetLanguageCode) ||  "UR".equals(targetLanguageCode) 
					|| "HE".equals(targetLanguageCode);

			// Vocabulary audio in steps 5 to 7 plays only when the target code is listed in
			// Constants.VOCABULARY_AUDIOS.
			isAudioAvailable 					= Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(targetLanguageCode);

			testCount						= 0;
			totalCorrectCount				= 0;
			totlaWrongCount					= 0;
			// Pictures are one and a half times the grid image width. For example, 100 px becomes
			// 150 px, with the integer division done after the multiply.
			imageDimen						= getActivity().getResources().getDimensionPixelSize(R.dimen.grid_image_width) * 3 / 2;	

			textSize0						= getActivity().getTextSize0();
			textSize1						= getActivity().getTextSize1();
			textSize3						= getActivity().getTextSize3();
			textSize4						= getActivity().getTextSize4();
			textSize5						= getActivity().getTextSize5();

			float otherFactor				= getActivity().getOtherTextFontSizeFactor();
			float learningFactor			= getActivity().getLearningLangFontSizeFactor();

			// The other-text factor is applied once here. onSharedPreferenceChanged multiplies
			// these fields again when the factor changes.
			textSize0						= textSize0 * (otherFactor);
			textSize1						= textSize1 * (otherFactor);
			textSize3						= textSize3 * (otherFactor);
			textSize4						= textSize4 * (otherFactor);
			textSize5						= textSize5 * (otherFactor);
			
			
			buttonTextSizeS7				= getActivity().getResources().getDimension(R.dimen.text_size_3);
			// Answer buttons use textSize3, already scaled by the other-text factor, times the
			// learning-language factor. For example, 20 px with factor 1.2 gives 24 px, and a
			// learning factor of 1.5 then gives 36 px.
			buttonTextSizeS7				= textSize3 * learningFactor;

			mainView						= findViewById(R.id.main_view);
			mainViewContainer				= findViewById(R.id.main_view_container);
			progressBar						= (ProgressBar) findViewById(R.id.progress_bar);
			ivFlag1							= (ImageView) findViewById(R.id.iv_flag_1);
			ivFlag2							= (ImageView) findViewById(R.id.iv_flag_2);
			
			// Layouts that hide the steps progress bar also hide the flags beside it. The same
			// resource flag makes enableContinueButton and disableContinueButton show and hide the
			// Continue button.
			if(!getResources().getBoolean(R.bool.show_steps_progressbar)) {
				
				progressBar.setVisibility(View.GONE);
				ivFlag1.setVisibility(View.GONE);
				ivFlag2.setVisibility(View.GONE);
				
			}
			
			viewFlipperSteps				= (ViewFlipper) findViewById(R.id.vf_steps);
			buttonContinue					= (Button) findViewById(R.id.button_continue);
			buttonCancelTestUpdate			= (Button) findViewById(R.id.button_cancel_test_update);
			buttonFalse						= (Button) findViewById(R.id.button_false);
			layoutStepCircle 				= findViewById(R.id.layout_step_circle);
			tvStepsCircle					= (TextView) findViewById(R.id.tv_step_circle);
			tvStepsInst1					= (TextView) findViewById(R.id.tv_setp_instruction_1);
			titleTextView					= (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(R.string.placement_test);

			tvCorrectAnswersUpdate			= (TextView) findViewById(R.id.tv_correct_answers_update);
			tvLevelUpdate					= (TextView) findViewById(R.id.tv_level_update);
			tvYouReachedLevelUpdate			= (TextView) findViewById(R.id.tv_you_reached_level_update);

			tvTopS7							= (TextView) findViewById(R.id.top_text_view_s7);
			tvBottomS7						= (TextView) findViewById(R.id.bottom_text_view_s7);
			relativeLayoutS7				= (RelativeLayout) findViewById(R.id.relative_layout_s7);
			ivFlag1S7						= (ImageView) findViewById(R.id.iv_flag_1_s7);
			ivFlag2S7						= (ImageView) findViewById(R.id.iv_flag_2_s7);

			if(!getResources().getBoolean(R.bool.show_steps_progressbar)) {
				
				// Without the progress bar, the flipper is stretched to the bottom of its parent.
				// The bottom bar is brought to the front so it draws over the flipper.
				RelativeLayout.LayoutParams parmas	= (RelativeLayout.LayoutParams) viewFlipperSteps.getLayoutParams();
				parmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				viewFlipperSteps.setLayoutParams(parmas);
				
				View bottomView = findViewById(R.id.bottom_layout);
				bottomView.bringToFront();
			}
			
			relativeLayout1S8					= (RelativeLayout) findViewById(R.id.relative_layout_1_s8);
			relativeLayout2S8					= (RelativeLayout) findViewById(R.id.relative_layout_2_s8);
			tvTopS8								= (TextView) findViewById(R.id.top_text_view_s8);
			ivFlag1S8							= (ImageView) findViewById(R.id.iv_flag_1_s8);
			ivFlag2S8							= (ImageView) findViewById(R.id.iv_flag_2_s8);

			tvBottomS9							= (TextView) findViewById(R.id.bottom_text_view_s9);
			tvTransliterationS9					= (TextView) findViewById(R.id.transliteration_text_view_s9);
			relativeLayoutS9					= (RelativeLayout) findViewById(R.id.relative_layout_s9);
			tvTopS9								= (TextView) findViewById(R.id.top_text_view_s9);
			ivFlag1S9							= (ImageView) findViewById(R.id.iv_flag_1_s9);
			ivFlag2S9							= (ImageView) findViewById(R.id.iv_flag_2_s9);


			tvBottomV8							= (TextView) findViewById(R.id.bottom_text_view_v8);
			ivFlagV8							= (ImageView) findViewById(R.id.iv_flag_v8);
			relativeLayoutV8					= (RelativeLayout) findViewById(R.id.relative_layout_v8);

			rl1V6								= (RelativeLayout) findViewById(R.id.relative_layout_1_v6);
			rl2V6								= (RelativeLayout) findViewById(R.id.relative_layout_2_v6);
			rl3V6								= (RelativeLayout) findViewById(R.id.relative_layout_3_v6);
			rl4V6								= (RelativeLayout) findViewById(R.id.relative_layout_4_v6);

			rl1V7								= (RelativeLayout) findViewById(R.id.relative_layout_1_v7);
			rl2V7								= (RelativeLayout) findViewById(R.id.relative_layout_2_v7);
			rl3V7								= (RelativeLayout) findViewById(R.id.relative_layout_3_v7);
			rl4V7								= (RelativeLayout) findViewById(R.id.relative_layout_4_v7);

			tv1V7								= (TextView) findViewById(R.id.text_view_1_v7);
			tv2V7								= (TextView) findViewById(R.id.text_view_2_v7);
			tv3V7								= (TextView) findViewById(R.id.text_view_3_v7);
			tv4V7								= (TextView) findViewById(R.id.text_view_4_v7);
			tvTopV6								= (TextView) findViewById(R.id.tv_top_text_v6);

			iv1V6								= (ImageView) findViewById(R.id.image_1_v6);
			iv2V6								= (ImageView) findViewById(R.id.image_2_v6);
			iv3V6								= (ImageView) findViewById(R.id.image_3_v6);
			iv4V6								= (ImageView) findViewById(R.id.image_4_v6);

			iv1V7								= (ImageView) findViewById(R.id.image_1_v7);
			iv2V7								= (ImageView) findViewById(R.id.image_2_v7);
			iv3V7								= (ImageView) findViewById(R.id.image_3_v7);
			iv4V7								= (ImageView) findViewById(R.id.image_4_v7);

			ivV8								= (ImageView) findViewById(R.id.image_v8);

			ivTick1V6							= (ImageView) findViewById(R.id.iv_tick_1_v6);
			ivTick2V6							= (ImageView) findViewById(R.id.iv_tick_2_v6);
			ivTick3V6							= (ImageView) findViewById(R.id.iv_tick_3_v6);
			ivTick4V6							= (ImageView) findViewById(R.id.iv_tick_4_v6);

			ivTick1V7							= (ImageView) findViewById(R.id.iv_tick_1_v7);
			ivTick2V7							= (ImageView) findViewById(R.id.iv_tick_2_v7);
			ivTick3V7							= (ImageView) findViewById(R.id.iv_tick_3_v7);
			ivTick4V7							= (ImageView) findViewById(R.id.iv_tick_4_v7);

			vSemi1V6							= (View) findViewById(R.id.iv_semi_1_v6);
			vSemi2V6							= (View) findViewById(R.id.iv_semi_2_v6);
			vSemi3V6							= (View) findViewById(R.id.iv_semi_3_v6);
			vSemi4V6							= (View) findViewById(R.id.iv_semi_4_v6);

			vSemi1V7							= (View) findViewById(R.id.iv_semi_1_v7);
			vSemi2V7							= (View) findViewById(R.id.iv_semi_2_v7);
			vSemi3V7							= (View) findViewById(R.id.iv_semi_3_v7);
			vSemi4V7							= (View) findViewById(R.id.iv_semi_4_v7);

			ivFlagV6							= (ImageView) findViewById(R.id.iv_flag_v6);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
			
			targetTypeface						= Utils.getTypeface(getActivity(), targetLanguageCode);

			nativeTypeface						= Utils.getTypeface(getActivity(), nativeLanguageCode);

			tvStepsInst1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4);

			tvTopS7.setTypeface(nativeTypeface);
			tvBottomS7.setTypeface(targetTypeface);

			tvTopS7.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
			tvBottomS7.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);

			tvTopS8.setTypeface(nativeTypeface);
			tvTopS8.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);

			
			tv1V7.setTypeface(nativeTypeface);
			tv2V7.setTypeface(nativeTypeface);
			tv3V7.setTypeface(nativeTypeface);
			tv4V7.setTypeface(nativeTypeface);
			tvTopV6.setTypeface(targetTypeface);
			
			tvTopV6.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
			tv1V7.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize0);
			tv2V7.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize0);
			tv3V7.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize0);
			tv4V7.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize0);
			
			tvBottomS9.setTypeface(targetTypeface);
			tvTopS9.setTypeface(nativeTypeface);

			tvTopS9.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
			tvBottomS9.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
			tvTransliterationS9.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize0);


			// Each screen sets progress to testCount times 7 plus its 0-based step number. For
			// example, the third screen of the second level (testCount 1) shows 9.
			progressBar.setMax(35);
			progressBar.setProgress(0);

			lvStepsS4							= (ListView) findViewById(R.id.lv_steps_s4);
			ibPlayV7							= (ImageButton) findViewById(R.id.ib_play_v7);

			// Flags are scaled to the height of text_size_1 with their aspect ratio kept. A 60 by
			// 40 source at a 30 px height becomes 45 by 30.
			int flagHeight	= getResources().getDimensionPixelSize(R.dimen.text_size_1);

			// Flag images come from raw resources named after the lower-case language code, found
			// through getResourceID.
			Bitmap sourceLangBit	= getBitmapFromResourceID(getResourceID(nativeLanguageCode.toLowerCase()));
			bmFlag1					= Bitmap.createScaledBitmap(sourceLangBit, (flagHeight * sourceLangBit.getWidth()) / sourceLangBit.getHeight(), flagHeight, false);
			Bitmap targetLangBit	= getBitmapFromResourceID(getResourceID(targetLanguageCode.toLowerCase()));	
			bmFlag2					= Bitmap.createScaledBitmap(targetLangBit, (flagHeight * targetLangBit.getWidth()) / targetLangBit.getHeight(), flagHeight, false);

			ivFlag1.setImageBitmap(bmFlag1);
			ivFlag2.setImageBitmap(bmFlag2);

			ivFlag1S7.setImageBitmap(bmFlag1);
			ivFlag2S7.setImageBitmap(bmFlag2);

			ivFlag1S8.setImageBitmap(bmFlag1);
			ivFlag2S8.setImageBitmap(bmFlag2);

			ivFlag1S9.setImageBitmap(bmFlag1);
			ivFlag2S9.setImageBitmap(bmFlag2);

			ivFlagV6.setImageBitmap(bmFlag2);
			ivFlagV8.setImageBitmap(bmFlag2);

			// Advances according to the flipper's current child. Children 0 to 5 stop any audio
			// and open the next screen, with Continue disabled until that screen is answered.
			// Child 6 scores the level, and child 7 either leaves the test or starts the next
			// level.
			buttonContinue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						if (viewFlipperSteps.getDisplayedChild() == 0) {
							
							disableContinueButton();
							Utils.stopPlaying();
							showP2();
							
						} else if (viewFlipperSteps.getDisplayedChild() == 1) {
							
							disableContinueButton();
							Utils.stopPlaying();
							showP3();
									
						}  else if (viewFlipperSteps.getDisplayedChild() == 2) {
							
							disableContinueButton();	
							Utils.stopPlaying();
							showP4();

						}  else if (viewFlipperSteps.getDisplayedChild() == 3) {
							
							disableContinueButton();
							Utils.stopPlaying();
							showP5();
									
						}  else if (viewFlipperSteps.getDisplayedChild() == 4) {
							
							disableContinueButton();
							Utils.stopPlaying();
							showP6();

						}  else if (viewFlipperSteps.getDisplayedChild() == 5) {
							
							disableContinueButton();
							Utils.stopPlaying();
							showP7();

						}  else if (viewFlipperSteps.getDisplayedChild() == 6) {
							
							// Integer percentage of first answers that were right. 6 of 7 gives 85
							// and passes, 5 of 7 gives 71 and fails, and 4 of 5 gives exactly 80
							// and passes.
							if (correctCount * 100 / (correctCount + wrongCount) >= 80) {

								onSuccess();
								
							} else {
								
								onFail();
								
							}

						} else if (viewFlipperSteps.getDisplayedChild() == 7) {
							
							// The label reads the menu string only after showFinalResult. On a
							// level-up screen this branch instead restores the step header hidden
							// by onSuccess and loads the next level, using the testCount that
							// onSuccess already incremented.
							if(getString(R.string.menu).equalsIgnoreCase(buttonContinue.getText().toString())) {
								
								back(3);
								
							} else {
							
								layoutStepCircle.setVisibility(View.VISIBLE);
								tvStepsCircle.setVisibility(View.VISIBLE);
								tvStepsInst1.setVisibility(View.VISIBLE);

								showP1();
							
							}
						}

					} catch (Exception e) {
						
							DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
					}
				}
			});			

			// The same button serves two phases, told apart by its label. Before the result it
			// ends the test; after showFinalResult relabels it, it saves the suggested starting
			// lesson.
			buttonCancelTestUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						if(getString(R.string.cancel_test).equalsIgnoreCase(buttonCancelTestUpdate.getText().toString())) {
							
							showFinalResult();
							
						} else {
							
							// Progress is stored in steps of ten lessons. testCount 2 stores 20,
							// and the step progress is reset to 0.
							int lessonProgress		= testCount * 10;
							
							getSharedPreferences().edit().putInt(Constants.KEY_LESSON_PROGRESS, lessonProgress).commit();
							getSharedPreferences().edit().putInt(Constants.KEY_STEPS_PROGRESS, 0).commit();

							int pastLessonProgess	= getSharedPreferences().getInt(Constants.KEY_LESSON_PROGRESS_MAX, 0);

							// The stored lesson maximum is raised only when the new value is
							// larger. If it was 30 and 20 is stored, the maximum stays 30 and this
							// block is skipped.
							if(lessonProgress >= pastLessonProgess) {

								if(lessonProgress > pastLessonProgess) {
									
									getSharedPreferences().edit().putInt(Constants.KEY_LESSON_PROGRESS_MAX, lessonProgress).commit();
									
								}

								int pastStepProgress	= getSharedPreferences().getInt(Constants.KEY_STEPS_PROGRESS_MAX, 0);

								// A negative stored steps maximum is reset to 0, but only on the
								// path where the new lesson progress reached the stored maximum.
								if(pastStepProgress < 0) {
									
									getSharedPreferences().edit().putInt(Constants.KEY_STEPS_PROGRESS_MAX, 0).commit();									
								}
							}

							// Pops three controllers, then opens the steps screen on the progress
							// just written.
							back(3);
							pushViewController(new StepsViewController(getTabRootManager()));
						}
											   
					} catch (Exception e) {	
						e.printStackTrace();
					}
				}
			});

			// Both buttons get the same square icon, sized 1.5 times text_size_2. For example, 20
			// px gives 30 px.
			int padding			= (int) (getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_2) * 1.5f);
			Bitmap bitmap	 	= BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_save_language);
			Bitmap bitmap1		= ImageUtils.getResizeImage(bitmap, padding, padding);
			buttonContinue.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap1), null, null, null);
			buttonCancelTestUpdate.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap1), null, null, null);

			// The horizontal gap equals button_padding_left. Button padding is three times that
			// gap horizontally and 3.2 times button_padding_top vertically, and rows sit half a
			// gap apart. So 10 px and 8 px give a gap of 10, paddings of 30 and 25.6, and a row
			// gap of 5.
			spaceHorizontalS7 		= getResources().getDimensionPixelSize(R.dimen.button_padding_left);
			stepsPaddingHori		= spaceHorizontalS7 * 3;
			stepsPaddingVer			= getResources().getDimensionPixelSize(R.dimen.button_padding_top) * 3.2f;
			spaceVerticalS7			= spaceHorizontalS7 * 0.5f;
			marginMiddelLayoutS7	= spaceHorizontalS7;

			showP1();
			
			containerAllTopItems	= findViewById(R.id.container_all_top_items);
			// Posted so it runs after layout, when the container reports a real width and height
			// for scaling the banner.
			containerAllTopItems.post(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						
						int resourceID = Utils.getBannerResourceID(targetLanguageCode);

						Bitmap bitmapreal	 	= BitmapFactory.decodeResource(getResources(), resourceID);
						int width				= containerAllTopItems.getWidth();
						int height				= containerAllTopItems.getHeight();

						boolean is7InchTab		= getResources().getBoolean(R.bool.is_sw600dp);
						boolean is10InchTab		= getResources().getBoolean(R.bool.is_sw720dp);
						
						// On 7- and 10-inch tablets the banner height follows its own aspect ratio
						// instead of the container's. A width of 1200 with a 600 by 200 banner
						// gives a height of 400.
						if(is7InchTab || is10InchTab) {
							
							height = width * bitmapreal.getHeight() / bitmapreal.getWidth();
						}

						Bitmap bitmap			= ImageUtils.getResizeImage(bitmapreal, width, height);
						Drawable background		= new BitmapDrawable(getResources(), bitmap);

						// setBackground exists only from API 16, so older devices use the
						// deprecated setBackgroundDrawable.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {			

							containerAllTopItems.setBackgroundDrawable(background);

						} else {

							containerAllTopItems.setBackground(background);
						}

					} catch (Exception e) {
						
						Log.i("DREG", Utils.getException(e));
						DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
					}
				}
			});

		} catch (Exception e) {
			
			Log.i("DREG", Utils.getException(e));
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
		}
	}

	/**
	 * Clears the in-test mark set by the constructor before the base class tears down. Any error
	 * is swallowed so that super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		
		try {
			
			getActivity().setInPlacementTest(false);
			
		} catch(Exception e) {
			
			e.printStackTrace();
			
		}
		
		super.onDestroy();
	}

	/**
	 * Decodes the bitmap for a resource id, returning null if decoding throws.
	 */
	private Bitmap getBitmapFromResourceID(int id) {

		Bitmap b = null;

		try {
			b = BitmapFactory.decodeResource(getActivity().getResources(), id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * Starts a level. onPreExecute resets the level's counters on the UI thread. doInBackground
	 * loads the sentence rows and the distractor pool from the database. onPostExecute builds the
	 * step-1 list and shows child 0. Errors in the background step are only printed, so the later
	 * steps use whatever the lists then hold.
	 */
	private void showP1() {

		try {

			new AsyncTask<String, String, String>() {

				DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {

					try {

						disableContinueButton();
						spinnerProgressDialog 	= DialogUtils.getProgressDialog(getActivity());
						spinnerProgressDialog.show();
						// The first screen of a level sits at testCount times 7, for example 14 at
						// testCount 2.
						progressBar.setProgress(testCount * 7);
						isAnswered		= false;
						correctCount	= 0;
						wrongCount		= 0;

					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {

					try {

						itemsStepS.clear();

						String nativeLangId 	= getActivity().getDatabaseAccessor().getLanguageId(nativeLanguageCode);
						String targetLangId 	= getActivity().getDatabaseAccessor().getLanguageId(targetLanguageCode);

						// Each level covers ten lessons; testCount 1 loads lessons 11 to 20.
						int start				= (testCount * 10) + 1;
						int end					= (testCount * 10) + 10;

						Vector<String[]> data	= getActivity().getDatabaseAccessor().getPlacementTestLessonData(nativeLangId, targetLangId, start,
								end, nativeLanguageCode, targetLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));

						int size = data.size();

						for(int i = 0; i < size; i++) {

							// Row columns used: 5 is the audio number, parsed into position; 4 is
							// the lesson data id; 1 is the target-language text; 0 is the native
							// text; and 2 is the transliteration. A non-numeric column 5 leaves
							// the loop through the catch.
							ListItemS si = new ListItemS(i, Integer.parseInt(data.get(i)[5]), data.get(i)[4], data.get(i)[1], data.get(i)[0], data.get(i)[2], false, false, false);
							itemsStepS.add(si);
						}

						itemsStepS4.clear();

						// The first three sentences become the step-1 candidates, so fewer than
						// three rows ends the task here through the catch.
						for(int i = 0; i < 3; i++) {

							ListItemS si = itemsStepS.get(i);
							itemsStepS4.add(new ListItemS(si.index, si.position, si.lessondataId, si.label1, si.label2, si.labelTr, false, false, false));
						}

						// Get the target language data of a random lesson of this test.
						testDataS7 = getActivity().getDatabaseAccessor().getTargetLanguageData(targetLangId, Integer.toString((testCount * 10) + 1 + (int) (Math.random() * 9)), 
								targetLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));

					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(String result) {

					try {

						spinnerProgressDialog.dismiss();

						disableContinueButton();
						Utils.stopPlaying();

						// The candidates are shuffled, one is picked as the answer, and a copy of
						// it is inserted at 0 as the question. That shifts every candidate down by
						// one: picking index 2 leaves the answer at position 3, hence the
						// increment.
						Collections.shuffle(itemsStepS4);

						stepsS4listIndex 	= (int) (Math.random() * 3);
						ListItemS li		= itemsStepS4.get(stepsS4listIndex);

						itemsStepS4.add(0, new ListItemS(li.index, li.position, li.lessondataId, li.label1, li.label2, li.labelTr, false, false, false));

						stepsS4listIndex++;

						adapStepsS4 = new EfficientAdapterS4(getActivity());
						lvStepsS4.setAdapter(adapStepsS4);

						tvStepsCircle.setText("1");
						tvStepsInst1.setText(getString(R.string.text_1_step_s4));
						// Child 0 is step 1, which matches the first branch of the Continue
						// listener.
						viewFlipperSteps.setDisplayedChild(0);
						
						showStepAlertMessage(1);

					} catch (Exception e) {

						DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					}
				}
			}.execute();

		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows the two hints for a step from 1 to 7, unless the learner has turned instructions off.
	 * An index outside that range passes null hints. The third argument tells the dialog whether
	 * this level is beyond the first (testCount != 0).
	 */
	public void showStepAlertMessage(int stepIndex) {
		
		try {
			
			// Hints show when the preference was never stored, because the default is true.
			if(getSharedPreferences().getBoolean(Constants.KEY_SHOW_STEPS_INSTRUCTION, true)) {
				
				String hint1	= null;
				String hint2	= null;
				
				switch (stepIndex) {
				
				case 1:
					
					hint1 = getString(R.string.text_1_step_s4);
					hint2 = getString(R.string.text_2_step_s4);
					
					break;
	
				case 2:
					
					hint1 = getString(R.string.text_1_step_s7);
					hint2 = getString(R.string.text_2_step_s7);
									
					break;
					
				case 3:
					
					hint1 = getString(R.string.text_1_step_s8);
					hint2 = getString(R.string.text_2_step_s8);
											
					break;
					
				case 4:
					
					hint1 = getString(R.string.text_1_step_s9);
					hint2 = getString(R.string.text_2_step_s9);
												
					break;
					
				case 5:
					
					hint1 = getString(R.string.text_1_step_v6);
					hint2 = getString(R.string.text_2_step_v6);
														
					break;
					
				case 6:
					
					hint1 = getString(R.string.text_1_step_v7);
					hint2 = getString(R.string.text_2_step_v7);
																
					break;
					
				case 7:
					
					hint1 = getString(R.string.text_1_step_v8);
					hint2 = getString(R.string.text_2_step_v8);
																
					break;
	
				default:
					break;
				}
				
				DialogUtils.showStepAlertMessage(getActivity(), stepIndex, testCount != 0, hint1, hint2, 
							getString(R.string.reactiveate_the_instruction), getSharedPreferences());	
				
			}
		  
		} catch(Exception e) {
			
			e.printStackTrace();
		}
		
	}

	/**
	 * Step 2, fill in the blank. From three sentences it keeps those with more than one target
	 * word and target text that differs from the native text, ignoring case. It blanks one word of
	 * a random one and offers that word among four buttons. It falls through to showP3 when no
	 * sentence qualifies or no usable word or distractors are found.
	 */
	private void showP2() {

		try {			

			progressBar.setProgress((testCount * 7) + 1);
			isAnswered = false;

			tvStepsCircle.setText("2");
			tvStepsInst1.setText(getString(R.string.text_1_step_s7));
			viewFlipperSteps.setDisplayedChild(1);

			List<ListItemS> testData2 = new ArrayList<ListItemS>();

			int offset = 0;

			// Uses rows 3 to 5 when at least six rows exist, and rows 0 to 2 otherwise.
			if (itemsStepS.size() >= 6) {

				offset = 3;
			}

			for (int i = 0; i < 3; i++) {

				ListItemS si = itemsStepS.get(i + offset);

				if (StringUtils.getSplittedStrings(si.label1, targetLanguageCode).length > 1 && !si.label1.equalsIgnoreCase(si.label2)) {
					
					testData2.add(si);
				}
			}

			if (testData2.size() <= 0) {
				
				showP3();
				return;
			}

			int randomValue 						= (int) (Math.random() * testData2.size());
			ListItemS li 							= testData2.get(randomValue);
			String[] originalTargetTextTemp 		= StringUtils.getSplittedStrings(li.label1, targetLanguageCode);

			tvTopS7.setText(StringUtils.getFormattedString(li.label2, nativeLanguageCode));

			originalTargetTextS7 					= StringUtils.getFormattedString(li.label1, targetLanguageCode);
			int count								= 0;

			// Makes up to six attempts. Each draws a word, blanks it in the raw target text and
			// tries to gather three distractors. The sixth failure raises count to 6 and moves on
			// to step 3.
			do {

				correctStringS7 						= chooseRandomWordS7(originalTargetTextTemp, targetLanguageCode, li.label2, li.label1);

				if(correctStringS7 == null) {
					
					// No correct word to replace with string array. Abort further process.
					showP3();
					return;
				}

				StringBuffer sb 						= new StringBuffer(li.label1);
				int index 								= sb.indexOf(correctStringS7);
				// The first occurrence of the word is replaced by three underscores. The shown
				// sentence is built from the raw label, while the restored one is the formatted
				// originalTargetTextS7.
				sb.replace(index, index + correctStringS7.length(), "___");
				List<String> buttonLabels 				= new ArrayList<String>();

				// Add correct strings.
				buttonLabels.add(correctStringS7);

				// Distractors must first match the word's length and the case of its first letter.
				// For example, "Haus" asks for other four-letter words that begin with a capital.
				boolean isLoaded 						= loadTextStringsS7(buttonLabels, 
						correctStringS7.length(), 4, Character.isUpperCase(correctStringS7.charAt(0)));

				if (isLoaded || ++count > 5) {

					if(isLoaded) {
					
						modifiedTargetTextS7 				= sb.toString();
						tvBottomS7.setText(modifiedTargetTextS7);
						// The correct word, at list index 0, swaps with a random slot.
						// randomButton 2 gives [distractor 2, distractor 1, correct, distractor
						// 3].
						int randomButton					= (int) (Math.random() * 4);
						buttonLabelsS7						= new String[4];
	
						switch (randomButton) {
	
						case 0:						
	
							buttonLabelsS7[0] = buttonLabels.get(0);
							buttonLabelsS7[1] = buttonLabels.get(1);
							buttonLabelsS7[2] = buttonLabels.get(2);
							buttonLabelsS7[3] = buttonLabels.get(3);
	
							break;
	
						case 1:							
	
							buttonLabelsS7[0] = buttonLabels.get(1);
							buttonLabelsS7[1] = buttonLabels.get(0);
							buttonLabelsS7[2] = buttonLabels.get(2);
							buttonLabelsS7[3] = buttonLabels.get(3);
	
							break;
	
						case 2:							
	
							buttonLabelsS7[0] = buttonLabels.get(2);
							buttonLabelsS7[1] = buttonLabels.get(1);
							buttonLabelsS7[2] = buttonLabels.get(0);
							buttonLabelsS7[3] = buttonLabels.get(3);
	
							break;
	
						case 3:							
	
							buttonLabelsS7[0] = buttonLabels.get(3);
							buttonLabelsS7[1] = buttonLabels.get(1);
							buttonLabelsS7[2] = buttonLabels.get(2);
							buttonLabelsS7[3] = buttonLabels.get(0);
	
							break;
	
						default:
	
							break;
						}
	
						setButtonsS7(buttonLabelsS7);
						showStepAlertMessage(2);
						
					} else {
						
						showP3();
						return;
					}
					break;
				}
			} while (true);

		} catch (Exception e) {
			DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
		}
	}	

	/**
	 * Step 3, word order. It picks a random multi-word sentence from three rows and shows its
	 * native text. The target words are offered as shuffled buttons, to be tapped in the original
	 * order kept in stringsS8. It skips to showP4 when no row has more than one word.
	 */
	private void showP3() {

		try {

			progressBar.setProgress((testCount * 7) + 2);
			isAnswered = false;

			tvStepsCircle.setText("3");
			tvStepsInst1.setText(getString(R.string.text_1_step_s8));
			viewFlipperSteps.setDisplayedChild(2);

			currentIndexS8 = 0;
			List<ListItemS> testData2 = new ArrayList<ListItemS>();

			int offset = 0;

			// Uses rows 6 to 8 when at least nine rows exist, and rows 0 to 2 otherwise.
			if (itemsStepS.size() >= 9) {

				offset = 6;
			}

			for (int i = 0; i < 3; i++) {

				ListItemS si = itemsStepS.get(i + offset);

				if (StringUtils.getSplittedStrings(si.label1, targetLanguageCode).length > 1) {
					
					testData2.add(si);
				}
			}

			if (testData2.size() <= 0) {
				
				showP4();
				return;
			}

			int randomValue 						= (int) (Math.random() * testData2.size());
			ListItemS li 							= testData2.get(randomValue);
			stringsS8								= StringUtils.getSplittedStrings(li.label1, targetLanguageCode);

			tvTopS8.setText(StringUtils.getFormattedString(li.label2, nativeLanguageCode));
			
			// The copy keeps stringsS8 in order. Arrays.asList is a view over words1, so the
			// shuffle reorders only the copy.
			String[] words1 = new String[stringsS8.length];
			for(int i = 0; i < stringsS8.length; i++) {
				
				words1[i] = stringsS8[i]; 
			}
			
			List<String> wordsList = Arrays.asList(words1);
			Collections.shuffle(wordsList);
			
			int size = wordsList.size();
			String[] jummbledWords = new String[size];
			
			for(int i = 0; i < size; i++) {
				
				jummbledWords[i]	= wordsList.get(i);			
			}
			
			setButtonsS8(jummbledWords);
			showStepAlertMessage(3);

		} catch (Exception e) {
			DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Step 4, missing letters. It picks a random row whose target text is longer than five
	 * characters and blanks the positions returned by Utils.getWrittenTestPostions. The removed
	 * letters are offered as buttons, to be tapped in position order. It skips to showP5 when no
	 * row qualifies.
	 */
	private void showP4() {

		try {

			progressBar.setProgress((testCount * 7) + 3); 
			isAnswered = false;

			tvStepsCircle.setText("4");
			tvStepsInst1.setText(getString(R.string.text_1_step_s9));
			viewFlipperSteps.setDisplayedChild(3);

			List<ListItemS> testData2 = new ArrayList<ListItemS>();

			int offset = 0;

			// Uses rows 9 to 11 when at least twelve rows exist, and rows 0 to 2 otherwise.
			if (itemsStepS.size() >= 12) {

				offset = 9;
			}

			for (int i = 0; i < 3; i++) {

				ListItemS si = itemsStepS.get(i + offset);

				if (si.label1.length() > 5) {
					
					testData2.add(si);
				}
			}

			if (testData2.size() <= 0) {
				
				showP5();
				return;
			}

			int randomValue = (int) (Math.random() * testData2.size());
			ListItemS li 	= testData2.get(randomValue);

			tvTopS9.setText(StringUtils.getFormattedString(li.label2, nativeLanguageCode));

			originalTargetTextS9 								= StringUtils.getFormattedString(li.label1, targetLanguageCode);

			currentCursorPositionS9 							= 0;
			charReplacingPositionsS9 							= Utils.getWrittenTestPostions(originalTargetTextS9, 3, 7);
			StringBuilder sb									= new StringBuilder(originalTargetTextS9);

			List<String> tempButtonsList 						= new ArrayList<String>();

			for(int i = 0; i < charReplacingPositionsS9.length; i++) {

				char c = sb.charAt(charReplacingPositionsS9[i]);
				String temp 	= Character.toString(c);
				tempButtonsList.add(temp);
			}

			// Sorting hides the order in which the letters are needed. Repeated letters stay as
			// separate buttons.
			Collections.sort(tempButtonsList);
			int size										= tempButtonsList.size();
			String[] replacingCharacters 					= new String[size];

			for(int i = 0; i < size; i++) {

				replacingCharacters[i]	= tempButtonsList.get(i);
			}

			setButtonsS9(replacingCharacters);

			tvBottomS9.setText(getSpinnableS9(originalTargetTextS9, currentCursorPositionS9, charReplacingPositionsS9));

			// A transliteration is laid out but hidden until the word is complete; INVISIBLE keeps
			// its space. Without one, the view is removed with GONE.
			if(li.labelTr != null && li.labelTr.length() > 0) {

				tvTransliterationS9.setVisibility(View.INVISIBLE);
				tvTransliterationS9.setText(li.labelTr);

			} else {

				tvTransliterationS9.setVisibility(View.GONE);
			}

			showStepAlertMessage(4);

		} catch (Exception e) {
			DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Builds the display for steps 4 and 7. Every blank from position onward becomes "_", earlier
	 * blanks show their letters again, and the blank at position gets the red style. For "garden"
	 * with indices [1, 4], position 0 gives "g_rd_n" and position 1 gives "gard_n". Each swap
	 * replaces one character with one, so the indices stay valid. The method returns null on
	 * error.
	 */
	private Spannable getSpinnableS9(String word, int position, int[] indices) {

		Spannable characterSpannable = null;

		try {

			StringBuilder sb				= new StringBuilder(word);

			for(int i = position, l = indices.length; i < l; i++) {

				sb.replace(indices[i], indices[i] + 1, "_");
			}

			characterSpannable 				= new SpannableString(sb.toString());
			int colorRedStyle 				= R.style.written_test_red;
			// Only the blank at position is styled, which marks the letter the learner must supply
			// next.
			characterSpannable.setSpan (new TextAppearanceSpan (getActivity(), colorRedStyle), indices[position], indices[position] + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} catch (Exception e) {
			DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
		}

		return characterSpannable;
	}

	/**
	 * Draws random words until one occurs in the target label and not in the native label. It
	 * returns that word, or null after eleven misses. For right-to-left targets index 0 is never
	 * drawn. The callers pass at least two words.
	 */
	private String chooseRandomWordS7(String[] words, String targetLanguageCode, String nativeLabel, String targetLabel) {

		String s 					= null;
		int count					= 0;
		boolean isRightToLeft 		= "AR".equals(targetLanguageCode) || "FA".equals(targetLanguageCode) ||  "UR".equals(targetLanguageCode) ||
				"HE".equals(targetLanguageCode);

		try {

			if(!isRightToLeft) {

				do {

					// Left-to-right targets draw from every index: (int)(Math.random() * length)
					// runs from 0 to length - 1.
					int randomValue 	= (int) (Math.random() * words.length);

					s 					= words[randomValue];

					if(nativeLabel.indexOf(s) == -1 && targetLabel.indexOf(s) != -1) {

						break;

					} else if (++count > 10) {

						return null;
					}

				} while(true);

			} else {

				do {

					// Right-to-left targets draw from 1 to length - 1.
					int randomValue 	= 1 + (int) (Math.random() * (words.length - 1));
					s 					= words[randomValue];

					if(nativeLabel.indexOf(s) == -1 && targetLabel.indexOf(s) != -1) {

						break;

					} else if (++count > 10) {

						return null;
					}

				} while(true);
			}

		} catch (Exception e) {
			
			Log.i("DREG", Utils.getException(e));
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
		}

		return s;
	}	

	/**
	 * Adds words from random rows of testDataS7 until textStrings holds size entries, skipping any
	 * already present, including the correct word. The rules loosen with the round counter: rounds
	 * 0 to 20 need equal length and the same first-letter case, rounds 21 to 40 need equal length
	 * only, and later rounds accept any word. Returns true when the list is full at the start of a
	 * round, and false past round 60 or on an exception.
	 */
	private boolean loadTextStringsS7(List<String> textStrings, int length, int size, boolean isUpperCase) {

		int count		= 0;

		try {

			do {

				if(textStrings.size() >= size) {

					break;
				}

				int randomValue 		= (int) (Math.random() * testDataS7.size());
				String[] datas			= testDataS7.get(randomValue);

				for(int i = 0; i < datas.length; i++) {

					// Each drawn row is scanned word by word, so one row can supply several
					// distractors in a single round.
					if(textStrings.size() < size && !textStrings.contains(datas[i])) {

						if(count > 40) {

							textStrings.add(datas[i]);

						} else if (count > 20 && datas[i].length() == length) {

							textStrings.add(datas[i]);

						} else if(datas[i].length() == length && Character.isUpperCase(datas[i].charAt(0)) == isUpperCase) {

							textStrings.add(datas[i]);
						}						
					}
				}

				// The round counter advances once per drawn row, not once per word.
				if(++count > 60) {

					return false;
				}

			} while (true);

		} catch (Exception e) {
			
			Log.i("DREG", Utils.getException(e));
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));			

			return false;
		}

		return true;
	}	

	/**
	 * Replaces the step-2 buttons. Tapping the correct word restores the full sentence, turns the
	 * button green and enables Continue; a wrong tap turns the button red. Only the first tap
	 * affects the score.
	 */
	private void setButtonsS7(final String[] texts) {

		try {

			relativeLayoutS7.removeAllViews();
			List<Button> buttons = new ArrayList<Button>();

			for (int i = 0; i < texts.length; i++) {

				Button button = new Button(getActivity());
				button.setTypeface(targetTypeface);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSizeS7);
				button.setBackgroundResource(R.drawable.steps_button_fill_in_the_blank_bg);
				button.setTextColor(Color.BLACK);
				button.setDrawingCacheEnabled(true);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							Button b	= (Button) v;
							String s = ((Button)v).getText().toString();

							// Compared case-sensitively, unlike the word and letter checks in
							// steps 3, 4 and 7.
							if (correctStringS7.equals(s)) {

								if (!isAnswered) {

									isAnswered = true;
									correctCount++;
									totalCorrectCount++;
								}

								tvBottomS7.setText(originalTargetTextS7);
								b.setTextColor(0xFF009966);

								if(!buttonContinue.isEnabled()) {

									enableContinueButton();
								}

							} else {

								if (!isAnswered) {

									isAnswered = true;
									wrongCount++;
									totlaWrongCount++;
								}

								b.setTextColor(0xFFFC2F2F);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				button.setText(texts[i]);
				buttons.add(button);
			}

			addButtons(buttons, relativeLayoutS7);			

		} catch (Exception e) {
			
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));			
		}
	}

	/**
	 * Lays the buttons out in centred, wrapping rows, posted so the layout already has its width.
	 * Each width is the text (at least "oo") plus stepsPaddingHori. A button joins the current row
	 * while it fits with a gap; otherwise the row is closed and centred, and a new row starts
	 * lower. For example, with width 300, button widths 100, 120 and 90, and gap 10, the first row
	 * totals 230 including a trailing gap. Its buttons get margins 45 and 155, and the last button
	 * sits alone at 115.
	 */
	private void addButtons(final List<Button> listButton, final RelativeLayout relativeLayout) {

		try {

			relativeLayout.removeAllViews();

			relativeLayout.post(new Runnable() {

				@Override
				public void run() {

					try {

						ViewParent parent						= relativeLayout.getParent();
						float parentWidth						= relativeLayout.getWidth() - (marginMiddelLayoutS7 * 2);

						// Inside a ScrollView the usable width is the scroll view's width less its
						// padding and both side margins.
						if(parent instanceof ScrollView) {		

							ScrollView parentLayout				= (ScrollView) parent;
							parentWidth							= parentLayout.getWidth() - 
							parentLayout.getPaddingLeft() - parentLayout.getPaddingRight() - (marginMiddelLayoutS7 * 2);
						}

						float viewTextViewMaxHeight					= stepsPaddingVer;
						float buttonWidth;
						float totalViewHorizontal					= 0;
						float topMargin								= 0;
						float leftMargin;

						List<ButtonInfo> listButtonInfo				= new ArrayList<ButtonInfo>();
						List<ButtonInfo> listButtonInfoFinal		= new ArrayList<ButtonInfo>();

						for (int i = 0, l = listButton.size();  i < l; i++) {

							Button button = listButton.get(i);							

							String buttonName		= button.getText().toString();
							float buttonwidth1		= button.getPaint().measureText(buttonName);
							float buttonwidth2		= button.getPaint().measureText("oo");
							// The width of "oo" is a floor, so one-letter buttons are never
							// measured narrower than two letters.
							buttonWidth				= stepsPaddingHori + Math.max(buttonwidth1, buttonwidth2); 

							if(listButtonInfo.size() == 0) {

								listButtonInfo.add(new ButtonInfo(button, buttonWidth, 0, topMargin));								
								totalViewHorizontal		+= buttonWidth;
								
							} else {

								if(parentWidth > totalViewHorizontal + buttonWidth + spaceHorizontalS7) {

									totalViewHorizontal += buttonWidth;
									listButtonInfo.add(new ButtonInfo(button, buttonWidth, 0, topMargin));									
									totalViewHorizontal	+= spaceHorizontalS7;

								} else {

									int noOfViews	= listButtonInfo.size();
									// The row total includes a trailing gap, and each margin adds
									// one more gap. For example, (300 - 230) / 2 = 35, so the
									// first button gets 45.
									leftMargin		= (parentWidth - totalViewHorizontal) / 2;

									for(int j = 0; j < noOfViews; j++) {

										ButtonInfo viewInfo = listButtonInfo.get(j);
										viewInfo.marginLeft	= leftMargin + spaceHorizontalS7;
										listButtonInfoFinal.add(viewInfo);
										leftMargin += (viewInfo.viewWidth + spaceHorizontalS7);
									}

									listButtonInfo.clear();
									// The next row's top moves down by one text line plus the
									// vertical padding and the row spacing.
									topMargin		+= button.getPaint().getTextSize() + stepsPaddingVer + spaceVerticalS7;									
									listButtonInfo.add(new ButtonInfo(button, buttonWidth, 0, topMargin));									
									totalViewHorizontal		= buttonWidth;
								}
							}

							// The last button closes the final row the same way. The button height
							// cap is taken from it: one text line plus the vertical padding.
							if(i == l - 1) {

								int noOfViews	= listButtonInfo.size();
								leftMargin		= (parentWidth - totalViewHorizontal) / 2;

								for(int j = 0; j < noOfViews; j++) {

									ButtonInfo viewInfo = listButtonInfo.get(j);
									viewInfo.marginLeft	= leftMargin + spaceHorizontalS7;
									listButtonInfoFinal.add(viewInfo);

									leftMargin += (viewInfo.viewWidth + spaceHorizontalS7);
								}

								listButtonInfo.clear();
								topMargin		+= stepsPaddingVer;									
								viewTextViewMaxHeight		= button.getPaint().getTextSize() + stepsPaddingVer;
							}
						}

						leftMargin			= marginMiddelLayoutS7;
						// buttonWidth is reused as the full layout width, the usable width plus
						// both side margins, so addButton can mirror margins. Every top margin is
						// shifted down by marginMiddelLayoutS7.
						buttonWidth				= parentWidth + (marginMiddelLayoutS7 * 2);

						for (int i = 0, l = listButtonInfoFinal.size();  i < l; i++) {

							ButtonInfo viewInfo		= listButtonInfoFinal.get(i);							
							addButton(relativeLayout, viewInfo.button, buttonWidth, viewInfo.viewWidth, viewTextViewMaxHeight, viewInfo.marginLeft, leftMargin + viewInfo.marginTop);
						}

					} catch (Exception e) {
						
						DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
					}
				}
			});

		} catch (Exception e) {
			
			Log.i("DREG", Utils.getException(e));
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
		}
	}	

	/**
	 * Places one button using the margins from addButtons. The offset is applied from the left on
	 * a left-to-right system and from the right otherwise. When the target's direction differs
	 * from the system's, the offset is mirrored to buttonWidth minus the button's width minus
	 * marginLeft. For example, width 320, a 100 px button and marginLeft 45 give 175.
	 */
	private void addButton(RelativeLayout relativeLayout, Button button,
			float buttonWidth, float buttonTextWidth, float buttonTextHeight, float marginLeft, float marginTop) {

		try {

			RelativeLayout.LayoutParams textViewParams								= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			if(Utils.isSystemLanguageLTR()) {

				if(isTargetLanguageRightToLeft) {

					textViewParams.setMargins(Math.round(buttonWidth - buttonTextWidth - marginLeft), Math.round(marginTop), 0, 0);

				} else {

					textViewParams.setMargins(Math.round(marginLeft), Math.round(marginTop), 0, 0);
				}

			} else {

				if(!isTargetLanguageRightToLeft) {

					textViewParams.setMargins(0, Math.round(marginTop), Math.round(buttonWidth - buttonTextWidth - marginLeft), 0);

				} else {

					textViewParams.setMargins(0, Math.round(marginTop), Math.round(marginLeft), 0);
				}
			}

			button.setGravity(Gravity.CENTER);
			// The minimum width keeps the measured width, and the maximum height caps the button
			// at the line height set by addButtons.
			button.setMinWidth((int)buttonTextWidth);
			button.setMaxHeight((int)buttonTextHeight);

			relativeLayout.addView(button, textViewParams);

		} catch (Exception e) {
			
			Log.i("DREG", Utils.getException(e));
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
		}
	}		

	/**
	 * Builds the step-3 buttons in relativeLayout1S8. Tapping the next expected word, ignoring
	 * case, greys and disables its button and appends a copy to buttons2. buttons2 is then laid
	 * out again in relativeLayout2S8, so the answer builds up word by word. A repeated word
	 * matches whichever of its buttons is tapped first.
	 */
	private void setButtonsS8(final String[] texts) {

		try {

			relativeLayout1S8.removeAllViews();
			relativeLayout2S8.removeAllViews();			

			List<Button> buttons = new ArrayList<Button>();	
			final List<Button> buttons2 = new ArrayList<Button>();	

			for (int i = 0; i < texts.length; i++) {

				final Button button = new Button(getActivity());
				button.setTypeface(targetTypeface);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSizeS7);
				button.setBackgroundResource(R.drawable.steps_button_fill_in_the_blank_bg);
				button.setTextColor(Color.BLACK);

				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							isActionPerformend	= true;
							final Button b		= (Button) v;
							String text			= b.getText().toString();
							if(stringsS8[currentIndexS8].equalsIgnoreCase(text)){	

								currentIndexS8++;

								b.setEnabled(false);
								b.setTextColor(0XFFCCCCCC);

								// Only the last word scores the step as right. Earlier correct
								// taps leave isAnswered unset, so a wrong tap at any point before
								// completion scores the step as wrong.
								if(currentIndexS8 >= stringsS8.length) {

									if (!isAnswered) {

										isAnswered = true;
										correctCount++;
										totalCorrectCount++;
									}

									if(!buttonContinue.isEnabled()) {

										enableContinueButton();
									}
								}

								final Button newButton = new Button(getActivity());
								newButton.setTypeface(targetTypeface);
								newButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSizeS7);
								newButton.setBackgroundResource(R.drawable.steps_button_fill_in_the_blank_bg);
								newButton.setTextColor(Color.BLACK);
								newButton.setText(text); 
								buttons2.add(newButton);
								// addButtons clears the answer layout and re-adds every copy on
								// each correct tap.
								addButtons(buttons2, relativeLayout2S8);

							} else {

								if (!isAnswered) {

									isAnswered = true;
									wrongCount++;
									totlaWrongCount++;
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				button.setText(texts[i]);
				buttons.add(button);
			}

			addButtons(buttons, relativeLayout1S8);

		} catch (Exception e) {
			
			Log.i("DREG", Utils.getException(e));
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
		}
	}

	/**
	 * Builds the step-4 letter buttons; each tap is compared, ignoring case, with the letter at
	 * the current blank. A match turns green and either moves the cursor and redraws the blanks
	 * or, on the last blank, completes the word and enables Continue. A mismatch turns red. As in
	 * step 3, it scores the step wrong even after some correct letters, because only completion
	 * sets isAnswered on the correct path.
	 */
	private void setButtonsS9(final String[] texts) {

		try {

			relativeLayoutS9.removeAllViews();
			final List<Button> buttons = new ArrayList<Button>();	

			for (int i = 0; i < texts.length; i++) {

				Button button = new Button(getActivity());
				button.setTypeface(targetTypeface);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSizeS7);
				button.setBackgroundResource(R.drawable.steps_button_fill_in_the_blank_bg);
				button.setTextColor(Color.BLACK);

				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							isActionPerformend			= true;
							Button b					= (Button) v;
							String text					= b.getText().toString();
							StringBuilder sb			= new StringBuilder(originalTargetTextS9);
							// The expected letter is read from the unblanked text at the current
							// blank's index.
							char c						= sb.charAt(charReplacingPositionsS9[currentCursorPositionS9]);
							String charsToBeMatched		= Character.toString(c);

							if(text.equalsIgnoreCase(charsToBeMatched)){

								b.setTextColor(0xFF009966);

								if(currentCursorPositionS9 == charReplacingPositionsS9.length - 1) {

									// On completion the full word is shown, all button colours
									// reset, and a hidden transliteration is revealed.
									tvBottomS9.setText(originalTargetTextS9);

									for(int i = 0; i < buttons.size(); i++) {

										Button button	= buttons.get(i);
										button.setTextColor(Color.BLACK);
									}

									if(tvTransliterationS9.getVisibility() == View.INVISIBLE) {

										tvTransliterationS9.setVisibility(View.VISIBLE);
									}

									if (!isAnswered) {

										isAnswered = true;
										correctCount++;
										totalCorrectCount++;
									}

									if(!buttonContinue.isEnabled()) {

										enableContinueButton();
									}

								} else {

									currentCursorPositionS9++;	
									tvBottomS9.setText(getSpinnableS9(originalTargetTextS9, currentCursorPositionS9, charReplacingPositionsS9));
								}

							} else {

								if (!isAnswered) {

									isAnswered = true;
									wrongCount++;
									totlaWrongCount++;
								}

								b.setTextColor(0XFFFF0000);
							}							

						} catch (Exception e) {
							
							Log.i("DREG", Utils.getException(e));
							DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));			
						}
					}
				});
				button.setText(texts[i]);
				buttons.add(button);
			}

			addButtons(buttons, relativeLayoutS9);

		} catch (Exception e) {
			
			Log.i("DREG", Utils.getException(e));
			DialogUtils.showAlertMessage(getActivity(),Utils.getException(e));
		}
	}	

	/**
	 * Read through AudioListener. playfile raises the flag when playback starts, and its
	 * completion listener lowers it.
	 */
	@Override
	public boolean isPlaying() {

		return isPlaying;
	}

	/**
	 * getIdentifier returns 0 when no raw resource has that name. The package name comes from the
	 * activity class's Java package.
	 */
	private int getResourceID(String name) {

		int resourceID	= getActivity().getResources().getIdentifier(name, "raw", getActivity().getClass().getPackage().getName());
		return resourceID;
	}

	/**
	 * Re-reads the two layout weights from integer resources, which can differ by configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		try {

			LinearLayout.LayoutParams lp	= (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			lp.weight			= getResources().getInteger(R.integer.choose_language_hori);
			mainViewContainer.setLayoutParams(lp);

			lp					= (LinearLayout.LayoutParams) mainView.getLayoutParams();
			lp.weight			= getResources().getInteger(R.integer.choose_language_verti);
			mainView.setLayoutParams(lp);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the other-text factor changes, the title is resized at once. textSize0, textSize1,
	 * textSize3 and textSize5 are multiplied by the new factor, so views sized later, such as the
	 * step-1 rows in getView, use the new values.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		try {
			
			if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				
				float otherFactor			= getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherFactor);
				
				textSize0	= textSize0 * (otherFactor);
				textSize1	= textSize1 * (otherFactor);
				textSize3	= textSize3 * (otherFactor);
				textSize5	= textSize5 * (otherFactor);
			}
			
		} catch(Exception e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Counts the true flags up to and including index, starting from -1. For index 3 the flags
	 * read true, false, true, false, so it returns 1.
	 */
	private int getSentenceIndex(int index) {

		int sentenceIndex	= -1;

		for(int i = 0; i <= index; i++) {

			if(STEPS_SENTENCES[i]) {

				sentenceIndex++;
			}
		}

		return sentenceIndex;
	}

	/**
	 * One sentence row. index is its load order, position is the audio number used by playfile,
	 * label1 is the target text, label2 is the native text and labelTr is the transliteration.
	 * isRed and isGreen are the step-1 marks.
	 */
	class ListItemS {

		private int index;
		private int position;
		private String lessondataId;
		private String label1;
		private String label2;
		private String labelTr;
		private boolean isChecked;
		private boolean isRed;
		private boolean isGreen;

		public ListItemS(int index, int position, String lessondataId,
				String label1, String label2, String labelTr, 
				boolean isChecked, boolean isRed, boolean isGreen) {

			super();
			this.index 			= index;
			this.position 		= position;
			this.lessondataId 	= lessondataId;
			this.label1 		= label1;
			this.label2 		= label2;
			this.labelTr		= labelTr;
			this.isChecked		= isChecked;
			this.isRed 			= isRed;
			this.isGreen 		= isGreen;
		}
	}

	/**
	 * One vocabulary row. In data, column 0 is the audio number, 1 the target word, 2 the picture
	 * file suffix and 3 the native word, as steps 5 to 7 read them.
	 */
	class ListItemV {

		private int index;
		private String[] data;
		private boolean isChecked;
		private boolean isRed;
		private boolean isGreen;

		public ListItemV(int index, String[] data, boolean isChecked, boolean isRed, boolean isGreen) {

			super();
			this.index 			= index;
			this.data 			= data;
			this.isChecked		= isChecked;
			this.isRed			= isRed;
			this.isGreen		= isGreen;
		}
	}

	/**
	 * Plays the step-1 sentence audio numbered position plus testCount times 200; for example,
	 * position 15 at testCount 1 is file 215. A cached, non-empty file plays at once. Otherwise
	 * the file is downloaded when the device is online and played on success; offline, the learner
	 * is told to go online.
	 */
	private void playfile(int position) {

		try {

			Utils.stopPlaying();

			final MediaPlayer.OnCompletionListener completionListener	= new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					try {
						isPlaying = false;
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
			};

			int testNumber	= testCount * 200;
			int audioNumber	= position + testNumber;
			final File file	= FileUtils.getLocalFile(getActivity(), audioNumber);

			// A zero-length cached file counts as missing and is downloaded again.
			if (file.exists() && file.length() > 0) {

				isPlaying = true;
				Utils.playFile(file, getActivity(), completionListener);

			} else {

				if (Utils.isDeviceOnline(getActivity())) {

					DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
					String url						= Constants.getLessonFileURL(audioNumber);

					// On success the download starts the same playback. On failure it only shows a
					// server message and leaves isPlaying unchanged.
					DownloadCompleteListener dcl 	= new DownloadCompleteListener() {

						@Override
						public void success() {

							isPlaying = true;
							Utils.playFile(file, getActivity(), completionListener);
						}

						@Override
						public void exception(Exception exception) {

							try {
								DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
							} catch (Exception e) {

								e.printStackTrace();
							} 
						}
					};

					FileUtils.downloadFile(getActivity(), file, dcl, url);

				} else {

					DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
				}
			}

		} catch (Exception e) {

			// Any exception up to the start of playback clears the flag.
			isPlaying = false;
			e.printStackTrace();
		}
	}

	/**
	 * Layout record for one button during addButtons: its measured width and the margins computed
	 * for it.
	 */
	class ButtonInfo {

		private Button button;
		private float viewWidth;
		private float marginLeft;
		private float marginTop;

		public ButtonInfo(Button button, float viewWidth, float marginLeft, float marginTop) {

			super();

			this.button 		= button;
			this.viewWidth 		= viewWidth;
			this.marginLeft 	= marginLeft;
			this.marginTop 		= marginTop;
		}
	}


	/**
	 * Step 5, word to picture. onPreExecute clears the tiles and shows child 4 before loading.
	 * doInBackground fetches twelve random vocabulary rows for the level. onPostExecute shows one
	 * word and the four pictures and wires the tiles. Rows 0 to 3 become itemsStepV1, so at least
	 * four rows are needed.
	 */
	private void showP5() {

		try {

			new AsyncTask<String, String, String>() {	

				DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute() {

					try {

						progressBar.setProgress((testCount * 7) + 4);
						isAnswered		= false;
						disableContinueButton();
						spinnerProgressDialog 	= DialogUtils.getProgressDialog(getActivity());
						spinnerProgressDialog.show();

						tvStepsCircle.setText("5");
						tvStepsInst1.setText(getString(R.string.text_1_step_v6));						
						
						ivTick1V6.setVisibility(View.INVISIBLE);
						ivTick2V6.setVisibility(View.INVISIBLE);
						ivTick3V6.setVisibility(View.INVISIBLE);
						ivTick4V6.setVisibility(View.INVISIBLE);
						
						vSemi1V6.setBackgroundColor(Color.TRANSPARENT);
						vSemi2V6.setBackgroundColor(Color.TRANSPARENT);
						vSemi3V6.setBackgroundColor(Color.TRANSPARENT);
						vSemi4V6.setBackgroundColor(Color.TRANSPARENT);

						iv1V6.setImageBitmap(null);
						iv2V6.setImageBitmap(null);
						iv3V6.setImageBitmap(null);
						iv4V6.setImageBitmap(null);

						tvTopV6.setText("");
						
						viewFlipperSteps.setDisplayedChild(4);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params) {

					try {

						// Each level spans 160 topics; testCount 2 asks for topics 321 to 480.
						int topicId								= (testCount * 160) + 1;
						List<String[]> datas					= getActivity().getDatabaseAccessor().getPlacementTestVocabularyRandomWords(topicId, topicId + 159,
								targetLanguageCode, nativeLanguageCode, 12);

						itemsStepV.clear();
						int dataSize							= datas.size();

						for(int i = 0; i < dataSize; i++) {

							ListItemV li	= new ListItemV(i, datas.get(i), false, false, false);
							itemsStepV.add(li);
						}

						itemsStepV1.clear();

						for(int i = 0; i < 4; i++) {

							itemsStepV1.add(itemsStepV.get(i));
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
						showStepAlertMessage(5);

						disableContinueButton();
						Utils.stopPlaying();

						// The shown word is picked at random among the four pictures. The tile
						// listeners compare against its index.
						currentIndexV6			= (int) (Math.random() * 4);
						
						tvTopV6.setText(itemsStepV1.get(currentIndexV6).data[1]);
						// Each picture is the file named "vocab_" plus column 2 in the VOCAB
						// folder, sized to imageDimen.
						ImageUtils.setBitmap(iv1V6, FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + itemsStepV1.get(0).data[2]), imageDimen);
						ImageUtils.setBitmap(iv2V6, FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + itemsStepV1.get(1).data[2]), imageDimen);
						ImageUtils.setBitmap(iv3V6, FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + itemsStepV1.get(2).data[2]), imageDimen);
						ImageUtils.setBitmap(iv4V6, FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + itemsStepV1.get(3).data[2]), imageDimen);

						// The four tile listeners differ only in their index. A tap marks the tile
						// with a tick and a green overlay if the index equals currentIndexV6,
						// otherwise with a cross and a red overlay. Only the first tap is scored,
						// and the tapped word's audio plays when available.
						rl1V6.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								try {

									isActionPerformend	= true;
									if (currentIndexV6 == 0) {

										ivTick1V6.setImageResource(R.drawable.icon_tick);														
										vSemi1V6.setBackgroundColor(0x3300FF00);
										
										if (!isAnswered) {

											isAnswered = true;
											correctCount++;
											totalCorrectCount++;
										}

										if(!buttonContinue.isEnabled()) {

											enableContinueButton();
										}

									} else {

										if (!isAnswered) {

											isAnswered = true;
											wrongCount++;
											totlaWrongCount++;
										}

										ivTick1V6.setImageResource(R.drawable.icon_cross);										
										vSemi1V6.setBackgroundColor(0x33ff0000);
									}
									
									if(ivTick1V6.getVisibility() != View.VISIBLE) {
										
										ivTick1V6.setVisibility(View.VISIBLE);
									}
									
									 //Play the audio if audio is available.
					                if(isAudioAvailable) {
					                	
					                	// The audio number from column 0 fills
					                	// targetSoundFileFormat, so "12" gives a name ending in
					                	// "vocab_0012.mp3". The empty completion listener leaves
					                	// isPlaying untouched.
					                	Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
					                			String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(0).data[0]))), 
					                			getActivity(), new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(MediaPlayer mp) {
													}
												});
					                }

								} catch (Exception e) {

									DialogUtils.showToast(getActivity(), Utils.getException(e), Toast.LENGTH_SHORT);
								}
							}
						});

						rl2V6.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								try {

									isActionPerformend	= true;
									if (currentIndexV6 == 1) {

										ivTick2V6.setImageResource(R.drawable.icon_tick);														
										vSemi2V6.setBackgroundColor(0x3300FF00);

										if (!isAnswered) {

											isAnswered = true;
											correctCount++;
											totalCorrectCount++;
										}

										if(!buttonContinue.isEnabled()) {

											enableContinueButton();
										}

									} else {

										if (!isAnswered) {

											isAnswered = true;
											wrongCount++;
											totlaWrongCount++;
										}

										ivTick2V6.setImageResource(R.drawable.icon_cross);														
										vSemi2V6.setBackgroundColor(0x33ff0000);										
									}
									
									if(ivTick2V6.getVisibility() != View.VISIBLE) {
										
										ivTick2V6.setVisibility(View.VISIBLE);
									}
									
									 //Play the audio if audio is available.
					                if(isAudioAvailable) {
					                	
					                	Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
					                			String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(1).data[0]))), 
					                			getActivity(), new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(MediaPlayer mp) {
													}
												});
					                }

								} catch (Exception e) {

									DialogUtils.showToast(getActivity(), Utils.getException(e), Toast.LENGTH_SHORT);
								}
							}
						});

						rl3V6.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								try {

									isActionPerformend	= true;
									if (currentIndexV6 == 2) {

										ivTick3V6.setImageResource(R.drawable.icon_tick);														
										vSemi3V6.setBackgroundColor(0x3300FF00);

										if (!isAnswered) {

											isAnswered = true;
											correctCount++;
											totalCorrectCount++;
										}

										if(!buttonContinue.isEnabled()) {

											enableContinueButton();
										}

									} else {

										if (!isAnswered) {

											isAnswered = true;
											wrongCount++;
											totlaWrongCount++;
										}

										ivTick3V6.setImageResource(R.drawable.icon_cross);														
										vSemi3V6.setBackgroundColor(0x33ff0000);										
									}
									
									if(ivTick3V6.getVisibility() != View.VISIBLE) {
										
										ivTick3V6.setVisibility(View.VISIBLE);
									}
									
									 //Play the audio if audio is available.
					                if(isAudioAvailable) {
					                	
					                	Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
					                			String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(2).data[0]))), 
					                			getActivity(), new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(MediaPlayer mp) {
													}
												});
					                }

								} catch (Exception e) {

									DialogUtils.showToast(getActivity(), Utils.getException(e), Toast.LENGTH_SHORT);
								}
							}
						});						

						rl4V6.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								try {

									isActionPerformend	= true;
									if (currentIndexV6 == 3) {

										ivTick4V6.setImageResource(R.drawable.icon_tick);														
										vSemi4V6.setBackgroundColor(0x3300FF00);

										if (!isAnswered) {

											isAnswered = true;
											correctCount++;
											totalCorrectCount++;
										}

										if(!buttonContinue.isEnabled()) {

											enableContinueButton();
										}

									} else {

										if (!isAnswered) {

											isAnswered = true;
											wrongCount++;
											totlaWrongCount++;
										}

										ivTick4V6.setImageResource(R.drawable.icon_cross);														
										vSemi4V6.setBackgroundColor(0x33ff0000);									
									}
									
									if(ivTick4V6.getVisibility() != View.VISIBLE) {
										
										ivTick4V6.setVisibility(View.VISIBLE);
									}
									
									 //Play the audio if audio is available.
					                if(isAudioAvailable) {
					                	
					                	Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
					                			String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(3).data[0]))), 
					                			getActivity(), new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(MediaPlayer mp) {
													}
												});
					                }

								} catch (Exception e) {

									DialogUtils.showToast(getActivity(), Utils.getException(e), Toast.LENGTH_SHORT);
								}
							}
						});

					} catch (Exception e) {

						DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					}
				}
			}.execute();

		} catch (Exception e) {
		}
	}	
	
	/**
	 * Adapter for the step-1 list, backed by itemsStepS4.
	 */
	public class EfficientAdapterS4 extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapterS4(Context c) {

			mInflater = LayoutInflater.from(c);
			context = c;
		}

		/**
		 * Every property is set on each bind because recycled row views can move between the
		 * question row and the candidate rows. Row 0 shows the native question with the native
		 * flag on a dark highlight and cannot be tapped. The other rows show target text, a
		 * transliteration when present, and a cross or tick from isRed or isGreen.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.rd_listview_content_steps_s4, null);

				holder = new ViewHolder();

				holder.lTick		= (ImageView) convertView.findViewById(R.id.ll_tick);
				holder.ivFlag		= (ImageView) convertView.findViewById(R.id.iv_flag);
				holder.tvLable 		= (TextView) convertView.findViewById(R.id.list_label);
				holder.tvTrLable 	= (TextView) convertView.findViewById(R.id.list_tr_label);
				holder.clickableView	= (View) convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// position indexes itemsStepS4 directly, so position 0 is the question copy that
			// showP1 inserted.
			final ListItemS li = itemsStepS4.get(position);
			// A row already marked wrong is disabled so it cannot be tapped again.
			holder.clickableView.setEnabled(!li.isRed);

			if (position == 0) {

				holder.tvLable.setTypeface(Utils.getTypeface(context, nativeLanguageCode));
				holder.tvLable.setText(StringUtils.getFormattedString(li.label2, nativeLanguageCode));

				holder.tvTrLable.setVisibility(View.GONE);

				holder.ivFlag.setImageBitmap(bmFlag1);
				holder.clickableView.setEnabled(false);

				holder.tvLable.setTextColor(0XFFFFFFFF);
				holder.clickableView.setBackgroundColor(0XFF015E7F);
				convertView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.button_padding_3x));

			} else {

				holder.tvLable.setTypeface(Utils.getTypeface(context, targetLanguageCode));
				holder.tvLable.setText(StringUtils.getFormattedString(li.label1, targetLanguageCode));
				holder.ivFlag.setImageBitmap(bmFlag2);
				holder.tvLable.setTextColor(0XFF000000);

				if(li.labelTr != null && li.labelTr.length() > 0) {

					holder.tvTrLable.setText(li.labelTr);
					holder.tvTrLable.setVisibility(View.VISIBLE);

				} else {

					holder.tvTrLable.setVisibility(View.GONE);
				}

				holder.clickableView.setBackgroundResource(R.drawable.steps_item_background);
				convertView.setPadding(0, 0, 0, 0);

				if(li.isRed) {

					holder.lTick.setImageResource(R.drawable.icon_cross);
					holder.lTick.setVisibility(View.VISIBLE);

				} else if(li.isGreen) {

					holder.lTick.setImageResource(R.drawable.icon_tick);
					holder.lTick.setVisibility(View.VISIBLE);

				} else {	

					holder.lTick.setVisibility(View.INVISIBLE);	
				}				
			}

			// A tap on a candidate plays its sentence audio. If position equals stepsS4listIndex,
			// the row is marked green and Continue is enabled; any other row is marked red.
			// notifyDataSetChanged redraws the marks, and only the first tap is scored.
			OnClickListener onClickListener	= new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						isActionPerformend	= true;
						if(position != 0) {

							playfile(li.position);

							if(stepsS4listIndex == position) {

								if (!isAnswered) {

									isAnswered = true;
									correctCount++;
									totalCorrectCount++;
								}

								if(!li.isGreen) {

									li.isGreen = true;
									notifyDataSetChanged();
								}

								enableContinueButton();

							} else {

								if (!isAnswered) {

									isAnswered = true;
									wrongCount++;
									totlaWrongCount++;
								}

								if(!li.isRed) {

									li.isRed = true;
									notifyDataSetChanged();
								}
							}
						}

					} catch (Exception e) {}
				}
			};

			holder.clickableView.setOnClickListener(onClickListener);
			holder.tvLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5);
			holder.tvTrLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize0);			

			// Clears any click listener the recycled view carried, so taps reach only
			// clickableView.
			convertView.setOnClickListener(null);

			return convertView;
		}
		
		@Override
		public int getCount() {
			
			// The count includes the question row at position 0.
			return (itemsStepS4 != null) ? itemsStepS4.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			
			return (itemsStepS4 != null) ? itemsStepS4.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			// The list does not use item ids, so every row reports 0.
			return 0;
		}

		/**
		 * Caches a row's child views on its tag, so findViewById runs once per inflated row.
		 */
		class ViewHolder {
			
			ImageView 	lTick;
			ImageView 	ivFlag;
			TextView 	tvLable;
			TextView 	tvTrLable;
			View		clickableView;
		}		
	}	

	/**
	 * Step 6, listen and pick. It shows the native words of four vocabulary rows over placeholder
	 * squares and picks one at random to be heard. The learner must press play before tapping a
	 * tile; a tapped tile reveals its picture and is marked as in step 5.
	 */
	private void showP6() {

		try {

			progressBar.setProgress((testCount * 7) + 5);
			isAnswered		= false;
			isStepsV7Listened	= false;

			tvStepsCircle.setText("6");
			tvStepsInst1.setText(getString(R.string.text_1_step_v7));
			
			viewFlipperSteps.setDisplayedChild(5);

			ivTick1V7.setVisibility(View.INVISIBLE);
			ivTick2V7.setVisibility(View.INVISIBLE);
			ivTick3V7.setVisibility(View.INVISIBLE);
			ivTick4V7.setVisibility(View.INVISIBLE);

			vSemi1V7.setBackgroundColor(Color.TRANSPARENT);
			vSemi2V7.setBackgroundColor(Color.TRANSPARENT);
			vSemi3V7.setBackgroundColor(Color.TRANSPARENT);
			vSemi4V7.setBackgroundColor(Color.TRANSPARENT);

			stepsV7currentInedx	= (int) (Math.random() * 4);

			int offset			= 0;
			// Uses rows 4 to 7 when at least eight rows were loaded, and rows 0 to 3 otherwise.
			if(itemsStepV.size() >= 8) {

				offset			= 4;
			}

			itemsStepV1.clear();

			for(int i = 0; i < 4; i++) {

				itemsStepV1.add(itemsStepV.get(i + offset));
			}		

			tv1V7.setText(itemsStepV1.get(0).data[3]);
			tv2V7.setText(itemsStepV1.get(1).data[3]);
			tv3V7.setText(itemsStepV1.get(2).data[3]);
			tv4V7.setText(itemsStepV1.get(3).data[3]);

			Bitmap bitmapRaw	= BitmapFactory.decodeResource(getResources(), R.drawable.background_steps_square);
			Bitmap bitmap		= bitmapRaw;

			// The placeholder is scaled to imageDimen only when either side is smaller; larger
			// images are kept as they are.
			if(bitmap.getWidth() < imageDimen || bitmap.getHeight() < imageDimen) {

				bitmap	= ImageUtils.getResizeImage(bitmapRaw, imageDimen, imageDimen);
			}

			iv1V7.setImageBitmap(bitmap);
			iv2V7.setImageBitmap(bitmap);
			iv3V7.setImageBitmap(bitmap);
			iv4V7.setImageBitmap(bitmap);

			ibPlayV7.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {		
						
						isActionPerformend	= true;

						isStepsV7Listened		= true;
						
						// Every case plays the entry at stepsV7currentInedx, and only when
						// vocabulary audio exists for the language. isStepsV7Listened is set even
						// when nothing plays.
						switch (stepsV7currentInedx) {
						
						case 0:									
							
							if(isAudioAvailable) {
								
								Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
										String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(stepsV7currentInedx).data[0]))), 
										getActivity(), new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
								
							}
							
							break;
							
						case 1:								

							if(isAudioAvailable) {
								
								Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
										String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(stepsV7currentInedx).data[0]))), 
										getActivity(), new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
								
							}
							
							break;
							
						case 2:	
							
							if(isAudioAvailable) {
								
								Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
										String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(stepsV7currentInedx).data[0]))), 
										getActivity(), new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});

							}
							
							break;
							
						case 3:								
							
							if(isAudioAvailable) {
								
								Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
										String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(stepsV7currentInedx).data[0]))), 
										getActivity(), new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
								
							}
							
							break;

						default:
							break;
						}						

					} catch (Exception e) {

						DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
						e.printStackTrace();
					}
				}
			});

			rl1V7.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						isActionPerformend	= true;
						// Tiles answer only after the play button has been tapped. Before that, a
						// message asks the learner to listen first.
						if(isStepsV7Listened) {

							ImageUtils.setBitmap(iv1V7, FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + itemsStepV1.get(0).data[2]), imageDimen);

							if(stepsV7currentInedx == 0) {

								ivTick1V7.setImageResource(R.drawable.icon_tick);														
								vSemi1V7.setBackgroundColor(0x3300FF00);

								if (!isAnswered) {

									isAnswered = true;
									correctCount++;
									totalCorrectCount++;
								}

								if(!buttonContinue.isEnabled()) {

									enableContinueButton();
								}

							} else {

								if (!isAnswered) {

									isAnswered = true;
									wrongCount++;
									totlaWrongCount++;
								}

								ivTick1V7.setImageResource(R.drawable.icon_cross);														
								vSemi1V7.setBackgroundColor(0x33ff0000);								
							}
							
							if(ivTick1V7.getVisibility() != View.VISIBLE) {
								
								ivTick1V7.setVisibility(View.VISIBLE);
							}
							
							 //Play the audio if audio is available.
			                if(isAudioAvailable) {
			                	
			                	Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
			                			String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(0).data[0]))), 
			                			getActivity(), new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
			                }

						} else {

							DialogUtils.showToast(getActivity(), getString(R.string.message_listen_first), Toast.LENGTH_LONG);		
						}

					} catch (Exception e) {

						DialogUtils.showToast(getActivity(), Utils.getException(e), Toast.LENGTH_SHORT);
					}
				}
			});

			rl2V7.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						isActionPerformend	= true;
						if(isStepsV7Listened) {

							ImageUtils.setBitmap(iv2V7, FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + itemsStepV1.get(1).data[2]), imageDimen);

							if(stepsV7currentInedx == 1) {

								ivTick2V7.setImageResource(R.drawable.icon_tick);														
								vSemi2V7.setBackgroundColor(0x3300FF00);

								if (!isAnswered) {

									isAnswered = true;
									correctCount++;
									totalCorrectCount++;
								}

								if(!buttonContinue.isEnabled()) {

									enableContinueButton();
								}

							} else {

								if (!isAnswered) {

									isAnswered = true;
									wrongCount++;
									totlaWrongCount++;
								}

								ivTick2V7.setImageResource(R.drawable.icon_cross);	
								vSemi2V7.setBackgroundColor(0x33ff0000);								
							}							
							
							if(ivTick2V7.getVisibility() != View.VISIBLE) {
								
								ivTick2V7.setVisibility(View.VISIBLE);
							}
							
							 //Play the audio if audio is available.
			                if(isAudioAvailable) {
			                	
			                	Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
			                			String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(1).data[0]))), 
			                			getActivity(), new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
			                }

						} else {

							DialogUtils.showToast(getActivity(), getString(R.string.message_listen_first), Toast.LENGTH_LONG);		
						}

					} catch (Exception e) {

						DialogUtils.showToast(getActivity(), Utils.getException(e), Toast.LENGTH_SHORT);
					}
				}
			});

			rl3V7.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						isActionPerformend	= true;
						if(isStepsV7Listened) {

							ImageUtils.setBitmap(iv3V7, FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + itemsStepV1.get(2).data[2]), imageDimen);

							if(stepsV7currentInedx == 2) {

								ivTick3V7.setImageResource(R.drawable.icon_tick);														
								vSemi3V7.setBackgroundColor(0x3300FF00);

								if (!isAnswered) {

									isAnswered = true;
									correctCount++;
									totalCorrectCount++;
								}

								if(!buttonContinue.isEnabled()) {

									enableContinueButton();
								}

							} else {

								if (!isAnswered) {

									isAnswered = true;
									wrongCount++;
									totlaWrongCount++;
								}

								ivTick3V7.setImageResource(R.drawable.icon_cross);														
								vSemi3V7.setBackgroundColor(0x33ff0000);								
							}
							
							if(ivTick3V7.getVisibility() != View.VISIBLE) {
								
								ivTick3V7.setVisibility(View.VISIBLE);
							}
							
							 //Play the audio if audio is available.
			                if(isAudioAvailable) {
			                	
			                	Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
			                			String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(2).data[0]))), 
			                			getActivity(), new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
			                }

						} else {

							DialogUtils.showToast(getActivity(), getString(R.string.message_listen_first), Toast.LENGTH_LONG);		
						}

					} catch (Exception e) {

						DialogUtils.showToast(getActivity(), Utils.getException(e), Toast.LENGTH_SHORT);
					}
				}
			});

			rl4V7.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						isActionPerformend	= true;
						if(isStepsV7Listened) {

							ImageUtils.setBitmap(iv4V7, FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + itemsStepV1.get(3).data[2]), imageDimen);

							if(stepsV7currentInedx == 3) {

								ivTick4V7.setImageResource(R.drawable.icon_tick);														
								vSemi4V7.setBackgroundColor(0x3300FF00);

								if (!isAnswered) {

									isAnswered = true;
									correctCount++;
									totalCorrectCount++;
								}

								if(!buttonContinue.isEnabled()) {

									enableContinueButton();
								}

							} else {

								if (!isAnswered) {

									isAnswered = true;
									wrongCount++;
									totlaWrongCount++;
								}

								ivTick4V7.setImageResource(R.drawable.icon_cross);														
								vSemi4V7.setBackgroundColor(0x33ff0000);								
							}
							
							if(ivTick4V7.getVisibility() != View.VISIBLE) {
								
								ivTick4V7.setVisibility(View.VISIBLE);
							}
							
							 //Play the audio if audio is available.
			                if(isAudioAvailable) {
			                	
			                	Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), targetLanguageCode, 
			                			String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(itemsStepV1.get(3).data[0]))), 
			                			getActivity(), new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
											}
										});
			                }

						} else {

							DialogUtils.showToast(getActivity(), getString(R.string.message_listen_first), Toast.LENGTH_LONG);		
						}

					} catch (Exception e) {

						DialogUtils.showToast(getActivity(), Utils.getException(e), Toast.LENGTH_SHORT);
					}
				}
			});

			showStepAlertMessage(6);
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Step 7, spelling. From four vocabulary rows it keeps words of at least five characters,
	 * shows the picture of a random one and blanks letters as in step 4. When no word qualifies,
	 * the level is scored at once with the same 80 percent rule as the Continue listener.
	 */
	private void showP7() {

		try {

			progressBar.setProgress((testCount * 7) + 6);
			isAnswered = false;

			tvStepsCircle.setText("7");
			tvStepsInst1.setText(getString(R.string.text_1_step_v8));
			viewFlipperSteps.setDisplayedChild(6);

			int offset				= 0;
			
			// Uses rows 8 to 11 when twelve rows were loaded, and rows 0 to 3 otherwise.
			if(itemsStepV.size() >= 12) {
				
				offset				= 8;				
			}								
			
			itemsStepV1.clear();
			
			for(int i = 0; i < 4; i++) {

				itemsStepV1.add(itemsStepV.get(i + offset));
			}			

			List<ListItemV> testData2 = new ArrayList<ListItemV>();

			for(int i = 0; i < 4; i++) {

				ListItemV li = itemsStepV1.get(i );

				if(li.data[1].length() >= 5) {

					testData2.add(li);
				}
			}

			if(testData2.size() <= 0) {

				// The level is then decided on the answers from the first six screens only.
				if(correctCount * 100 / (correctCount + wrongCount) >= 80) {
					
					onSuccess();
					
				} else {
					
					onFail();					
				}
				
				return;
			}

			int randomValue 		= (int) (Math.random() * testData2.size());
			ListItemV listItemV		= testData2.get(randomValue);
			
			ImageUtils.setBitmap(ivV8, FileUtils.getFiftyLangFile(getActivity(), "VOCAB", "vocab_" + listItemV.data[2]), imageDimen);
			
			originalTargetTextV8 							= listItemV.data[1];
			currentCursorPositionV8							= 0;
			charReplacingPositionsV8 						= Utils.getWrittenTestPostions(originalTargetTextV8, 3, 7);
			StringBuilder sb								= new StringBuilder(originalTargetTextV8);

			List<String> tempButtonsList 					= new ArrayList<String>();

			for(int i = 0; i < charReplacingPositionsV8.length; i++) {

				char c = sb.charAt(charReplacingPositionsV8[i]);
				String temp 	= Character.toString(c);
				tempButtonsList.add(temp);
			}

			Collections.sort(tempButtonsList);
			int size										= tempButtonsList.size();
			String[] replacingCharacters 					= new String[size];

			for(int i = 0; i < size; i++) {

				replacingCharacters[i]	= tempButtonsList.get(i);
			}

			setButtonsV8(replacingCharacters);

			// Reuses getSpinnableS9 to draw this step's blanks.
			tvBottomV8.setText(getSpinnableS9(originalTargetTextV8, currentCursorPositionV8, charReplacingPositionsV8));
			showStepAlertMessage(7);

		} catch (Exception e) {
			
			Log.i("DREG",  Utils.getException(e));
		}
	}	
	
	/**
	 * Same letter matching as setButtonsS9, applied to step 7, without the transliteration reveal
	 * or the colour reset on completion.
	 */
	private void setButtonsV8(final String[] texts) {

		try {

			relativeLayoutV8.removeAllViews();
			List<Button> buttons = new ArrayList<Button>();	

			for (int i = 0; i < texts.length; i++) {

				Button button = new Button(getActivity());
				button.setTypeface(targetTypeface);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSizeS7);
				button.setBackgroundResource(R.drawable.steps_button_fill_in_the_blank_bg);
				button.setTextColor(Color.BLACK);

				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							isActionPerformend			= true;
							Button b					= (Button) v;

							String text					= b.getText().toString();
							StringBuilder sb			= new StringBuilder(originalTargetTextV8);
							char c						= sb.charAt(charReplacingPositionsV8[currentCursorPositionV8]);
							String charsToBeMatched		= Character.toString(c);

							if(text.equalsIgnoreCase(charsToBeMatched)){

								b.setTextColor(0xFF009966);

								if(currentCursorPositionV8 == charReplacingPositionsV8.length - 1) {

									tvBottomV8.setText(originalTargetTextV8);			

									if (!isAnswered) {

										isAnswered = true;
										correctCount++;
										totalCorrectCount++;
									}

									if(!buttonContinue.isEnabled()) {

										enableContinueButton();
									}

								} else {

									currentCursorPositionV8++;	
									tvBottomV8.setText(getSpinnableS9(originalTargetTextV8, currentCursorPositionV8, charReplacingPositionsV8));
								}

							} else {

								if (!isAnswered) {

									isAnswered = true;
									wrongCount++;
									totlaWrongCount++;
								}

								b.setTextColor(0XFFFF0000);
							}							

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				button.setText(texts[i]);
				buttons.add(button);
			}

			addButtons(buttons, relativeLayoutV8);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}		

	/**
	 * Enables Continue. In layouts without the progress bar, the button is also made visible 700
	 * ms later through a runnable posted on mainView.
	 */
	private void enableContinueButton() throws Exception {
		
		buttonContinue.setEnabled(true);
		
		if(!getResources().getBoolean(R.bool.show_steps_progressbar)) {
			
			mainView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						
						buttonContinue.setVisibility(View.VISIBLE);
						
					} catch(Exception e) {
						
						e.printStackTrace();
					}					
				}
			}, 700);			
		}			
	}
	
	/**
	 * Disables Continue and, in layouts without the progress bar, hides it at once. The Continue
	 * listener calls this before opening each following screen.
	 */
	private void disableContinueButton() throws Exception {
		
		buttonContinue.setEnabled(false);
		
		if(!getResources().getBoolean(R.bool.show_steps_progressbar)) {
			
			buttonContinue.setVisibility(View.GONE);			
		}			
	}
	
	/**
	 * Moves to the next level. While testCount is below 4 after the increment, it shows the
	 * level-up screen with the next level number; passing the first level shows 2. Continue stays
	 * enabled, so the listener restarts at showP1. Passing the fourth level leads to
	 * showFinalResult.
	 */
	private void onSuccess() {
		
		try {

			testCount++;		

			if(testCount < 4) {				
				
				layoutStepCircle.setVisibility(View.INVISIBLE);
				tvStepsCircle.setVisibility(View.INVISIBLE);
				tvStepsInst1.setVisibility(View.INVISIBLE);				

				tvCorrectAnswersUpdate.setText(getActivity().getString(R.string.correct_answers_of, totalCorrectCount, 
						(totalCorrectCount + totlaWrongCount)));			

				tvLevelUpdate.setBackgroundResource(R.drawable.rd_blue_circle_background);
				tvLevelUpdate.setText(Integer.toString(testCount + 1));
				tvYouReachedLevelUpdate.setText(R.string.you_reached_level);

				viewFlipperSteps.setDisplayedChild(7);
				// Continue's label is left unchanged here, so the child-7 branch treats the next
				// tap as a level-up rather than a return to the menu.
				buttonContinue.setEnabled(true);
				
				if(getResources().getBoolean(R.bool.show_steps_progressbar)) {
					
					buttonFalse.setVisibility(View.GONE);
					
				} else {
					
					buttonFalse.setVisibility(View.INVISIBLE);
				}								
				
				return;
			
			} else {
				
				showFinalResult();					
			}			

		} catch(Exception e) {
								
			Log.i("DREG", Utils.getException(e));
		}
	}
	
	/**
	 * Shows the result screen suggesting lesson testCount times 10 plus 1. Failing in the third
	 * level (testCount 2) suggests lesson 21, and passing all four levels suggests 41. Continue is
	 * relabelled to the menu string and Cancel to the start-at-lesson text, which switches both
	 * listeners to their leaving branches.
	 */
	private void showFinalResult() {
		
		try {
			
			layoutStepCircle.setVisibility(View.INVISIBLE);
			tvStepsCircle.setVisibility(View.INVISIBLE);
			tvStepsInst1.setVisibility(View.INVISIBLE);				

			tvCorrectAnswersUpdate.setText(getActivity().getString(R.string.correct_answers_of, totalCorrectCount, 
					(totalCorrectCount + totlaWrongCount)));		

			tvLevelUpdate.setBackgroundResource(R.drawable.rd_red_circle_background);
			tvLevelUpdate.setText(Integer.toString((testCount * 10) + 1));
			tvYouReachedLevelUpdate.setText(R.string.we_suggest_you_to_start_at_lesson);
			viewFlipperSteps.setDisplayedChild(7);
			buttonCancelTestUpdate.setText(getActivity().getString(R.string.start_at_lesson, (testCount * 10) + 1));
			buttonContinue.setText(getString(R.string.menu));
			buttonContinue.setEnabled(true);
			
			if(getResources().getBoolean(R.bool.show_steps_progressbar)) {
				
				buttonFalse.setVisibility(View.GONE);
				
			} else {
				
				buttonFalse.setVisibility(View.INVISIBLE);
			}								
			
		} catch (Exception e) {
			
			Log.i("DREG", "EXC:" + Utils.getException(e));
			
			e.printStackTrace();
		} 
	}

	/**
	 * Failing a level ends the test on the same result screen.
	 */
	private void onFail() {
		
		showFinalResult();
	}

}
