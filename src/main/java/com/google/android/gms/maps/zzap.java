/*
 * Rebuilds a StreetViewPanoramaOptions from a SafeParcel-encoded parcel by walking field headers
 * until the object's end position, storing each known field by its id and skipping unknown ones.
 * Fields absent from the parcel keep their defaults: null for the objects and radius, and 0 for
 * the five byte flags. newArray supplies the typed array that Parcelable.Creator requires.
 */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewSource;

/**
 * Reads StreetViewPanoramaOptions from a parcel.
 */
public final class zzap
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // This holds the parcel position where this object ends, not a header value; the loop and
        // ensureAtEnd both bound reads by it.
        int validateObjectHeader =
                SafeParcelReader.validateObjectHeader(parcel);
        StreetViewPanoramaCamera streetViewPanoramaCamera = null;
        String panoramaId = null;
        LatLng position = null;
        // Integer rather than int, so a parcel with no field 5 yields null instead of a zero
        // radius.
        Integer radius = null;
        StreetViewSource source = null;
        // The flags stay bytes here and are passed to the constructor unconverted; 0 is the value
        // when a field is missing.
        byte userNavigationEnabled = 0;
        byte zoomGesturesEnabled = 0;
        byte panningGesturesEnabled = 0;
        byte streetNamesEnabled = 0;
        byte useViewLifecycleInFragment = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            // Field ids 2 through 11 map to camera, panorama id, position, radius, the five flags
            // in order, and source.
            switch (SafeParcelReader.getFieldId(readHeader)) {
            case 2:
                streetViewPanoramaCamera =
                        SafeParcelReader.createParcelable(parcel, readHeader,
                                StreetViewPanoramaCamera.CREATOR);
                break;
            case 3:
                panoramaId = SafeParcelReader.createString(parcel, readHeader);
                break;
            case 4:
                position = SafeParcelReader.createParcelable(parcel,
                        readHeader,
                        LatLng.CREATOR);
                break;
            case 5:
                radius = SafeParcelReader.readIntegerObject(parcel, readHeader);
                break;
            case 6:
                userNavigationEnabled =
                        SafeParcelReader.readByte(parcel, readHeader);
                break;
            case 7:
                zoomGesturesEnabled =
                        SafeParcelReader.readByte(parcel, readHeader);
                break;
            case 8:
                panningGesturesEnabled =
                        SafeParcelReader.readByte(parcel, readHeader);
                break;
            case 9:
                streetNamesEnabled =
                        SafeParcelReader.readByte(parcel, readHeader);
                break;
            case 10:
                useViewLifecycleInFragment =
                        SafeParcelReader.readByte(parcel, readHeader);
                break;
            case 11:
                source = SafeParcelReader.createParcelable(parcel,
                        readHeader, StreetViewSource.CREATOR);
                break;
            default:
                // Unknown ids are skipped by their header-declared size, so parcels carrying extra
                // fields still parse.
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            }
        }
        // Fails if reading did not stop exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new StreetViewPanoramaOptions(
                streetViewPanoramaCamera,
                panoramaId,
                position,
                radius,
                userNavigationEnabled,
                zoomGesturesEnabled,
                panningGesturesEnabled,
                streetNamesEnabled,
                useViewLifecycleInFragment,
                source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StreetViewPanoramaOptions[size];
    }
}
