/*
 * Builds route polylines: GMapV2Direction fetches a document for two points and a mode, its
 * ordered points are extracted, and each point is added to a PolylineOptions with the given width
 * and color. showRoute does this for a driving route on an AsyncTask. It then hands the result to
 * onProgressUpdate, which adds it to the map on the UI thread.
 */
package com.zalnotor.utility.route;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.w3c.dom.Document;

import java.util.ArrayList;

public abstract class RouteUtils
{

	/**
	 * bold is passed to PolylineOptions.width, and the points are added in the order getDirection
	 * returns them.
	 */
	public static final PolylineOptions getRoute(GMapV2Direction md, LatLng sPlace, LatLng dPlace, String mode,
			int bold, int color)
	{
		Document doc = md.getDocument(sPlace, dPlace, mode);
		ArrayList<LatLng> directionPoint = md.getDirection(doc);
		PolylineOptions rectLine = new PolylineOptions().width(bold).color(color);

		for (int i = 0; i < directionPoint.size(); i++)
			rectLine.add(directionPoint.get(i));

		return rectLine;
	}

	/**
	 * Creates a new GMapV2Direction on every call.
	 */
	public static final PolylineOptions getRoute(LatLng sPlace, LatLng dPlace, String mode, int bold, int color)
	{
		GMapV2Direction md = new GMapV2Direction();

		return getRoute(md, sPlace, dPlace, mode, bold, color);

	}

	public static void showRoute(final GoogleMap map, Context context, final LatLng sLatLng, final LatLng dLatLng)
	{
		new AsyncTask<String, PolylineOptions, String>()
		{
			@Override
			protected String doInBackground(String... params)
			{
				try
				{
					PolylineOptions polylineOptions = getRoute(sLatLng, dLatLng, "driving", 5,
							Color.RED);

					// publishProgress moves the result to onProgressUpdate, which runs on the UI
					// thread where addPolyline is called.
					if (polylineOptions != null) publishProgress(polylineOptions);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onProgressUpdate(PolylineOptions... progress)
			{
				try
				{
					map.addPolyline(progress[0]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}.execute();
	}
}
