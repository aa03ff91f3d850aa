package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.internal.zzbr;

/**
 * Wraps the delegate in a StreetViewPanorama and hands it to an
 * OnStreetViewPanoramaReadyCallback.
 */
final class zzam extends zzbr {
    /**
     * The callback that will be called once the StreetViewPanorama is ready.
     */
    public final OnStreetViewPanoramaReadyCallback zza;

    public zzam(zzan streetViewFragmentLifecycle,
            OnStreetViewPanoramaReadyCallback callback) {
        this.zza = callback;
    }

    @Override
    public final void zzb(IStreetViewPanoramaDelegate streetViewPanoramaDelegate) {
        // Each call wraps the delegate in a new StreetViewPanorama, so every ready event hands the
        // callback a separate wrapper object.
        this.zza.onStreetViewPanoramaReady(new StreetViewPanorama(streetViewPanoramaDelegate));
    }
}
