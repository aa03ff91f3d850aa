/*
 * Places database files whose names match DATABSE_FILE_PATTERN in app-specific external storage
 * when the stored mode says so, and holds one lazily created Volley request queue. The storage
 * mode is read once from the APP_MODE preferences, defaulting to external, and setOnSdCard writes
 * it back synchronously with commit.
 */
package com.miletor.ko;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.android.utils.FileUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.zalnotor.db.DatabaseHelper;

import java.io.File;

import javax.net.ssl.SSLSocketFactory;

public class FiftyLanguagesApp extends MultiDexApplication {
	public RequestQueue mRequestQueue;
	public static final File ROOT = Environment.getExternalStorageDirectory();
	public SharedPreferences sharedPreferences;
	public boolean isOnSdCard;

	@Override
	public File getDatabasePath(String name) {
		File f = null;
		try {
			String fileName = name;
			int index;
			// Only the part from the last slash onward is tested, slash included, so dir/a.db
			// gives /a.db; a name whose only slash is at index 0 is tested whole.
			if((index = name.lastIndexOf("/")) > 0) {
				fileName = name.substring(index);
			}
			if (DatabaseHelper.DATABSE_FILE_PATTERN.matcher(fileName).find()) {
				initSharedPreference();
				if(isOnSdCard()) {
					File base = getExternalFilesDir(null);
					f = new File(base, name);
					// fall back to internal storage when there is too little external space
					if(!f.exists() && FileUtils.getExternalAvailableSpaceInMB(this) < 35) {
						return super.getDatabasePath(name);
					}
					if(!base.exists()) {
						base.mkdirs();
					}
				} else {
					return super.getDatabasePath(name);
				}
			} else {
				f =  super.getDatabasePath(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On an exception this returns f as it stood, which is null if the failure came before f
		// was set.
		return f;
	}
	
	public RequestQueue getRequestQueue(Context context, SSLSocketFactory factory) {
		// Created once, so the context and factory of the first call decide the queue and later
		// arguments are ignored.
		if (this.mRequestQueue == null) {
			if(factory != null) {
				this.mRequestQueue = Volley.newRequestQueue(context,
    				new HurlStack(null, factory));
			} else {
				this.mRequestQueue = Volley.newRequestQueue(context);
			}
		}

		return this.mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, Context context, SSLSocketFactory socketFactory) {
		getRequestQueue(context, socketFactory).add(req);
	}
	
	public final void initSharedPreference() {
		try {
			if(sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("APP_MODE", Context.MODE_PRIVATE);
				isOnSdCard = sharedPreferences.getBoolean("KEY_IS_ON_SDCARD", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean isOnSdCard() {
		initSharedPreference();
		return isOnSdCard;
	}
	
	public void setOnSdCard(boolean isOnSdCard) {
		initSharedPreference();
		this.isOnSdCard = isOnSdCard;
		sharedPreferences.edit()
		.putBoolean("KEY_IS_ON_SDCARD", isOnSdCard)
		.commit();
	}
}
