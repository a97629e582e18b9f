/*
 * Stand-in for play-services-measurement's event parcel (its obfuscated name in the version the
 * app was built against is zzaq; no served version holds it under that name): one analytics event.
 */
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class zzaq implements Parcelable {
    public final String name;
    public final Bundle params;

    public zzaq(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeBundle(params);
    }
}
