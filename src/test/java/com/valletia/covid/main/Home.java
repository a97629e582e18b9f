package com.valletia.covid.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import test.andrew.wow.AppUtils;
import test.andrew.wow.LocalDatabaseManager;

/** The main screen of a logged-in user, started as the app starts it, and what it shows. */
final class Home {

    final ActivityController<MainActivity> controller;
    final MainActivity main;

    /** Logs in (a complete profile: with a picture) and opens MainActivity with the given extras. */
    Home(String username, String password, Intent intent) throws Exception {
        LocalDatabaseManager.resetInstance();
        // The process-wide broadcast manager outlives each test's app: drop the receivers of earlier screens.
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        JsonObject user = JsonParser.parseString(AppHost.login(username, password)).getAsJsonObject();
        user.getAsJsonObject("data").getAsJsonObject("profile_infos")
                .addProperty("user_picture", AppHost.server().baseUrl() + "pictures/none.png");
        AppUtils.storeUserInfo(user.toString(), AppHost.context());
        AppHost.setOnline(true);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        controller = Robolectric.buildActivity(MainActivity.class,
                intent == null ? new Intent(AppHost.context(), MainActivity.class) : intent).setup();
        main = controller.get();
        AppHost.idleFor(300);
    }

    Home(String username, String password) throws Exception {
        this(username, password, null);
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        AppHost.idleFor(300);
    }

    /** Lets the drawer's slide run to its end (it moves as the screen is drawn). */
    boolean drawerOpen(boolean open) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40 && main.drawerFragment.isDrawerOpen() != open; i++) {
            AppHost.idleFor(50);
            main.getWindow().getDecorView().draw(canvas);
        }
        return main.drawerFragment.isDrawerOpen() == open;
    }

    void clickIn(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        AppHost.idleFor(300);
    }

    /** The tile names of the dashboard's grid, once it has tiles. */
    List<String> tiles() {
        RecyclerView grid = grid(shown().requireView());
        AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvServiceName)).getText().toString());
        }
        return names;
    }

    void tapTile(String name) {
        RecyclerView grid = grid(shown().requireView());
        grid.getChildAt(tiles().indexOf(name)).performClick();
        AppHost.idleFor(300);
    }

    private static RecyclerView grid(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for an alert dialog with this text, presses its (only or positive) button, returns true if found. */
    static boolean answer(String text, int button) {
        boolean found = AppHost.idleUntil(() -> message() != null && message().contains(text));
        if (found) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            AppHost.idleFor(300);
        }
        return found;
    }

    static boolean answer(String text) {
        return answer(text, AlertDialog.BUTTON_POSITIVE);
    }

    /** The message of the alert showing now, or null. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Posts a body to api/ROUTE of the stand-in server as the app does and returns the reply. */
    static JsonObject post(String route, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                AppHost.server().baseUrl() + "api/" + route).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static void assertStarted(MainActivity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + next, next != null && type.getName().equals(next.getComponent().getClassName()));
    }
}
