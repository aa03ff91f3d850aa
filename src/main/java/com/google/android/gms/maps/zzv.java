/*
 * Forwards each zzb call to the held listener's onCameraMove; zza must be set first.
 */
package com.google.android.gms.maps;

final class zzv extends com.google.android.gms.maps.internal.zzs {
    public GoogleMap.OnCameraMoveListener zza;

    @Override
    public final void zzb() {
        zza.onCameraMove();
    }
}
