/*
 * Stand-in for play-services-measurement-base's parcel helper (obfuscated
 * com.google.android.gms.internal.measurement.zzb): writes a nullable Parcelable behind a presence
 * flag, and a boolean as an int, the way the service reads them back.
 */
package test.andrew.wow;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelHelper {
    private ParcelHelper() {}

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
