/*
 * Builds a settings screen with three seek bars for whole-number settings and a radio group
 * choosing which language to show, all backed by the shared preferences. The constructor reads
 * each stored value, maps it onto a seek bar whose progress runs in tens, and wires listeners:
 * dragging updates the value label, releasing snaps the bar to a whole step, and a per-setting
 * button parses the label text and commits it. The radio group writes its choice straight to
 * preferences on every change. onDestroy stamps the close time under a change key, and a
 * font-factor preference change rescales every label from sizes cached at construction.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.utils.Constants;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

public class FindMissingSettingsViewController extends AbstractViewController {

	/**
	 * Root view from getView(); every findViewById lookup in the constructor goes through it.
	 */
	public View v;

	public SeekBar seekBarNumberOfImages;
	public TextView currentValueNumberOfImages;
	public TextView minValueNumberOfImages;
	public TextView maxValueNumberOfImages;

	/**
	 * Value loaded at construction, capped at 4. The seek-bar listeners declare locals with the
	 * same name, so this field is not updated by dragging.
	 */
	public int numberOfImages;

	public SeekBar seekBarNumberOfOptions;
	public TextView currentValueNumberOfOptions;
	public TextView minValueNumberOfOptions;
	public TextView maxValueNumberOfOptions;
	/**
	 * Loaded at construction only; like numberOfImages, the listeners never write it back.
	 */
	public int numberOfOptions;
	
	
	public SeekBar seekBarNumberOfSecs;
	public TextView currentValueNumberOfSecs;
	public TextView minValueNumberOfSecs;
	public TextView maxValueNumberOfSecs;
	public int numberOfSecs;

	/**
	 * Divisor for the seek-bar snapping, scaled by ten progress units. With 1, each 10 units is
	 * one value; with 2, progress 17 gives round(17 / 20) = 1, times 2 is 2, so the bar snaps to
	 * progress 20.
	 */
	public int numberOfImagesStepSize = 1; // for the seek bar
	public int numberOfOptionsStepSize = 1; // for the seek bar
	public int numberOfSecsStepSize = 1; // for the seek bar

	/**
	 * Base text sizes in pixels, read once from the activity; every setTextSize call multiplies
	 * one of them by the current font factor.
	 */
	public float textSize3;
	public float textSize4;
	public float textSize6;
	public float textSizeButtonDefault;
	public float textSizeTextViewDefault;

	public TextView titleTextView; 
	public TextView labelNumberOfImages; 
	public TextView labelNumberOfOptions; 
	public TextView labelNumberOfSecs;
	public TextView labelLanguageDisplayed; 
	
	public Button buttonNumberOfImages;
	public Button buttonNumberOfOptions;
	public Button buttonNumberOfSec;

    /**
     * Stored choice 0, 1 or 2, read once in the constructor; the radio listener writes preferences
     * but not this field.
     */
    public int languageOption;
    
    public RadioGroup rgLanguages;
    public RadioButton rbLearn;
    public RadioButton rbSpeak;
    public RadioButton rbBoth;

	/**************************************************************************/
	/*                     Constructor, Init and Destroy                      */
	/**************************************************************************/

	public FindMissingSettingsViewController(AbstractTabRootManager manager) {
		super(manager, R.layout.rd_find_missing_settings);

		// Any exception stops setup where it happens and is only printed; views not yet looked up
		// stay null, and later calls that use them fail inside their own try blocks.
		try {

			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize6 = getActivity().getTextSize6();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			textSizeTextViewDefault = getActivity().getTextSizeTextViewDefault();
			// Read once here for the initial sizes; onSharedPreferenceChanged reads it again when
			// the factor key changes.
			float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
			
			v = this.getView();

			seekBarNumberOfImages = (SeekBar) v.findViewById(R.id.seek_bar_number_of_images);
			currentValueNumberOfImages = (TextView) v.findViewById(R.id.current_value_number_of_images);
			minValueNumberOfImages = (TextView) v.findViewById(R.id.min_value_number_of_images);
			maxValueNumberOfImages = (TextView) v.findViewById(R.id.max_value_number_of_images);

			// Defaults to 2 when the key is missing; stored values above 4 are cut to 4 so the
			// progress stays within the bar's maximum of 20.
			numberOfImages = Math.min(4, getSharedPreferences()
					.getInt("NUMBER_OF_IMAGES_KEY", 2));

			minValueNumberOfImages.setText(Integer.toString(2));
			maxValueNumberOfImages.setText(Integer.toString(4));
			currentValueNumberOfImages.setText(Integer.toString(numberOfImages));

			// ten progress units per value step
			seekBarNumberOfImages.setMax(20);
			// Progress is the offset from the minimum times ten: value 3 gives 10, value 4 gives
			// 20.
			seekBarNumberOfImages.setProgress((numberOfImages - 2) * 10);
			seekBarNumberOfImages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Rounds to the nearest step on release; Math.round rounds halves up, so
					// progress 14 snaps to 10 and progress 15 snaps to 20.
					int progressStep = Math.round(seekBar.getProgress()
							/ (numberOfImagesStepSize * 10.0f));

					// This is the offset from the minimum (0 to 2), not the displayed count, so
					// multiplying by ten gives back a progress value.
					int numberOfImages = progressStep * numberOfImagesStepSize;

					seekBar.setProgress(numberOfImages * 10);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Runs for programmatic setProgress calls too, so the snap in
					// onStopTrackingTouch re-derives the same label. Progress 17 gives round(1.7)
					// = 2 and the label "4".
					int progressStep = Math.round(progress
							/ (numberOfImagesStepSize * 10.0f));

					int numberOfCities = progressStep * numberOfImagesStepSize;

					currentValueNumberOfImages
							.setText(Integer.toString(2 + numberOfCities));
				}
			});
			
			seekBarNumberOfOptions = (SeekBar) v.findViewById(R.id.seek_bar_number_of_options);
			currentValueNumberOfOptions = (TextView) v.findViewById(R.id.current_value_number_of_options);
			minValueNumberOfOptions = (TextView) v.findViewById(R.id.min_value_number_of_options);
			maxValueNumberOfOptions = (TextView) v.findViewById(R.id.max_value_number_of_options);

			// Defaults to 3 and, unlike the image count, is used without a cap; stored 4 gives
			// progress 20.
			numberOfOptions = getSharedPreferences()
					.getInt("NUMBER_OF_OPTIONS_KEY", 3);

			minValueNumberOfOptions.setText(Integer.toString(2));
			maxValueNumberOfOptions.setText(Integer.toString(4));
			currentValueNumberOfOptions.setText(Integer.toString(numberOfOptions));

			seekBarNumberOfOptions.setMax(20);
			seekBarNumberOfOptions.setProgress((numberOfOptions - 2) * 10);
			seekBarNumberOfOptions.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Same nearest-step snap as the image bar, on a 0 to 20 range.
					int progressStep = Math.round(seekBar.getProgress()
							/ (numberOfOptionsStepSize * 10.0f));

					int numberOfImages = progressStep * numberOfOptionsStepSize;

					seekBar.setProgress(numberOfImages * 10);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Label is 2 plus the step, matching the "2" and "4" range labels set above.
					int progressStep = Math.round(progress
							/ (numberOfOptionsStepSize * 10.0f));

					int numberOfCities = progressStep * numberOfOptionsStepSize;

					currentValueNumberOfOptions
							.setText(Integer.toString(2 + numberOfCities));
				}
			});
			
			seekBarNumberOfSecs = (SeekBar) v.findViewById(R.id.seek_bar_number_of_secs);
			currentValueNumberOfSecs = (TextView) v.findViewById(R.id.current_value_number_of_secs);
			minValueNumberOfSecs = (TextView) v.findViewById(R.id.min_value_number_of_secs);
			maxValueNumberOfSecs = (TextView) v.findViewById(R.id.max_value_number_of_secs);

			// Defaults to 5, which maps to progress (5 - 3) * 10 = 20.
			numberOfSecs = getSharedPreferences()
					.getInt("NUMBER_OF_SECS_KEY", 5);

			minValueNumberOfSecs.setText(Integer.toString(3));
			maxValueNumberOfSecs.setText(Integer.toString(30));
			currentValueNumberOfSecs.setText(Integer.toString(numberOfSecs));

			// 270 is (30 - 3) * 10, so the full bar spans 3 to 30 seconds in steps of one.
			seekBarNumberOfSecs.setMax(270);
			seekBarNumberOfSecs.setProgress((numberOfSecs - 3) * 10);
			seekBarNumberOfSecs.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Snaps to the nearest whole second on release, for example progress 263 to
					// 260.
					int progressStep = Math.round(seekBar.getProgress()
							/ (numberOfSecsStepSize * 10.0f));

					int numberOfImages = progressStep * numberOfSecsStepSize;

					seekBar.setProgress(numberOfImages * 10);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Label is 3 plus the step: progress 265 gives round(26.5) = 27 and shows
					// "30".
					int progressStep = Math.round(progress
							/ (numberOfSecsStepSize * 10.0f));

					int numberOfCities = progressStep * numberOfSecsStepSize;

					currentValueNumberOfSecs
							.setText(Integer.toString(3 + numberOfCities));
				}
			});
			
			
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			labelNumberOfImages = (TextView) v.findViewById(R.id.label_number_of_images);
			labelNumberOfOptions = (TextView) v.findViewById(R.id.label_number_of_options);
			labelNumberOfSecs = (TextView) v.findViewById(R.id.label_number_of_secs);
			labelLanguageDisplayed = (TextView) v.findViewById(R.id.label_languages_displayed);
			
			buttonNumberOfImages = (Button) v.findViewById(R.id.button_save_number_of_images);
			buttonNumberOfOptions = (Button) v.findViewById(R.id.button_save_number_of_options);
			buttonNumberOfSec = (Button) v.findViewById(R.id.button_save_number_of_secs);

			// Pixel units are used so the already computed sizes are not scaled again by screen
			// density.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize3 * otherTextFontSizeFactor);
			
			labelNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize4 * otherTextFontSizeFactor);
			labelNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize4 * otherTextFontSizeFactor);
			labelNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize4 * otherTextFontSizeFactor);
			labelLanguageDisplayed.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize4 * otherTextFontSizeFactor);
			
			buttonNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeButtonDefault * otherTextFontSizeFactor);
			buttonNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeButtonDefault * otherTextFontSizeFactor);
			buttonNumberOfSec.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeButtonDefault * otherTextFontSizeFactor);

			// Current values use the larger textSize6; the min and max labels use the default text
			// view size.
			currentValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize6 * otherTextFontSizeFactor);
			minValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeTextViewDefault * otherTextFontSizeFactor);
			maxValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeTextViewDefault * otherTextFontSizeFactor);
			
			currentValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize6 * otherTextFontSizeFactor);
			minValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeTextViewDefault * otherTextFontSizeFactor);
			maxValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeTextViewDefault * otherTextFontSizeFactor);

			currentValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSize6 * otherTextFontSizeFactor);
			minValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeTextViewDefault * otherTextFontSizeFactor);
			maxValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textSizeTextViewDefault * otherTextFontSizeFactor);
			
			
			// Saves whatever the label shows, so pressing before any drag stores the loaded value
			// again. commit writes synchronously, and its boolean result is not checked.
			buttonNumberOfImages.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getSharedPreferences().edit().putInt(
							"NUMBER_OF_IMAGES_KEY",
							Integer.parseInt(
									currentValueNumberOfImages
											.getText().toString()))
							.commit();
				}
			});
			
			
			// Same pattern as the image button, reading the options label.
			buttonNumberOfOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getSharedPreferences().edit().putInt(
							"NUMBER_OF_OPTIONS_KEY",
							Integer.parseInt(
									currentValueNumberOfOptions
											.getText().toString()))
							.commit();
				}
			});
			
			
			// Same pattern again, reading the seconds label, which already includes the offset of
			// 3.
			buttonNumberOfSec.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getSharedPreferences().edit().putInt(
													"NUMBER_OF_SECS_KEY",
													Integer.parseInt(
																	currentValueNumberOfSecs
																	.getText().toString()))
													.commit();
				}
			});

			// 0 = learn language, 1 = spoken language, 2 = both
			languageOption = getSharedPreferences().getInt("KEY_FIND_MISSING_LANGUAGES", 2); 
			// Looked up after the seek-bar setup, so an exception earlier in the constructor
			// leaves these null.
			rgLanguages = (RadioGroup) v.findViewById(R.id.rg_languages);
			rbLearn = (RadioButton) v.findViewById(R.id.rb_learn);
			rbSpeak = (RadioButton) v.findViewById(R.id.rb_speak);
			rbBoth = (RadioButton) v.findViewById(R.id.rb_both);
			
			// Stored values outside 0 to 2 match no branch, leaving the group as the layout
			// defines it.
			if (languageOption == 0) {
				rgLanguages.check(R.id.rb_learn);
			} else if (languageOption == 1){
				rgLanguages.check(R.id.rb_speak);
			} else if (languageOption == 2){
				rgLanguages.check(R.id.rb_both);
			}
			
			// Attached after the initial check above, so restoring the saved choice does not write
			// it back to preferences.
			rgLanguages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					SharedPreferences.Editor edit;
					
					// Each branch opens its own editor and commits at once; any checked id other
					// than learn or speak is stored as 2.
					if (checkedId == R.id.rb_learn) {
						edit =  getSharedPreferences().edit();
						edit.putInt("KEY_FIND_MISSING_LANGUAGES", 0);
						edit.commit();
						
					} else if (checkedId == R.id.rb_speak) {
						edit = getSharedPreferences().edit();
						edit.putInt("KEY_FIND_MISSING_LANGUAGES", 1);
						edit.commit();
						
					} else {
						edit = getSharedPreferences().edit();
						edit.putInt("KEY_FIND_MISSING_LANGUAGES", 2);
						edit.commit();
					}
				}				
			});
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Writes the current time in milliseconds on every close, whether or not any setting was
		// changed.
		try {

			getSharedPreferences().edit().
				putLong(
					"PLAY_GAME_SETTING_CHANGED_KEY", 
					System.currentTimeMillis()).
				commit();

		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		// Called after the timestamp write and outside the try, so it still runs if that write
		// throws.
		super.onDestroy();
	}

	
	/************************************************************************/
	/*                                Event Listener                        */
	/************************************************************************/

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		
		try {

			// Only the font factor key is handled; every other key is ignored. The base sizes are
			// not re-read, only the factor, so each view is resized with the same formula the
			// constructor used.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				
				float otherTextFontSizeFactor = 
						getActivity().getOtherTextFontSizeFactor();

				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize3 * otherTextFontSizeFactor);
				
				labelNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize4 * otherTextFontSizeFactor);
				labelNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize4 * otherTextFontSizeFactor);
				labelNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize4 * otherTextFontSizeFactor);
				labelLanguageDisplayed.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize4 * otherTextFontSizeFactor);
				
				buttonNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSizeButtonDefault * otherTextFontSizeFactor);
				buttonNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSizeButtonDefault * otherTextFontSizeFactor);
				buttonNumberOfSec.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSizeButtonDefault * otherTextFontSizeFactor);
				
				currentValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize6 * otherTextFontSizeFactor);
				minValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSizeTextViewDefault * otherTextFontSizeFactor);
				maxValueNumberOfImages.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSizeTextViewDefault * otherTextFontSizeFactor);
				
				currentValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize6 * otherTextFontSizeFactor);
				minValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSizeTextViewDefault * otherTextFontSizeFactor);
				maxValueNumberOfOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSizeTextViewDefault * otherTextFontSizeFactor);
				
				currentValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize6 * otherTextFontSizeFactor);
				minValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSizeTextViewDefault * otherTextFontSizeFactor);
				maxValueNumberOfSecs.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSizeTextViewDefault * otherTextFontSizeFactor);
			}
		} catch(Exception exception) {
			// Also catches the failures raised when constructor setup stopped early and these
			// views are still null.
			exception.printStackTrace();
		}
	}
}
