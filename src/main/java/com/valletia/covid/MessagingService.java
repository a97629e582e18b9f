/*
 * Receives Firebase push messages and the device's messaging token. onNewToken stores each new
 * token through AppUtils.setFcmToken, where the rest of the app reads it. onMessageReceived takes
 * the title and text from the notification payload, or from the data payload when there is none,
 * and posts them as a notification whose tap opens MainActivity with the newNotification extra.
 */
package com.valletia.covid;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valletia.covid.activities.MainActivity;

import test.andrew.wow.AppUtils;

/**
 * The app's push messaging: keeps the device's token, which the splash and the login send to the
 * server, and shows each message as a notification that opens the notifications screen.
 */
public class MessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onNewToken(String token) {
        AppUtils.setFcmToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        // Without a notification payload the texts come from the data keys "title" and "body"; a
        // missing key leaves that text null.
        String title = notification != null ? notification.getTitle() : message.getData().get("title");
        String text = notification != null ? notification.getBody() : message.getData().get("body");

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("newNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, refreshed with the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android 8 a notification is only shown on a channel; creating one whose id already
        // exists does not add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is the current time cut to an int, so each message normally gets a new id and
        // does not replace the previous notification; setAutoCancel removes it once tapped.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_toolbar_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
