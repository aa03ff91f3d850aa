// Stand-in for Play Core (com.google.android.play:core), not served by the registry: only the members this app calls.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
