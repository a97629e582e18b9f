/*
 * Rebuilds a zza from a parcel by reading back the strong binder it holds, and allocates zza
 * arrays of the requested length.
 */
package test.andrew.wow;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cloudmessaging.zza;

public final class MessengerCompatCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new zza(parcel.readStrongBinder());
    }

    @Override
    public final Object[] newArray(int i) {
        return new zza[i];
    }
}
