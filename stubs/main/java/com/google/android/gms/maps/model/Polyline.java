// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), not served by the registry: only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final float width;
	private final int color;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<>(options.points);
		width = options.width;
		color = options.color;
	}
}
