/*
 * Shows a checkbox that switches transliteration display, stored as the boolean
 * "KEY_SHOW_TRANSLITERATION" in shared preferences. While the screen is open, the tab widget is
 * hidden and the screen is locked to portrait; both are restored in onDestroy. Each change of the
 * checkbox writes the preference at once and refreshes the sample text through manageDisplay.
 */
package com.miletor.viewcontrollers;

import android.content.pm.ActivityInfo;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

/**
 *
 * This controller is for show transliteration option to users
 */

public class TransliterationSettingsViewController extends AbstractViewController {
	
	public View v;
	public TextView tvTransliteration;
	public TextView titleTextView;
	public TextView tvTransliterationExample;
	public CheckBox checkBoxTransliteration;

	public TransliterationSettingsViewController(AbstractTabRootManager tabRootManager) 
	{
		super(tabRootManager, R.layout.transliteration_settings);
		try{
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			v = getView();
			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			tvTransliterationExample = (TextView)v.findViewById(R.id.tv_transliteration_example);
			tvTransliteration = (TextView)v.findViewById(R.id.tv_transliteration);
			// The title is sized in pixels as textSize3 times the other-text factor.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getOtherTextFontSizeFactor() * getActivity().getTextSize3());
			
			checkBoxTransliteration = (CheckBox)v.findViewById(R.id.checkbox_transliteration);
			// The initial state comes from the preference, true when the key is absent; it is set
			// before the listener is attached, so it causes no write.
			checkBoxTransliteration.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
			checkBoxTransliteration.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try{
						// commit writes the value before the display is refreshed.
						getSharedPreferences().edit().putBoolean("KEY_SHOW_TRANSLITERATION", isChecked).commit();
						manageDisplay();
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			// This call is needed because the initial setChecked ran before any listener was
			// attached.
			manageDisplay();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public final void manageDisplay()
	{
		try{
			boolean isChecked = checkBoxTransliteration.isChecked();
			// INVISIBLE hides the text but keeps its space in the layout.
			tvTransliteration.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
			// The sample comes from one of two string resources parsed as HTML.
			tvTransliterationExample.setText(Html.fromHtml(isChecked ? getString(R.string.transliteration_on) : getString(R.string.transliteration_off)));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onDestroy() {
		
		try{
			// Undoes the hidden tabs and the portrait lock set in the constructor.
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	

}
