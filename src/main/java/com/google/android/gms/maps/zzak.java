package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbn;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/**
 * Forwards street view panorama clicks to an
 * OnStreetViewPanoramaClickListener.
 */
final class zzak extends zzbn {
    /**
     * The listener that will be called whenever a click takes place.
     */
    public StreetViewPanorama.OnStreetViewPanoramaClickListener zza;

    @Override
    public final void zzb(StreetViewPanoramaOrientation orientation) {
        // zza must be assigned before the first click arrives, or this call throws
        // NullPointerException.
        zza.onStreetViewPanoramaClick(orientation);
    }
}
