/*
 * Stand-in for play-services-cloud-messaging's package-private service connection (zzf in 16.0.0):
 * queues requests until the service is bound, sends them, and fails them on time-out or on a broken
 * connection. connectionState: 0 idle, 2 connected, 4 dead.
 */
package test.andrew.wow;

import android.os.RemoteException;
import android.util.SparseArray;

import java.util.ArrayDeque;

public class ServiceConnectionManager {
    public RemoteServiceProxy remoteService;
    public int connectionState;
    public final ArrayDeque<MessagingRequest> queue = new ArrayDeque<>();
    public final SparseArray<MessagingRequest> pending = new SparseArray<>();

    /** Times out the request with this id, if it is still waiting for its answer. */
    public synchronized void timeOut(int requestId) {
        MessagingRequest request = pending.get(requestId);
        if (request != null) {
            pending.remove(requestId);
            request.fail(3, "Timed out waiting for response");
        }
    }

    /** Fails every queued and sent request; the connection is dead. */
    public synchronized void fail(int code, String message) {
        connectionState = 4;
        for (MessagingRequest request : queue) {
            request.fail(code, message);
        }
        queue.clear();
        for (int i = 0; i < pending.size(); i++) {
            pending.valueAt(i).fail(code, message);
        }
        pending.clear();
    }

    /** Sends the queued requests once connected; they then wait for their answers. */
    public synchronized void notifyReady() {
        while (connectionState == 2 && !queue.isEmpty()) {
            MessagingRequest request = queue.poll();
            pending.put(request.requestId, request);
            try {
                remoteService.send(request.toMessage());
            } catch (RemoteException e) {
                fail(2, e.getMessage());
            }
        }
    }
}
