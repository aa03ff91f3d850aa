// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), not served by the registry: only the members this app calls.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled;

	UiSettings() {
	}

	/**
	 * The value is only stored, so no zoom buttons appear, unlike the Maps library.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
