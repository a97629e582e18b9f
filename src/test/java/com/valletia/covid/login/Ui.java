package com.valletia.covid.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.valletia.covid.AppHost;
import com.valletia.covid.constants.Globals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowDialog;

/** What the login tests read off the screen: the alert in front, its text, its buttons. */
final class Ui {

    private Ui() {
    }

    /** The app's alert (DialogHelper / ConfirmDialog) that shows now, or null. */
    static AlertDialog alert() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    /** Runs the looper (so the server's reply arrives) until an alert shows, and returns it. */
    static AlertDialog awaitAlert() {
        AppHost.idleUntil(() -> alert() != null);
        return alert();
    }

    static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the alert (DialogInterface.BUTTON_POSITIVE / _NEGATIVE). */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppHost.idleFor(10);
    }

    /** Runs the looper and its clock until the activity has asked to start another; that one, or null. */
    static Intent awaitStarted(Activity from) {
        AppHost.idleUntil(() -> {
            AppHost.idleFor(100);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Registers a new user at the stand-in server (as the registration form does) and returns its username. */
    static String registerUser(String fullName) throws IOException {
        String username = "user" + unique(7);
        JsonObject body = new JsonObject();
        body.addProperty("full_name", fullName);
        body.addProperty("username", username);
        body.addProperty("mobile", "0300-" + unique(7));
        body.addProperty("cnic", "35202-" + unique(7) + "-1");
        body.addProperty("province_id", 1);
        body.addProperty("district_id", 1);
        body.addProperty("town_id", 1);
        body.addProperty("gender_id", 1);
        body.addProperty("occupation_id", 1);
        body.addProperty("dob", "1990-01-01");
        AppHost.server();
        HttpURLConnection connection = (HttpURLConnection) new URL(Globals.SERVER_URL + "api/registration")
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!reply.contains("\"success\":true")) {
                throw new IOException("registration refused: " + reply);
            }
        }
        return username;
    }

    /** A number no other test of this JVM uses, for usernames and CNICs. */
    static String unique(int digits) {
        String n = String.valueOf(System.nanoTime());
        return n.substring(n.length() - digits);
    }
}
