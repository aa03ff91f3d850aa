/*
 * Every call here is passed to the wrapped fragment delegate zzb, and a RemoteException from it is
 * rethrown as the unchecked RuntimeRemoteException, so lifecycle callers need no checked handling.
 * Methods that take a Bundle never hand the caller's Bundle over directly. They run it and a fresh
 * Bundle through zzca.zzb, pass the fresh one to the delegate, then run the fresh one and the
 * caller's Bundle back through zzca.zzb. onCreate also pulls panorama options from the fragment's
 * arguments, and getStreetViewPanoramaAsync wraps the caller's callback in zzam.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.StreetViewLifecycleDelegate;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * StreetViewLifecycleDelegate that forwards the lifecycle events of a fragment
 * to the wrapped IStreetViewPanoramaFragmentDelegate.
 */
@VisibleForTesting
final class zzan implements StreetViewLifecycleDelegate
{
	public final Fragment zza;
	public final IStreetViewPanoramaFragmentDelegate zzb;

	/**
	 * Both arguments are required: Preconditions.checkNotNull throws on null, and it checks the
	 * delegate before the fragment.
	 */
	public zzan(Fragment fragment,
			IStreetViewPanoramaFragmentDelegate delegate)
	{
		this.zzb = (IStreetViewPanoramaFragmentDelegate) Preconditions
				.checkNotNull(delegate);
		this.zza = (Fragment) Preconditions.checkNotNull(fragment);
	}

	public void getStreetViewPanoramaAsync(
			final OnStreetViewPanoramaReadyCallback callback)
	{
		try
		{
			// zzam turns the delegate it later receives into a StreetViewPanorama and passes it to
			// callback.onStreetViewPanoramaReady.
			this.zzb
					.getStreetViewPanoramaAsync(new zzam(this, callback));
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		IObjectWrapper view;
		try
		{
			Bundle modifyArgs = new Bundle();
			zzca.zzb(savedInstanceState, modifyArgs);
			view = this.zzb
					.onCreateView(ObjectWrapper.wrap(inflater), ObjectWrapper.wrap(container),
							modifyArgs);
			// The reversed argument pair hands modifyArgs back toward savedInstanceState, and it
			// runs only after the delegate has had the Bundle.
			zzca.zzb(modifyArgs, savedInstanceState);
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
		// The delegate returns the view wrapped in an IObjectWrapper, so unwrapping and casting
		// yields the View the fragment shows.
		return (View) ObjectWrapper.unwrap(view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			Bundle modifyArgs = new Bundle();
			zzca.zzb(savedInstanceState, modifyArgs);

			// Options are taken only when arguments exist and contain the
			// StreetViewPanoramaOptions key; otherwise the delegate gets modifyArgs without them.
			Bundle fragmentArgs = this.zza.getArguments();
			if ((fragmentArgs != null)
					&& (fragmentArgs.containsKey("StreetViewPanoramaOptions")))
			{
				zzca.zzc(modifyArgs, "StreetViewPanoramaOptions",
						fragmentArgs.getParcelable("StreetViewPanoramaOptions"));
			}
			// This must follow the zzca.zzc step so that the delegate sees the options in the same
			// Bundle.
			this.zzb.onCreate(modifyArgs);
			zzca.zzb(modifyArgs, savedInstanceState);
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}

	@Override
	public void onResume()
	{
		try
		{
			this.zzb.onResume();
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}

	@Override
	public void onPause()
	{
		try
		{
			this.zzb.onPause();
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}

	@Override
	public void onDestroyView()
	{
		try
		{
			this.zzb.onDestroyView();
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			this.zzb.onDestroy();
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}

	@Override
	public void onLowMemory()
	{
		try
		{
			this.zzb.onLowMemory();
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}

	@Override
	public void onInflate(Activity activity,
			Bundle options,
			Bundle savedInstanceState)
	{
		try
		{
			Bundle modifyArgs = new Bundle();
			zzca.zzb(savedInstanceState, modifyArgs);
			this.zzb.onInflate(ObjectWrapper.wrap(activity),
					null, modifyArgs);
			zzca.zzb(modifyArgs, savedInstanceState);
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		try
		{
			// outState serves as input here and is run back through zzca.zzb with modifyArgs after
			// the delegate's onSaveInstanceState call.
			Bundle modifyArgs = new Bundle();
			zzca.zzb(outState, modifyArgs);
			this.zzb.onSaveInstanceState(modifyArgs);
			zzca.zzb(modifyArgs, outState);
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}

	@Override
	public void onStart()
	{
		try
		{
			this.zzb.onStart();
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}

	@Override
	public void onStop()
	{
		try
		{
			this.zzb.onStop();
		}
		catch (RemoteException re)
		{
			throw new RuntimeRemoteException(re);
		}
	}
}
