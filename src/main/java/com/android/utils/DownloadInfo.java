/*
 * Plain holder for a download's URL, file prefix, key and subfolder, set once by the constructor;
 * the fields are public, so callers can also change them.
 */
package com.android.utils;

public class DownloadInfo {

	public String fileUrl;
	public String filePrefix;
	public String key;
	public String subfolder;
	
	
	public DownloadInfo(String fileUrl, String filePrefix, String key, String subfolder){
		this.fileUrl = fileUrl;
		this.filePrefix = filePrefix;
		this.key = key;
		this.subfolder = subfolder;
	}
	
	public String getFilePrefix(){
		return filePrefix;
	}
	
	public String getFileUrl(){
		return fileUrl;
	}
	
	public String getKey(){
		return key;
	}
	
	public String getSubfolder(){
		return subfolder;
	}
}
