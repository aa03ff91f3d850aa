package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbp;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

/**
 * Forwards long clicks to zza, which must be set before the first event or zzb throws
 * NullPointerException.
 */
final class zzal extends zzbp {
    /**
     * The listener that will be called whenever a long click takes place on
     * this StreetViewPanorama.
     */
    public StreetViewPanorama.OnStreetViewPanoramaLongClickListener zza;

    @Override
    public final void zzb(StreetViewPanoramaOrientation orientation) {
        zza.onStreetViewPanoramaLongClick(orientation);
    }
}
