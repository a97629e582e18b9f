/*
 * Client-side proxy that turns MeasurementService calls into Binder transactions against the
 * remote interface named in the constructor. Each method takes a fresh data parcel from
 * obtainData, writes its arguments in a fixed order and sends it under its own transaction code.
 * Calls that return nothing go through transactWithoutReply. Calls that return data use
 * transactForReply, read the result from the reply parcel and then recycle it. The write order and
 * the codes together form the contract with the remote side, so changing either breaks the call
 * even though the code still compiles.
 */
package test.andrew.wow;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzaq;
import com.google.android.gms.measurement.internal.zzku;
import com.google.android.gms.measurement.internal.zzn;
import com.google.android.gms.measurement.internal.zzz;

import java.util.List;

public final class MeasurementServiceProxy extends BaseBinderProxy implements MeasurementService {
    public MeasurementServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    public final void logEvent(zzaq event, zzn metadata) throws RemoteException {
        // Parcelable arguments go through ParcelHelper, while strings, longs and byte data use
        // Parcel methods directly. Both must follow the order the service side reads them in.
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, event);
        ParcelHelper.writeParcelable(parcel, metadata);
        // Codes are not assigned in method order; each value belongs to its method, and reusing
        // one would route the call to a different remote handler.
        transactWithoutReply(1, parcel);
    }

    @Override
    public final void setAttribute(zzku attribute, zzn metadata) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, attribute);
        ParcelHelper.writeParcelable(parcel, metadata);
        transactWithoutReply(2, parcel);
    }

    @Override
    public final void putProperty(zzz property) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, property);
        transactWithoutReply(13, parcel);
    }

    @Override
    public final void notifyMetadata(zzn metadata) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, metadata);
        transactWithoutReply(4, parcel);
    }

    @Override
    public final void resetMetadata(zzn metadata) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, metadata);
        transactWithoutReply(6, parcel);
    }

    @Override
    public final void setProperty(zzz property, zzn metadata) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, property);
        ParcelHelper.writeParcelable(parcel, metadata);
        transactWithoutReply(12, parcel);
    }

    @Override
    public final List<zzku> getAttributes(zzn metadata, boolean flag) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, metadata);
        // The boolean goes after the metadata; the reply is then read as a typed list built with
        // zzku.CREATOR.
        ParcelHelper.writeBoolean(parcel, flag);
        // parcel is rebound to the reply returned by transactForReply, and only that reply is
        // recycled in this method.
        parcel = transactForReply(7, parcel);
        List<zzku> attributes = parcel.createTypedArrayList(zzku.CREATOR);
        // The list is fully built before recycle, since a recycled parcel must not be read again.
        parcel.recycle();
        return attributes;
    }

    @Override
    public final byte[] logEventAndBundle(zzaq event, String value) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, event);
        parcel.writeString(value);
        parcel = transactForReply(9, parcel);
        // createByteArray returns null when a null array was written, so callers should allow a
        // null result.
        byte[] bundledEvent = parcel.createByteArray();
        parcel.recycle();
        return bundledEvent;
    }

    @Override
    public final void logEventForApp(zzaq event, String first, String second) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, event);
        parcel.writeString(first);
        parcel.writeString(second);
        transactWithoutReply(5, parcel);
    }

    @Override
    public final String getInstanceId(zzn metadata) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, metadata);
        parcel = transactForReply(11, parcel);
        // readString can likewise return null.
        String instanceId = parcel.readString();
        parcel.recycle();
        return instanceId;
    }

    @Override
    public final void reportScreen(long time, String first, String second, String third) throws RemoteException {
        Parcel parcel = obtainData();
        // The timestamp goes first as a long, followed by the three strings in argument order.
        parcel.writeLong(time);
        parcel.writeString(first);
        parcel.writeString(second);
        parcel.writeString(third);
        transactWithoutReply(10, parcel);
    }

    @Override
    public final List<zzz> queryPropertiesForApp(String first, String second, String third) throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeString(first);
        parcel.writeString(second);
        parcel.writeString(third);
        parcel = transactForReply(17, parcel);
        // createTypedArrayList returns null when the reply carries the negative length that marks
        // a null list.
        List<zzz> properties = parcel.createTypedArrayList(zzz.CREATOR);
        parcel.recycle();
        return properties;
    }

    @Override
    public final List<zzz> queryProperties(String first, String second, zzn metadata) throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeString(first);
        parcel.writeString(second);
        // Here the strings precede the metadata, the reverse of getAttributes, so argument order
        // cannot be inferred from neighbouring methods.
        ParcelHelper.writeParcelable(parcel, metadata);
        parcel = transactForReply(16, parcel);
        List<zzz> properties = parcel.createTypedArrayList(zzz.CREATOR);
        parcel.recycle();
        return properties;
    }

    @Override
    public final List<zzku> queryAttributes(String first, String second, boolean flag, zzn metadata) throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeString(first);
        parcel.writeString(second);
        ParcelHelper.writeBoolean(parcel, flag);
        ParcelHelper.writeParcelable(parcel, metadata);
        parcel = transactForReply(14, parcel);
        List<zzku> attributes = parcel.createTypedArrayList(zzku.CREATOR);
        parcel.recycle();
        return attributes;
    }

    @Override
    public final List<zzku> queryAttributesForApp(String first, String second, String third, boolean flag) throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeString(first);
        parcel.writeString(second);
        parcel.writeString(third);
        // The flag comes last, after the three strings, and no metadata parcelable is written.
        ParcelHelper.writeBoolean(parcel, flag);
        parcel = transactForReply(15, parcel);
        List<zzku> attributes = parcel.createTypedArrayList(zzku.CREATOR);
        parcel.recycle();
        return attributes;
    }

    @Override
    public final void refreshMetadata(zzn metadata) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, metadata);
        transactWithoutReply(18, parcel);
    }

    @Override
    public final void sendBundle(Bundle bundle, zzn metadata) throws RemoteException {
        Parcel parcel = obtainData();
        // The Bundle uses the same ParcelHelper parcelable path as the metadata that follows it.
        ParcelHelper.writeParcelable(parcel, bundle);
        ParcelHelper.writeParcelable(parcel, metadata);
        transactWithoutReply(19, parcel);
    }

    @Override
    public final void syncMetadata(zzn metadata) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, metadata);
        transactWithoutReply(20, parcel);
    }
}
