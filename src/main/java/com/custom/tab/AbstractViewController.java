/*
 * Base for one screen inside a tab: its helpers reach the activity, resources and default
 * preferences through the tab root manager given at construction. The navigation methods hand this
 * screen to that manager's stack, and the empty hooks are what the manager calls on resume,
 * destroy, configuration and preference changes.
 */
package com.custom.tab;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.miletor.ko.FiftyLanguagesActivity;

/**
 * One screen of a tab: inflates its layout when it is created and lives on the stack of its tab root manager
 */
public abstract class AbstractViewController {

	private final AbstractTabRootManager tabRootManager;
	private final View view;

	public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutResId) {
		this.tabRootManager = tabRootManager;
		// Inflated with no parent, so the layout root's own layout_ attributes are not applied;
		// the caller still has to push the screen.
		this.view = tabRootManager.getInflater().inflate(layoutResId, null);
	}

	public FiftyLanguagesActivity getActivity() {
		return tabRootManager.getActivity();
	}

	public AbstractTabRootManager getTabRootManager() {
		return tabRootManager;
	}

	public View getView() {
		return view;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public Resources getResources() {
		return getActivity().getResources();
	}

	public String getString(int resId) {
		return getActivity().getString(resId);
	}

	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	public FragmentManager getSupportFragmentManager() {
		return getActivity().getSupportFragmentManager();
	}

	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void pushViewController(AbstractViewController viewController) {
		tabRootManager.pushViewController(viewController);
	}

	public void pushViewControllerClearingAll(AbstractViewController viewController) {
		tabRootManager.pushViewControllerClearingAll(viewController);
	}

	public void finish() {
		// Closes only this screen; on the bottom screen back refuses and nothing happens.
		tabRootManager.remove(this);
	}

	public void back(int count) {
		// The result is dropped, so a count that would reach the bottom screen is ignored
		// silently.
		tabRootManager.back(this, count);
	}

	/**
	 * @return true when the back key was used: this screen was closed
	 */
	public boolean onBackPressed() {
		// False on the bottom screen, which lets the activity handle the key.
		return tabRootManager.back(this, 1);
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
