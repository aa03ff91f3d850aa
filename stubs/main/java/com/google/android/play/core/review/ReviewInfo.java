// Stand-in for Play Core (com.google.android.play:core), not served by the registry: only the members this app calls.
package com.google.android.play.core.review;

public final class ReviewInfo {

	ReviewInfo() {
	}
}
