package com.android.utils;

import android.graphics.Bitmap;

public class ImageUtils {
	
	public final static Bitmap getResizeImage(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), false);
	}

}
