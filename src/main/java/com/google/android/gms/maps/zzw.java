/*
 * Forwards each zzb call to the held listener's onCameraMoveCanceled; zza must be set first.
 */
package com.google.android.gms.maps;

final class zzw extends com.google.android.gms.maps.internal.zzq {
    public GoogleMap.OnCameraMoveCanceledListener zza;

    @Override
    public final void zzb() {
        zza.onCameraMoveCanceled();
    }
}
