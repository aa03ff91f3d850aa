package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbl;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

/**
 * Forwards street view panorama location changes to an
 * OnStreetViewPanoramaChangeListener.
 */
final class zzai extends zzbl {
    /**
     * The listener that will be called whenever the panorama location changes.
     */
    public StreetViewPanorama.OnStreetViewPanoramaChangeListener zza;

    @Override
    public final void zzb(StreetViewPanoramaLocation location) {
        // zza must be assigned before the first change arrives, or this call throws
        // NullPointerException.
        zza.onStreetViewPanoramaChange(location);
    }
}
