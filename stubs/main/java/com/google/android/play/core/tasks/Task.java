// Stand-in for Play Core (com.google.android.play:core), not served by the registry: only the members this app calls.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task that is already complete when made; listeners are called later on the main looper. */
public class Task<T> {

	private final boolean successful;
	private final T result;

	public Task(boolean successful, T result) {
		this.successful = successful;
		this.result = result;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public T getResult() {
		return result;
	}

	public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
