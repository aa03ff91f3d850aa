package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbj;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

/**
 * Forwards street view panorama camera changes to an
 * OnStreetViewPanoramaCameraChangeListener.
 */
final class zzaj extends zzbj {
    /**
     * The listener that will be called whenever the camera changes.
     */
    public StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener zza;

    @Override
    public final void zzb(StreetViewPanoramaCamera camera) {
        // zza must be assigned before the first camera change arrives, or this call throws
        // NullPointerException.
        zza.onStreetViewPanoramaCameraChange(camera);
    }
}
