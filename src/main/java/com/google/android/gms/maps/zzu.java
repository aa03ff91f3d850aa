/*
 * Forwards each zzb call's int unchanged to the held camera-move-started listener.
 */
package com.google.android.gms.maps;

final class zzu extends com.google.android.gms.maps.internal.zzu {
    public GoogleMap.OnCameraMoveStartedListener zza;

    @Override
    public final void zzb(int i) {
        zza.onCameraMoveStarted(i);
    }
}
