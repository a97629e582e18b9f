/*
 * Drives the cloud-messaging connection runnables by calling run() directly on the test thread and
 * inspecting the ServiceConnectionManager fields they change: queue holds requests waiting for a
 * connection, pending maps sent requests by id, and connectionState is a number. The fake service
 * is a main-looper Handler behind a Messenger, so messages reach it only once the looper is idled.
 * Failures are read from each request's task exception, whose message begins with a code and a
 * colon: 0 for a failed connection, the request id for a timeout.
 */
package com.valletia.covid.internals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import test.andrew.wow.MessagingRequest;
import test.andrew.wow.RequestTimeoutTask;
import test.andrew.wow.ServiceConnectionManager;
import test.andrew.wow.ServiceConnectionTask;

/** The cloud-messaging connection runnables: binding to the service, and timing out a request. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Reads the failure message from a request's task; it is only called where the task is
     * expected to have failed, since otherwise getException gives null.
     */
    private static String failure(MessagingRequest request) {
        return request.result.getTask().getException().getMessage();
    }

    @Test
    public void serviceConnectionTaskConnectsAndSendsTheQueuedRequests() {
        List<Message> received = new ArrayList<>();
        // Message.obtain copies each message, because the looper recycles the original once the
        // handler returns.
        Handler service = new Handler(Looper.getMainLooper(), message -> received.add(Message.obtain(message)));
        ServiceConnectionManager connection = new ServiceConnectionManager();
        // The first argument, 7, comes back as the message's arg1 and as the key in pending.
        MessagingRequest request = new MessagingRequest(7, 2, new Bundle());
        connection.queue.add(request);

        // The Messenger's binder is what lets the task reach the Handler standing in for the
        // service.
        new ServiceConnectionTask(connection, new Messenger(service).getBinder()).run();
        shadowOf(Looper.getMainLooper()).idle();
        // After a successful bind the state is 2, the queued request has been sent once, and it
        // sits in pending under its id 7.
        assertEquals(2, connection.connectionState);
        assertEquals(1, received.size());
        assertEquals(7, received.get(0).arg1);
        assertSame(request, connection.pending.get(7));
    }

    @Test
    public void serviceConnectionTaskFailsTheConnectionForANullOrForeignBinder() {
        ServiceConnectionManager connection = new ServiceConnectionManager();
        MessagingRequest queued = new MessagingRequest(1, 2, new Bundle());
        connection.queue.add(queued);
        // A null binder fails the queued request with code 0 and leaves the state at 4.
        new ServiceConnectionTask(connection, null).run();
        assertEquals("0: Null service connection", failure(queued));
        assertEquals(4, connection.connectionState);

        ServiceConnectionManager other = new ServiceConnectionManager();
        MessagingRequest waiting = new MessagingRequest(2, 2, new Bundle());
        other.queue.add(waiting);
        Binder foreign = new Binder();
        // A binder that reports a different interface descriptor is rejected the same way, and the
        // message names that descriptor.
        foreign.attachInterface(null, "some.other.IService");
        new ServiceConnectionTask(other, foreign).run();
        assertEquals("0: Invalid interface descriptor: some.other.IService", failure(waiting));
    }

    @Test
    public void requestTimeoutTaskTimesOutOnlyItsOwnRequest() {
        ServiceConnectionManager connection = new ServiceConnectionManager();
        MessagingRequest late = new MessagingRequest(3, 2, new Bundle());
        MessagingRequest other = new MessagingRequest(4, 2, new Bundle());
        connection.pending.put(3, late);
        connection.pending.put(4, other);
        // run() is called directly, without waiting for any delay.
        Runnable timeout = new RequestTimeoutTask(connection, late);
        timeout.run();
        assertEquals("3: Timed out waiting for response", failure(late));
        // Only the request the task was built for is failed; the other request stays incomplete
        // and keeps its entry in pending.
        assertFalse(other.result.getTask().isComplete());
        assertSame(other, connection.pending.get(4));
    }
}
