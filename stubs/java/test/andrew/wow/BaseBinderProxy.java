/*
 * Stand-in for play-services-measurement-base's Binder proxy base (obfuscated
 * com.google.android.gms.internal.measurement.zza, reachable only under shrunk member names): holds
 * the remote binder and its interface descriptor, and runs one transaction at a time.
 */
package test.andrew.wow;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseBinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public BaseBinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A data parcel that already carries the interface token the service checks. */
    public Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Runs the call and returns the reply, past its exception header; the caller recycles it. */
    public Parcel transactForReply(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /** Runs a call that returns nothing; an exception the service wrote is still thrown here. */
    public void transactWithoutReply(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
