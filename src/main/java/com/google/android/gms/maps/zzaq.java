package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.internal.zzbr;

/**
 * Wraps the delegate in a StreetViewPanorama and hands it to an
 * OnStreetViewPanoramaReadyCallback.
 */
final class zzaq extends zzbr {

    /** The callback that will be called once the StreetViewPanorama is ready. */
    public final OnStreetViewPanoramaReadyCallback zza;

    public zzaq(zzar streetViewLifecycleDelegate,
                               OnStreetViewPanoramaReadyCallback callback) {
        this.zza = callback;
    }

    @Override
    public final void zzb(IStreetViewPanoramaDelegate streetViewPanoramaDelegate) {
        // Each call wraps the delegate in a new StreetViewPanorama, so every ready event hands the
        // callback a separate wrapper object.
        zza.onStreetViewPanoramaReady(
                new StreetViewPanorama(streetViewPanoramaDelegate));
    }
}
