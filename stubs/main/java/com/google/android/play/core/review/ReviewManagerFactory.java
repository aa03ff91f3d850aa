// Stand-in for Play Core (com.google.android.play:core), not served by the registry: only the members this app calls.
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {

	private ReviewManagerFactory() {
	}

	public static ReviewManager create(Context context) {
		return new ReviewManager();
	}
}
