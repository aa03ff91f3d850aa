/*
 * Builds the settings page of the catch-the-word game and writes each change straight to shared
 * preferences. Two spinners store the chosen index of the falling-view display mode and of the
 * word language. A checkbox stores whether sound is on, and a seek bar with a save button stores
 * the number of rounds, from 2 to 5. The constructor reads the saved values, wires the widgets and
 * sizes the text. onSharedPreferenceChanged resizes the same text when the font factor preference
 * changes, and onDestroy resets the game controller passed to the constructor.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.utils.Constants;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

public class CatchTheWordPreferencesViewController extends AbstractViewController
{
	public View v;

	public TextView titleTextView;
	/**
	 * Base text sizes in pixels, read once from the activity; each label's size is one of these
	 * multiplied by the current font factor.
	 */
	public float textSize3;
	public float textSize2;
	public float textSize6;
	public float textSizeButtonDefault;
	public float textSizeTextViewDefault;

	public TextView showingOptionTitle;
	public Spinner spinnerShowingOption;
	/**
	 * Last stored spinner index, used to skip writes when the spinner reports the position it
	 * already shows.
	 */
	public int currentOption;

	public Spinner spinnerLanguageOption;
	public int currentLanguage;

	public CheckBox checkboxEnableSound;
	public boolean isSoundEnable;
	public TextView tvEnableSound;
	public TextView languageOptionTitle;
	public TextView numberOfRoundTitle;
	/**
	 * The game controller that onDestroy resets.
	 */
	public CatchTheWordViewController ctwvc;

	public SeekBar seekBarNumberOfRounds;
	public TextView currentValueNumberOfRounds;
	public TextView minValueNumberOfRounds;
	public TextView maxValueNumberOfRounds;

	public Button buttonNumberOfRounds ;
	public int numberOfRounds ;
	/**
	 * The number of rounds each snap of the seek bar moves; each round spans 10 progress units.
	 */
	public int numberOfRoundsStepSize= 1 ;

	public CatchTheWordPreferencesViewController(final AbstractTabRootManager tabRootManager,CatchTheWordViewController ctwvc)
	{
		super(tabRootManager, R.layout.rd_catch_the_word_settings);
		try
		{
			this.ctwvc = ctwvc ;
			textSize3 = getActivity().getTextSize3();
			textSize2 = getActivity().getTextSize2();
			textSize6 = getActivity().getTextSize6();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			textSizeTextViewDefault =getActivity().getTextSizeTextViewDefault();
			float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor() ;
			v = getView();
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);

			showingOptionTitle = (TextView) v.findViewById(R.id.tv_falling_view_option);
			languageOptionTitle = (TextView) v.findViewById(R.id.tv_language_option);
			numberOfRoundTitle = (TextView)v.findViewById(R.id.label_number_of_rounds);
			tvEnableSound = (TextView) v.findViewById(R.id.tv_enable_sound);
			spinnerShowingOption = (Spinner) v.findViewById(R.id.spinner_falling_view_option);
			// Index 0 means image and text, 1 only image and 2 only text, matching the order of
			// showingOption below.
			currentOption= getSharedPreferences().getInt("KEY_CATCH_THE_WORD_TOP_VIEW_OPTIONS", 0);

			final String[] showingOption = {getString(R.string.show_image_and_text),getString(R.string.show_only_image),getString(R.string.show_only_text)};
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, showingOption);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerShowingOption.setAdapter(dataAdapter);
			spinnerShowingOption.setSelection(currentOption);
			spinnerShowingOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						// Skips the write when the position is unchanged, as with the callback
						// that follows the initial setSelection.
						if(position!=currentOption)
						{
							currentOption  = position;
							getSharedPreferences().edit().putInt("KEY_CATCH_THE_WORD_TOP_VIEW_OPTIONS", position).commit() ;
						}
					}
					catch (Exception exception)
					{
						exception.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});

			spinnerLanguageOption = (Spinner) v.findViewById(R.id.spinner_language_option);
			// Index 0 means the language being learned and 1 the language spoken, in the order of
			// languageOption.
			currentLanguage= getSharedPreferences().getInt("KEY_CATCH_THE_WORD_LANGUAGE_OPTIONS", 0);

			final String[] languageOption = {getString(R.string.the_language_i_learn),getString(R.string.the_language_i_speak)};
			ArrayAdapter<String> dataAdapterOne = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, languageOption);
			dataAdapterOne.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerLanguageOption.setAdapter(dataAdapterOne);
			spinnerLanguageOption.setSelection(currentLanguage);
			spinnerLanguageOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						if(position!=currentLanguage)
						{
							currentLanguage  = position;
							getSharedPreferences().edit().putInt("KEY_CATCH_THE_WORD_LANGUAGE_OPTIONS", position).commit() ;
						}
					}
					catch (Exception exception)
					{
						exception.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});

			checkboxEnableSound = (CheckBox) v.findViewById(R.id.checkbox_enable_sound);
			isSoundEnable = getSharedPreferences().getBoolean("KEY_CATCH_THE_WORD_SOUND_OPTION", true);
			checkboxEnableSound.setChecked(isSoundEnable);
			checkboxEnableSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Each toggle is written at once with commit; isSoundEnable is not updated
					// here and keeps the value read at construction.
					getSharedPreferences().edit().putBoolean("KEY_CATCH_THE_WORD_SOUND_OPTION", isChecked).commit();		
				}
			}
					);

			seekBarNumberOfRounds = (SeekBar) v.findViewById(R.id.seek_bar_number_of_rounds) ;
			currentValueNumberOfRounds = (TextView) v.findViewById(R.id.current_value_number_of_rounds);
			minValueNumberOfRounds = (TextView) v.findViewById(R.id.min_value_number_of_rounds);
			maxValueNumberOfRounds = (TextView) v.findViewById(R.id.max_value_number_of_rounds);
			// Defaults to 3 when nothing is stored; the clamp keeps a stored value inside the seek
			// bar's range, so 7 shows as 5 and 1 as 2.
			numberOfRounds =  getSharedPreferences().getInt("KEY_CATCH_THE_WORD_NUMBER_OF_ROUNDS_KEY", 3);
			numberOfRounds = Math.max(2, numberOfRounds) ;
			numberOfRounds = Math.min(5, numberOfRounds) ;
			minValueNumberOfRounds.setText(Integer.toString(2));
			maxValueNumberOfRounds.setText(Integer.toString(5));
			currentValueNumberOfRounds.setText(Integer.toString(numberOfRounds)); 
			// Progress runs from 0 to 30, with 10 units per round above the minimum of 2, so 3
			// rounds maps to progress 10 and 5 rounds to 30. The finer scale lets the thumb move
			// smoothly until onStopTrackingTouch snaps it.
			seekBarNumberOfRounds.setMax(3*10);
			seekBarNumberOfRounds.setProgress((numberOfRounds - 2)*10);
			seekBarNumberOfRounds.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					// Snaps the released thumb to the nearest multiple of 10: progress 17 gives
					// round(1.7) = 2, so 20, which shows 4 rounds. This setProgress calls
					// onProgressChanged again with the snapped value.
					seekBar.setProgress(Math.round(seekBar.getProgress()/(1f*numberOfRoundsStepSize*10))*numberOfRoundsStepSize*10) ;					
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Converts progress to rounds above 2 with the same rounding as the snap, so
					// the label matches where the thumb will land: progress 14 gives round(1.4) =
					// 1 and shows 3.
					progress = Math.round(progress/(1f*numberOfRoundsStepSize*10))*numberOfRoundsStepSize ;
					currentValueNumberOfRounds.setText(Integer.toString(progress + 2)); 
				}
			});

			buttonNumberOfRounds = (Button) v.findViewById(R.id.button_save_number_of_rounds) ;

			buttonNumberOfRounds.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Saves the number shown in the label, not the seek-bar progress, and only on
					// this click, so dragging alone stores nothing. The label is only set by this
					// class, always to integer text, so parseInt receives digits.
					getSharedPreferences().edit().putInt("KEY_CATCH_THE_WORD_NUMBER_OF_ROUNDS_KEY", Integer.parseInt(currentValueNumberOfRounds.getText().toString())).commit(); 
				}
			});

			// The title uses textSize3, the option labels textSize2 and the current round value
			// textSize6; onSharedPreferenceChanged repeats these same pairings, so a change here
			// must be copied there.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*otherTextFontSizeFactor);
			showingOptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*otherTextFontSizeFactor);
			languageOptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*otherTextFontSizeFactor);
			tvEnableSound.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*otherTextFontSizeFactor);
			numberOfRoundTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*otherTextFontSizeFactor);
			currentValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize6*otherTextFontSizeFactor);
			minValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTextViewDefault*otherTextFontSizeFactor);
			maxValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTextViewDefault*otherTextFontSizeFactor);
			buttonNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextFontSizeFactor*textSizeButtonDefault);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
	@Override
	public void onDestroy()
	{
		// super runs first; if reset throws, the exception is only printed.
		super.onDestroy();
		try
		{
			ctwvc.reset();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			// Only the font factor key triggers work; the factor is read fresh from the activity,
			// while the base sizes stay the ones cached in the constructor.
			if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key))
			{
				float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor() ;
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*otherTextFontSizeFactor);
				showingOptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*otherTextFontSizeFactor);
				tvEnableSound.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*otherTextFontSizeFactor);
				languageOptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*otherTextFontSizeFactor);
				numberOfRoundTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*otherTextFontSizeFactor);
				currentValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize6*otherTextFontSizeFactor);
				minValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTextViewDefault*otherTextFontSizeFactor);
				maxValueNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTextViewDefault*otherTextFontSizeFactor);
				buttonNumberOfRounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextFontSizeFactor*textSizeButtonDefault);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace(); 
		}
	}
}
