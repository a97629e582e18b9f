package com.valletia.covid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.valletia.covid.AppHost;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.MainActivity;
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
    public void storedUserOnlineRegistersTheTokenAndOpensMain() throws Exception {
        AppUtils.storeUserInfo(AppHost.login("tiger0004", "tiger789"), AppHost.context());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Ui.awaitStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Ui.alert());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void staleSessionShowsTheMessageThenClearsItAndOpensLogin() throws Exception {
        AppUtils.storeUserInfo(AppHost.login("tiger0001", "tiger123"), AppHost.context());
        AppHost.login("tiger0001", "tiger123");        // a newer login ends the stored session: 422
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog alert = Ui.awaitAlert();
        assertEquals("Your session has ended. Please log in again.", Ui.text(alert));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Ui.press(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", AppUtils.getUserData(splash));
        assertEquals(LoginActivity.class.getName(), Ui.awaitStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anyOtherFailureShowsTheMessageAndCloses() throws Exception {
        AppUtils.storeUserInfo(AppHost.login("tiger0004", "tiger789"), AppHost.context());
        StubServer server = AppHost.server();
        server.stop();                                   // no answer: an empty reply
        SplashActivity splash;
        AlertDialog alert;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            alert = Ui.awaitAlert();
        } finally {
            server.start();
        }
        assertFalse(splash.isFinishing());
        Ui.press(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(AppUtils.getUserData(splash).length() > 0);
    }
}
