/*
 * Orders strings case-insensitively, so "a.txt" and "A.TXT" compare as equal.
 */
package com.android.utils;

import java.util.Comparator;

public class FilenameComparator implements Comparator<String>{
	
	@Override
	public int compare(String filename1, String filename2) {
		return filename1.compareToIgnoreCase(filename2);
	}

}
