/*
 * Lets the user choose three font size factors, for native-language, learning-language and other
 * text, using pickers that show percentages from 50 to 200. The constructor hides the tab widget,
 * locks the screen to portrait, reads the current factors from the activity and sets each picker
 * to the factor times ten. Picker changes only update the pending fields. A change to the
 * other-text factor also resizes this screen's labels at once. onDestroy writes each changed
 * factor to shared preferences and then restores the tabs and orientation, so preference listeners
 * see new values only when the screen closes.
 */
package com.miletor.viewcontrollers;

import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.utils.Constants;
import com.zalnotor.ui.NumberPicker;
import com.zalnotor.ui.NumberPicker.OnChangedListener;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

/**
 * This is the view controller for text size adjustments for all languages
 * 
 */

public class TextSizeSettingsViewController extends AbstractViewController {
	public View v;
	public TextView titleTextView;
	public NumberPicker nativeLangTextFontSizePicker;
	public NumberPicker learningLangTextFontSizePicker;
	public NumberPicker staticTextFontSizePicker;
	public TextView nativeLangTextView;
	public TextView learningLangTextView;
	public TextView staticTextView;
	/**
	 * Pending factors, for example 1.2 for 120 percent, compared with the activity's stored values
	 * in onDestroy.
	 */
	public float valueNativeLang;
	public float valueLearningLang;
	public float valueStaticText;
	public float textSize3;
	public float textSize2;

	public TextSizeSettingsViewController(AbstractTabRootManager tabRootManager) 
	{
		super(tabRootManager, R.layout.text_size_settings);
		try{
			
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			v = getView();
			// Sixteen labels, matching the sixteen values from 5 to 20 in setRange below, so value
			// 12 lines up with "120".
			String[] data = {"50", "60","70", "80","90", "100", "110","120", "130","140", "150", "160","170", "180","190", "200"};
			
			textSize3 = getActivity().getTextSize3();
			textSize2 = getActivity().getTextSize2();
			
			nativeLangTextFontSizePicker = (NumberPicker)v.findViewById(R.id.native_font_size);
			learningLangTextFontSizePicker = (NumberPicker)v.findViewById(R.id.learning_font_size);
			staticTextFontSizePicker = (NumberPicker)v.findViewById(R.id.other_font_size);
			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			nativeLangTextView = (TextView)v.findViewById(R.id.native_font_label);
			learningLangTextView = (TextView)v.findViewById(R.id.learning_font_label);
			staticTextView = (TextView)v.findViewById(R.id.other_font_label);
			nativeLangTextView.setText(getString(R.string.native_language_font_size));
			learningLangTextView.setText(getString(R.string.learning_language_font_size));
			staticTextView.setText(getString(R.string.other_lable_font_size));
			
			// After the division by ten in the listeners, the range 5 to 20 gives factors from 0.5
			// to 2.0.
			nativeLangTextFontSizePicker.setRange(5, 20, data);
			learningLangTextFontSizePicker.setRange(5, 20, data);
			staticTextFontSizePicker.setRange(5, 20, data);

			valueNativeLang = getActivity().getNativeLangFontSizeFactor();
			valueLearningLang = getActivity().getLearningLangFontSizeFactor();
			valueStaticText = getActivity().getOtherTextFontSizeFactor();
			
			// The screen's own text uses the other-text factor, applied in raw pixels.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * valueStaticText);
			nativeLangTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * valueStaticText);
			learningLangTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * valueStaticText);
			staticTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * valueStaticText);
			
			// A factor becomes a picker value by multiplying by ten; for example, 1.2 gives 12,
			// and the int cast truncates, so a stored 1.25 shows as 12.
			nativeLangTextFontSizePicker.setCurrent((int)(valueNativeLang * 10));
			learningLangTextFontSizePicker.setCurrent((int)(valueLearningLang * 10));
			staticTextFontSizePicker.setCurrent((int)(valueStaticText * 10));
			
			nativeLangTextFontSizePicker.setOnChangeListener(new OnChangedListener() {
				
				public void onChanged(NumberPicker picker, int oldVal, int newVal) 
				{
					try{
						// A picker value of 12 becomes 1.2f; it is only held here until onDestroy
						// saves it.
						valueNativeLang = (float)newVal/10;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			learningLangTextFontSizePicker.setOnChangeListener(new OnChangedListener(){

				public void onChanged(NumberPicker picker, int oldVal, int newVal) 
				{
					try{
						valueLearningLang = (float)newVal/10;
					}catch(Exception e){
						e.printStackTrace();
					}
				}});
			
			staticTextFontSizePicker.setOnChangeListener(new OnChangedListener(){

				public void onChanged(NumberPicker picker, int oldVal, int newVal) 
				{
					try{
						// The other-text factor previews at once by resizing the title and the
						// three labels with the new value.
						valueStaticText = (float)newVal/10;
						titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * valueStaticText);
						nativeLangTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * valueStaticText);
						learningLangTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * valueStaticText);
						staticTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * valueStaticText);
					}catch(Exception e){
						e.printStackTrace();
					}
				}});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		
		try{
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			// Each factor is written under its own key only when it differs exactly from the
			// activity's current value, and each write commits on its own.
			if(valueNativeLang != getActivity().getNativeLangFontSizeFactor()) 
				getSharedPreferences().edit().putFloat(Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE, valueNativeLang).commit();
			if(valueLearningLang != getActivity().getLearningLangFontSizeFactor()) 
				getSharedPreferences().edit().putFloat(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE, valueLearningLang).commit();
			if(valueStaticText != getActivity().getOtherTextFontSizeFactor()) 
				getSharedPreferences().edit().putFloat(Constants.KEY_FONT_FACTOR_OTHETRS, valueStaticText).commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	
		// The base class is destroyed only after the factors are saved.
		super.onDestroy();
	}
	


}
