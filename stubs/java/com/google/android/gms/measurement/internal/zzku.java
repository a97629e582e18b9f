/*
 * Stand-in for play-services-measurement's user-attribute parcel (obfuscated zzku in the version
 * the app was built against; no served version holds it under that name): one user property.
 */
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzku implements Parcelable {
    public static final Creator<zzku> CREATOR = new Creator<zzku>() {
        @Override
        public zzku createFromParcel(Parcel source) {
            return new zzku(source.readString(), source.readString());
        }

        @Override
        public zzku[] newArray(int size) {
            return new zzku[size];
        }
    };

    public final String name;
    public final String value;

    public zzku(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
