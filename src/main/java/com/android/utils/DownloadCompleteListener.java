/*
 * Callbacks reporting whether a download finished or failed with an exception.
 */
package com.android.utils;

public interface DownloadCompleteListener {

	public void success();

	public void exception(Exception e);

}
