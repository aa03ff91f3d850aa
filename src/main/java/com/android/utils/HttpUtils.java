/*
 * Networking helpers. The addToRequestQueue overloads hand Volley requests to the application
 * class along with the factory from getSSLSocketFactory. getHttpResponse downloads a URL body
 * synchronously. getSSLSocketFactory builds a TLSv1.2 NoSSLv3SocketFactory only below API 21 and
 * returns null otherwise. Before each connection, getHttpResponse calls makeConnectionTrusted,
 * which installs a non-null factory as the process-wide HttpsURLConnection default.
 */
package com.android.utils;

import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.miletor.ko.FiftyLanguagesApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {

	public static void addToRequestQueue(final Context activity, int method, String url, 
			Response.Listener<String> listener, Response.ErrorListener eListener, final Map<String, String> params){
		// The anonymous subclass returns params from getParams, which Volley reads as the form
		// body for POST or PUT requests.
		StringRequest req = new StringRequest(method, url, listener, eListener){
			@Override
			public Map<String, String> getParams() {
				return params;
			}
		};
		addToRequestQueue(activity, req);
	}
	
	
	public static void addToRequestQueue(final Context activity, final Request request){
		// The application context must be the app class; otherwise the ClassCastException is
		// caught and printed, and the request is never queued.
		try{
			((FiftyLanguagesApp) activity.getApplicationContext()).addToRequestQueue(request, activity.getApplicationContext(), getSSLSocketFactory());
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Returns the whole body only for status 200 and null for any other status; a malformed URL,
	 * failed connection or 5000 ms connect timeout throws IOException.
	 */
	public final static byte[] getHttpResponse(String urlString)  throws IOException {
		URL url = null;
		url = new URL(urlString);
		makeConnectionTrusted();
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setConnectTimeout(5000);
		urlConnection.setRequestMethod("GET");
		urlConnection.connect();
		if(urlConnection.getResponseCode() == 200) {
			InputStream inputStream = urlConnection.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while((bytesRead = inputStream.read(buffer)) != -1){
				if(bytesRead > 0)
					outputStream.write(buffer, 0, bytesRead);
			}
			byte[] byteArray = outputStream.toByteArray();
			outputStream.close();
			inputStream.close();
			urlConnection.disconnect();
			return byteArray;
		}
		return null;
	}

	public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	public final static SSLSocketFactory getSSLSocketFactory() {
		NoSSLv3SocketFactory noSSLv3Factory = null;
		try {
			// On API 21 and later nothing is built and null is returned, so the default factories
			// stay in place.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
				// Null arguments make SSLContext use the default key managers, trust managers and
				// random source.
				sslContext.init(null, null, null);
				noSSLv3Factory = new NoSSLv3SocketFactory(sslContext.getSocketFactory());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noSSLv3Factory;
	}

	public static void makeConnectionTrusted() {
		try {
			SSLSocketFactory factory = getSSLSocketFactory();
			if (factory != null) {
				HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
