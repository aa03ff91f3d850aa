/*
 * Passes each zzb call's LatLng unchanged to the held map-click listener; zza must be set before
 * any call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

final class zzy extends com.google.android.gms.maps.internal.zzal {
    public GoogleMap.OnMapClickListener zza;

    @Override
    public final void zzb(LatLng latLng) {
        zza.onMapClick(latLng);
    }
}
