/*
 * Callbacks for download completion, unzip completion and integer progress.
 */
package com.miletor.ko;

public interface DownloadAndUnzipListener {
	public void downloadedCompleted();
	public void unzippingCompleted();
	public void progress(int p);
}
