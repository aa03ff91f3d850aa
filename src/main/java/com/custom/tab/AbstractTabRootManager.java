/*
 * Keeps one tab's screens as a stack; each pushed screen's view is added as the ViewAnimator's
 * last child and shown. back and clear take screens off from the top down, remove their views and
 * call their onDestroy, and the forwarding methods pass activity events to the top screen or to
 * all screens.
 */
package com.custom.tab;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.miletor.ko.FiftyLanguagesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stack of screens of one tab; the top screen is the one shown in the tab's ViewAnimator
 */
public abstract class AbstractTabRootManager {

	private final FiftyLanguagesActivity activity;
	private final LayoutInflater inflater;
	private final ViewAnimator animator;
	private final List<AbstractViewController> stack = new ArrayList<AbstractViewController>();

	public AbstractTabRootManager(FiftyLanguagesActivity activity, LayoutInflater inflater, ViewAnimator animator) {
		this.activity = activity;
		this.inflater = inflater;
		this.animator = animator;
	}

	public FiftyLanguagesActivity getActivity() {
		return activity;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public AbstractViewController getTopViewController() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	public void pushViewController(AbstractViewController viewController) {
		stack.add(viewController);
		animator.addView(viewController.getView());
		// The new view is the last child, so showing the last child displays it.
		animator.setDisplayedChild(animator.getChildCount() - 1);
	}

	public void pushViewControllerClearingAll(AbstractViewController viewController) {
		clear();
		pushViewController(viewController);
	}

	/**
	 * Closes the given screen and the count-1 screens below it; false when that would empty the stack
	 */
	public boolean back(AbstractViewController viewController, int count) {
		int index = stack.indexOf(viewController);
		// Index 0 may never be closed: for stack A, B, C, back(C, 2) closes C and B, while back(B,
		// 2) would reach A and returns false with nothing changed.
		if (index < 0 || index - count + 1 < 1) {
			return false;
		}
		// Removing from the highest index down keeps the lower indexes valid.
		for (int i = index; i > index - count; i--) {
			destroy(stack.remove(i));
		}
		animator.setDisplayedChild(animator.getChildCount() - 1);
		// True only when the given screen was the top before removal; in the back(C, 2) example
		// index 2 equals 1 + 2 - 1, so A is resumed.
		if (index == stack.size() + count - 1) {
			getTopViewController().onResume();
		}
		return true;
	}

	public void remove(AbstractViewController viewController) {
		back(viewController, 1);
	}

	public void clear() {
		while (!stack.isEmpty()) {
			destroy(stack.remove(stack.size() - 1));
		}
	}

	private void destroy(AbstractViewController viewController) {
		animator.removeView(viewController.getView());
		// A failing onDestroy is only logged, so clear still tears down the remaining screens.
		try {
			viewController.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onBackPressed() {
		AbstractViewController top = getTopViewController();
		return top != null && top.onBackPressed();
	}

	public void onResume() {
		AbstractViewController top = getTopViewController();
		if (top != null) {
			top.onResume();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		for (AbstractViewController viewController : new ArrayList<AbstractViewController>(stack)) {
			viewController.onConfigurationChanged(newConfig);
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		for (AbstractViewController viewController : new ArrayList<AbstractViewController>(stack)) {
			// The copy lets callbacks change the stack during the loop, and this check skips
			// screens an earlier callback took off.
			if (stack.contains(viewController)) {
				viewController.onSharedPreferenceChanged(sharedPreferences, key);
			}
		}
	}
}
