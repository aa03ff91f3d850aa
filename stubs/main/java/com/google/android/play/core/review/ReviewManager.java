// Stand-in for Play Core (com.google.android.play:core), not served by the registry: only the members this app calls.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/** No store is reachable: the review flow "completes" without showing anything and is only counted. */
public class ReviewManager {

	public static int launchCount;

	ReviewManager() {
	}

	public Task<ReviewInfo> requestReviewFlow() {
		return new Task<>(true, new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		launchCount++;
		return new Task<>(true, null);
	}
}
