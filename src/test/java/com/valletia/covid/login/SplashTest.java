/*
 * Covers two failure paths of the splash's start for a stored user; in both, the splash shows an
 * alert and acts only after it is confirmed. A session ended by a newer login clears the stored
 * user data and goes to LoginActivity. A request that gets no reply keeps the user data and closes
 * the splash without starting anything.
 */
package com.valletia.covid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import test.andrew.wow.AppUtils;

/** Job 1: the splash registers the push token of a stored user online and routes by the answer. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void online() {
        AppHost.setOnline(true);
    }

    @Test
    public void staleSessionShowsTheMessageThenClearsItAndOpensLogin() throws Exception {
        Phone.signIn("tiger0001", false);
        AppHost.login("tiger0001", "tiger123");        // a newer login ends the stored session: 422
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Your session has ended. Please log in again.", Phone.awaitAlert(""));
        // Nothing is started while the alert is open; routing waits for Phone.ok().
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Phone.ok();
        assertEquals("", AppUtils.getUserData(splash));
        assertEquals(LoginActivity.class.getName(), Phone.started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anyOtherFailureShowsTheMessageAndCloses() throws Exception {
        Phone.signIn("tiger0004", false);
        StubServer server = AppHost.server();
        // The finally block restarts the server even if building the splash or waiting for the
        // alert throws, so later tests still have a server.
        server.stop();                                   // no answer: an empty reply
        SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Phone.awaitAlert("");
        } finally {
            server.start();
        }
        assertFalse(splash.isFinishing());
        Phone.ok();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Unlike the ended session, this failure leaves the stored user in place.
        assertTrue(AppUtils.getUserData(splash).length() > 0);
    }
}
