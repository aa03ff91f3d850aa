/*
 * Lets the user choose a pause duration from 0.0 to 4.0 seconds in 0.5 steps and saves it under
 * "PAUSE_DURATION_KEY". The SeekBar works in hundredths of a second; dragging shows the value
 * rounded to the nearest step, and releasing snaps the thumb to that step. Saving parses the shown
 * label back with the default locale, so the stored value is always the rounded step.
 */
package com.miletor.viewcontrollers;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.DialogUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.text.NumberFormat;
import java.util.Locale;

public class WordlistPreferencesViewController extends AbstractViewController {
	
	public View v;
	public SeekBar seekBarPauseDuration;
	public TextView currentValuePauseDuration;
	public TextView minValuePauseDuration;
	public TextView maxValuePauseDuration;
	public float pauseDuration;
	public float pauseDurationStepSize = .5f;


	public WordlistPreferencesViewController(final AbstractTabRootManager rootManager) {
		super(rootManager, R.layout.wordlist_settings);
		try {
			
			this.v = getView();
			this.seekBarPauseDuration = (SeekBar) v.findViewById(R.id.seek_bar_pause_duration);
			this.currentValuePauseDuration = (TextView) v.findViewById(R.id.current_value_pause_duration);
			this.minValuePauseDuration = (TextView) v.findViewById(R.id.min_value_pause_duration);
			this.maxValuePauseDuration = (TextView) v.findViewById(R.id.max_value_pause_duration);
			// Defaults to 1.0 second when nothing is saved yet.
			this.pauseDuration = getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 1.0f);
			
			this.minValuePauseDuration.setText(String.format(Locale.getDefault(), "%.1f", 0.0f));
			this.maxValuePauseDuration.setText(String.format(Locale.getDefault(), "%.1f", 4.0f));
			this.currentValuePauseDuration.setText(String.format(Locale.getDefault(), "%.1f", pauseDuration));
			
			// progress is the pause duration in hundredths of a second
			seekBarPauseDuration.setMax(Math.round(400.0f));
			// A stored 1.5 seconds becomes progress 150.
			seekBarPauseDuration.setProgress(Math.round((pauseDuration - 0.0f) * 100));
			
			seekBarPauseDuration.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Float division picks the nearest step: progress 180 / 50 = 3.6, rounded to
					// 4, which sets progress to 200, i.e. 2.0 s.
					int remainder = Math.round(seekBar.getProgress()/(100 * pauseDurationStepSize)); 
					float newProgress = (remainder * pauseDurationStepSize) * 100f;
					seekBar.setProgress((int) newProgress);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					
					// Progress 130 / 50 = 2.6 rounds to 3, so the label shows 1.5 while dragging.
					int remainder = Math.round(progress/(100 * pauseDurationStepSize)); 
					float value = pauseDurationStepSize * remainder;
					currentValuePauseDuration.setText(String.format(Locale.getDefault(), "%.1f", (value + 0.0f)));

				}
			});
				
				
			v.findViewById(R.id.button_save_pause_duration).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try{
						
						NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
						// Parses with the same default locale String.format used, so a label like
						// "1,5" under a comma locale still reads back as 1.5.
						Number userInputNumber  = format.parse(currentValuePauseDuration.getText().toString());
						// commit writes synchronously; any parse or save failure shows the
						// exception text in an alert instead of the toast.
						getSharedPreferences().edit().putFloat("PAUSE_DURATION_KEY", userInputNumber.floatValue()).commit();
						DialogUtils.showToast(getActivity(), getString(R.string.saved), Toast.LENGTH_LONG);
					}catch (Exception e) {
						DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
						e.printStackTrace();
					}

				}
			});
	
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
