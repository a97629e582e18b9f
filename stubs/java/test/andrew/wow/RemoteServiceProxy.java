/*
 * Stand-in for play-services-cloud-messaging's package-private messenger wrapper (zzo in 16.0.0):
 * sends messages to the service's binder, a plain Messenger or the IMessengerCompat one.
 */
package test.andrew.wow;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.cloudmessaging.zza;

public class RemoteServiceProxy {
    private final Messenger messenger;
    private final zza compatMessenger;

    public RemoteServiceProxy(IBinder binder) throws RemoteException {
        String descriptor = binder.getInterfaceDescriptor();
        if ("android.os.IMessenger".equals(descriptor)) {
            messenger = new Messenger(binder);
            compatMessenger = null;
        } else if ("com.google.android.gms.iid.IMessengerCompat".equals(descriptor)) {
            compatMessenger = new zza(binder);
            messenger = null;
        } else {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
    }

    public void send(Message message) throws RemoteException {
        if (messenger != null) {
            messenger.send(message);
        } else {
            compatMessenger.zza(message);
        }
    }
}
