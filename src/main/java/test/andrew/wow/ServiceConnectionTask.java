/*
 * Completes a service binding on a ServiceConnectionManager. Under the manager's lock it wraps the
 * binder in a RemoteServiceProxy, sets connectionState to 2 and calls notifyReady. It calls fail
 * with code 0 instead when the binder is null or the proxy constructor throws RemoteException.
 */
package test.andrew.wow;

import android.os.IBinder;
import android.os.RemoteException;

public final class ServiceConnectionTask implements Runnable {
    public final ServiceConnectionManager connection;
    public final IBinder binder;

    public ServiceConnectionTask(ServiceConnectionManager connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    @Override
    public final void run() {
        // Holding the manager's monitor makes the proxy assignment, state change and notification
        // one block for any code synchronized on the same manager.
        synchronized (connection) {
            if (binder != null) {
                try {
                    connection.remoteService = new RemoteServiceProxy(binder);
                } catch (RemoteException e) {
                    connection.fail(0, e.getMessage());
                    return;
                }

                connection.connectionState = 2;
                connection.notifyReady();
            } else {
                connection.fail(0, "Null service connection");
            }

        }
    }
}
