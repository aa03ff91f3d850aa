/*
 * Passes the exception to Utils.getException; the context argument is unused.
 */
package com.android.utils;

import android.content.Context;

public class LogUtils {

	public static void log(Context context, Exception e){
		Utils.getException(e);
	}
}
