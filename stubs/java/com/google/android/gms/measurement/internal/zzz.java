/*
 * Stand-in for play-services-measurement's conditional user-property parcel (obfuscated zzz in the
 * version the app was built against; no served version holds it under that name).
 */
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzz implements Parcelable {
    public static final Creator<zzz> CREATOR = new Creator<zzz>() {
        @Override
        public zzz createFromParcel(Parcel source) {
            return new zzz(source.readString(), source.readString());
        }

        @Override
        public zzz[] newArray(int size) {
            return new zzz[size];
        }
    };

    public final String packageName;
    public final String name;

    public zzz(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
    }
}
