/*
 * Forwards each zzb call to the held listener's onCameraIdle; zza must be set first.
 */
package com.google.android.gms.maps;

final class zzx extends com.google.android.gms.maps.internal.zzo {
    public GoogleMap.OnCameraIdleListener zza;

    @Override
    public final void zzb() {
        zza.onCameraIdle();
    }
}
