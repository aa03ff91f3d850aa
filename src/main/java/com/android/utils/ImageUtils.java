/*
 * Decodes an image file and shows it in an ImageView, scaled so its longer side equals size with
 * the aspect ratio kept; an undecodable file leaves the view unchanged.
 */
package com.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class ImageUtils {
	
	public final static Bitmap getResizeImage(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), false);
	}

	public final static void setBitmap(ImageView imageView, File file, int size) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				// E.g. 800x600 with size 200 gives factor 0.25 and 200x150; getResizeImage raises
				// a side that rounds to 0 up to 1.
				float factor = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
				imageView.setImageBitmap(getResizeImage(bitmap, Math.round(bitmap.getWidth() * factor), Math.round(bitmap.getHeight() * factor)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
