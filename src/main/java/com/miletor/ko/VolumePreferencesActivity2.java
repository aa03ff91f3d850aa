/*
 * Opens the app's preference screen directly on its nested volume screen and keeps the
 * shared-preference flag KEY_IS_VOLUME_PRE_ON true while this activity exists. onCreate inflates
 * the preferences and a custom layout, then sets the flag. onDestroy clears it, and
 * onConfigurationChanged re-applies the layout weights for the new configuration.
 */
package com.miletor.ko;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

public final class VolumePreferencesActivity2 extends PreferenceActivity
{
	public View mainViewContainer;
	public View mainView;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			setContentView(R.layout.custom_preferances);
			mainViewContainer = findViewById(R.id.main_view_container);
			mainView = findViewById(R.id.main_view);
			// Opens the nested screen by simulating a click on the root screen's list, using the
			// volume preference's order as its position; this reaches the right item only if that
			// order equals its index in the list.
			PreferenceScreen ps = (PreferenceScreen) findPreference("pref_key");
			Preference pr = findPreference("volumePreference");
			int number = pr.getOrder();
			ps.onItemClick(null, null, number, 0);
			// commit writes synchronously, so other readers see the flag once onCreate returns.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("KEY_IS_VOLUME_PRE_ON", true).commit();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("KEY_IS_VOLUME_PRE_ON", false).commit();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		try
		{
			// The weights come from integer resources, which can hold different values per
			// configuration; if either view is not in a LinearLayout the cast throws, and the
			// exception is only printed.
			LinearLayout.LayoutParams mainViewContainerParams = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			mainViewContainerParams.weight = getResources().getInteger(R.integer.choose_language_hori);
			mainViewContainer.setLayoutParams(mainViewContainerParams);
			
			LinearLayout.LayoutParams mainViewParams = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			mainViewParams.weight = getResources().getInteger(R.integer.choose_language_verti);
			mainView.setLayoutParams(mainViewParams);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
}
