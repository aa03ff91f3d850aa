/*
 * Shows a source and a destination point on a Google map, each with a pin marker and a route
 * between them, then fits the camera to both points. onCreate asks the map fragment for its map
 * asynchronously, and all map work happens in the ready callback. That callback reads the four
 * coordinates from the launching intent, adds the markers, hands both points to
 * RouteUtils.showRoute and waits for the map to load before framing the view. The marker fields
 * let the click listener tell the two pins apart, and onDestroy removes the map fragment before
 * the activity is torn down.
 */
package com.miletor.ko;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.utils.Constants;
import com.zalnotor.utility.route.RouteUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShowRouteOnMapActivity extends FragmentActivity
{
	public GoogleMap mMap;
	public SupportMapFragment supportMapFragment;
	public Marker sMarker, dMarker;
	/**
	 * latitude and longitude hold the destination, and the Source pair holds the source; all four
	 * are filled from intent extras inside onMapReady.
	 */
	public double latitude, longitude, latitudeSource, longitudeSource;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.rd_show_route_on_map);
			// The cast assumes R.id.map in the layout is a SupportMapFragment; getMapAsync
			// delivers the map later, so mMap can only be used inside the callback.
			supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			supportMapFragment.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					mMap = googleMap;
					try
					{
						if (mMap != null)
						{
							mMap.getUiSettings().setZoomControlsEnabled(true);
							// Sets an initial zoom level of 15; onMapLoaded later replaces this
							// view with one that fits both markers.
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
							mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
							{
								@Override
								public boolean onMarkerClick(Marker marker)
								{
									if (marker != null)
									{
										// equals compares against the two saved Marker objects, so
										// only they show a label. Returning true consumes every
										// marker click, which stops the map's default centering
										// and info window.
										if (marker.equals(sMarker))
											Toast.makeText(ShowRouteOnMapActivity.this, getString(R.string.source), Toast.LENGTH_LONG).show();
										else if (marker.equals(dMarker))
											Toast.makeText(ShowRouteOnMapActivity.this, getString(R.string.destination), Toast.LENGTH_LONG).show();
									}
									return true;
								}
							});
						}
						// A missing extra gives 0.0, which places that point at latitude 0,
						// longitude 0 instead of failing.
						latitude = getIntent().getDoubleExtra(Constants.KEY_LATITUDE, 0.0);
						longitude = getIntent().getDoubleExtra(Constants.KEY_LONGITUDE, 0.0);
						latitudeSource = getIntent().getDoubleExtra(Constants.KEY_LATITUDE_2, 0.0);
						longitudeSource = getIntent().getDoubleExtra(Constants.KEY_LONGITUDE_2, 0.0);
						Log.i("DREG", "latitude=" + latitude + ",longitude=" + longitude + ",latitudeSource=" + latitudeSource + ",longitudeSource=" + longitudeSource);
						final LatLng sLatLng = new LatLng(latitudeSource, longitudeSource);
						final LatLng dLatLng = new LatLng(latitude, longitude);
						MarkerOptions sOpt = new MarkerOptions();
						sOpt.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin)));
						sOpt.position(sLatLng);
						sMarker = mMap.addMarker(sOpt);
						MarkerOptions dOpt = new MarkerOptions();
						dOpt.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin)));
						dOpt.position(dLatLng);
						dMarker = mMap.addMarker(dOpt);
						RouteUtils.showRoute(mMap, ShowRouteOnMapActivity.this, sLatLng, dLatLng);
						// newLatLngBounds needs a map view that already has a size, so the fit
						// waits for the load callback; 50 is the padding in pixels around the box
						// holding both points.
						mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
						{
							@Override
							public void onMapLoaded()
							{
								try
								{
									LatLngBounds.Builder builder = new LatLngBounds.Builder();
									builder.include(sLatLng);
									builder.include(dLatLng);
									mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
								}
								catch (Exception exception)
								{
									exception.printStackTrace();
								}
							}
						});
					}
					catch (Exception exception)
					{
						exception.printStackTrace();
					}
				}
			});
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// Any exception from removing the fragment is only printed, and super.onDestroy still
			// runs afterwards.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(supportMapFragment);
			ft.commit();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		super.onDestroy();
	}
}
