// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served by the registry: only the members this app calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the real MediaView, which shows the ad's image or video, this one is an empty frame.
 */
public class MediaView extends FrameLayout {

	public MediaView(Context context) {
		super(context);
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
