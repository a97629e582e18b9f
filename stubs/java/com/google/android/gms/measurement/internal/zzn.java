/*
 * Stand-in for play-services-measurement's app-metadata parcel (obfuscated zzn in the version the
 * app was built against; no served version holds it under that name): which app the calls are for.
 */
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzn implements Parcelable {
    public final String packageName;

    public zzn(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }
}
