/*
 * Sets up the steps screen: the constructor locks the activity to portrait and shows the banner of
 * the current learning language, and showStepAlertMessage opens the hint dialog for one step
 * unless hints were turned off.
 */
package com.miletor.viewcontrollers;

import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

/**
 * The steps course; each step (1 to 7, as in the placement test) has its hints
 */
public class StepsViewController extends AbstractViewController {

	/**
	 * Row n-1 holds the two hint strings of step n; there are 7 rows, so steps 1 to 7.
	 */
	private static final int[][] STEP_HINTS = { { R.string.text_1_step_s4, R.string.text_2_step_s4 },
			{ R.string.text_1_step_s7, R.string.text_2_step_s7 }, { R.string.text_1_step_s8, R.string.text_2_step_s8 },
			{ R.string.text_1_step_s9, R.string.text_2_step_s9 }, { R.string.text_1_step_v6, R.string.text_2_step_v6 },
			{ R.string.text_1_step_v7, R.string.text_2_step_v7 }, { R.string.text_1_step_v8, R.string.text_2_step_v8 } };

	public StepsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_steps);
		// A failure here is only logged, so the screen is still created.
		try {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			((ImageView) findViewById(R.id.iv_banner_logo)).setImageResource(Utils.getBannerResourceID(Utils.getLearingLanguageCode()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showStepAlertMessage(boolean isCheckBoxShown, int stepIndex) {
		try {
			// Hints show until KEY_SHOW_STEPS_INSTRUCTION is set false; an unset key counts as
			// true.
			if (getSharedPreferences().getBoolean(Constants.KEY_SHOW_STEPS_INSTRUCTION, true)) {
				// stepIndex 3 reads row 2, the s8 pair; an index outside 1 to 7 throws, is only
				// logged, and no dialog shows.
				DialogUtils.showStepAlertMessage(getActivity(), stepIndex, isCheckBoxShown, getString(STEP_HINTS[stepIndex - 1][0]),
						getString(STEP_HINTS[stepIndex - 1][1]), getString(R.string.reactiveate_the_instruction), getSharedPreferences());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
