/*
 * Passes each zzb call's LatLng unchanged to the held long-click listener; zza must be set before
 * any call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

final class zzz extends com.google.android.gms.maps.internal.zzap {
    public GoogleMap.OnMapLongClickListener zza;

    @Override
    public final void zzb(LatLng latLng) {
        zza.onMapLongClick(latLng);
    }
}
