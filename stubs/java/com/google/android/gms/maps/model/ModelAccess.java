/*
 * Stand-in for two members that play-services-maps keeps inside this package: the package-private
 * Cap(int type, IBinder bitmap, Float refWidth) constructor that Cap.CREATOR uses, and the
 * synthetic TileOverlayOptions.zza(options) that hands out the options' tile delegate (here read
 * back from the options' own parcel, field 2, and turned into the delegate by its public Stub).
 */
package com.google.android.gms.maps.model;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.maps.zzaf;
import com.google.android.gms.internal.maps.zzag;

public final class ModelAccess {
    private ModelAccess() {}

    public static Cap newCap(int type, IBinder bitmapDescriptor, Float refWidth) {
        return new Cap(type, bitmapDescriptor, refWidth);
    }

    public static zzaf tileDelegate(TileOverlayOptions options) {
        Parcel parcel = Parcel.obtain();
        try {
            options.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == 2) {
                    return zzag.zzk(SafeParcelReader.readIBinder(parcel, header));
                }
                SafeParcelReader.skipUnknownField(parcel, header);
            }
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
