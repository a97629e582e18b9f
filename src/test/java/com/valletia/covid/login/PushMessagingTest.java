/*
 * Follows one push token from its arrival to the server, and one notification message from its
 * arrival to the screen it opens. The MessagingService gets a token before any user is stored. A
 * stored user's splash is then expected to send that token in an updateFcmToken request and move
 * on to MainActivity with no alert. The same service then receives a notification-style message.
 * The test reads the notification it posts, replays that notification's tap intent into
 * MainActivity, and checks that the notifications list is the fragment shown.
 */
package com.valletia.covid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.MessagingService;
import com.valletia.covid.R;
import com.valletia.covid.activities.MainActivity;
import com.valletia.covid.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import test.andrew.wow.NotificationsFragment;

/** Push messaging: the device's token reaches the server, a message opens the notifications screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    @Test
    public void theTokenIsSentByTheSplashAndAMessageOpensTheNotifications() throws Exception {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // The token arrives before sign-in and before the splash exists, so the token checked in
        // the updateFcmToken request can only come from this call.
        service.onNewToken("device-token-1");
        Phone.signIn("tiger0004", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Phone.started(splash));
        assertNull(Phone.alert());
        assertTrue(splash.isFinishing());
        assertEquals("device-token-1",
                AppHost.server().lastRequest("updateFcmToken").get("fcm_token").getAsString());

        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");                    // a notification message, as the device gets it
        data.putString("gcm.n.title", "New notice");
        data.putString("gcm.n.body", "Markets close at 5 pm");
        // The notification's title and body come from these keys, and the assertions below read
        // them back from the posted notification's extras.
        service.onMessageReceived(new RemoteMessage(data));
        Notification posted = shadowOf(AppHost.context().getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("New notice", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Markets close at 5 pm", posted.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the content PendingIntent is what a tap on the notification
        // would deliver; launching it plays the user's tap.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        MainActivity main = AppHost.<MainActivity>launch(tap).get();
        // 300 ms of idle time lets the fragment switch made for this intent run before the
        // container is read.
        AppHost.idleFor(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationsFragment);
    }
}
