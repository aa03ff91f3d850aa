package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;

/**
 * Wraps the delegate in a GoogleMap and hands it to an OnMapReadyCallback.
 */
final class zzat extends com.google.android.gms.maps.internal.zzar {
    /** The callback that will be called once the GoogleMap is ready. */
    public final OnMapReadyCallback zza;

    public zzat(zzau mapLifecycleDelegate,
                           OnMapReadyCallback callback) {
        this.zza = callback;
    }

    @Override
    public final void zzb(IGoogleMapDelegate googleMapDelegate) {
        // Each call wraps the delegate in a new GoogleMap, so repeated ready events give the
        // callback distinct wrapper objects.
        zza.onMapReady(new GoogleMap(googleMapDelegate));
    }
}
