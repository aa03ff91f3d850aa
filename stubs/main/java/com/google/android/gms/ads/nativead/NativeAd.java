// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served by the registry: only the members this app calls.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

	public abstract static class Image {
		public abstract Drawable getDrawable();
	}

	public abstract String getHeadline();

	public abstract String getBody();

	public abstract String getCallToAction();

	public abstract Image getIcon();

	public abstract String getPrice();

	public abstract String getStore();

	public abstract Double getStarRating();

	public abstract String getAdvertiser();
}
