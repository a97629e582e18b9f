package com.valletia.covid.dialogs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.MainActivity;
import com.valletia.covid.constants.Globals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import test.andrew.wow.AppUtils;
import test.andrew.wow.DashboardFragment2;
import test.andrew.wow.LocalDatabaseManager;
import test.andrew.wow.UserMainObject;

/** A newly registered volunteer on the phone: logged in, location and automatic time on, the main screen open. */
final class Phone {

    private static final AtomicInteger SERIAL = new AtomicInteger((int) (System.nanoTime() % 100000));

    final String username;
    final MainActivity main;

    Phone() throws Exception {
        this(register());
    }

    Phone(String username) throws Exception {
        this.username = username;
        LocalDatabaseManager.resetInstance();
        AppUtils.storeUserInfo(AppHost.login(username, AppHost.server().passwordOf(username)), AppHost.context());
        AppHost.setOnline(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        setLocation(31.52, 74.35);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        AppHost.installPictureStore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleFor(500);
    }


    /** Registers a volunteer with a fresh name, CNIC and phone (no picture yet, profile status 0). */
    static String register() throws Exception {
        int n = SERIAL.incrementAndGet() % 100000;
        String username = String.format("dlg%05dv", n);
        JsonObject r = new JsonObject();
        r.addProperty("full_name", "Dialog Tester " + n);
        r.addProperty("username", username);
        r.addProperty("mobile", String.format("0300-%07d", n));
        r.addProperty("cnic", String.format("61101-%07d-1", n));
        r.addProperty("province_id", 1);
        r.addProperty("district_id", 1);
        r.addProperty("town_id", 1);
        r.addProperty("gender_id", 1);
        r.addProperty("occupation_id", 1);
        r.addProperty("dob", "1995-05-05");
        r.addProperty("address", "7 Canal Road, Lahore");
        assertTrue(post("registration", r).get("success").getAsBoolean());
        return username;
    }

    static JsonObject post(String api, JsonObject body) throws Exception {
        AppHost.server();
        HttpURLConnection c = (HttpURLConnection) new URL(Globals.SERVER_URL + "api/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static void setLocation(double lat, double lon) {
        LocationManager manager = AppHost.context().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static UserMainObject storedUser() {
        return new Gson().fromJson(AppUtils.getUserData(AppHost.context()), UserMainObject.class);
    }

    /** Edits the stored user's profile as the app keeps it (JSON), e.g. to empty some fields. */
    static void editStoredProfile(String... keyValues) {
        JsonObject user = JsonParser.parseString(AppUtils.getUserData(AppHost.context())).getAsJsonObject();
        JsonObject profile = user.getAsJsonObject("data").getAsJsonObject("profile_infos");
        for (int i = 0; i < keyValues.length; i += 2) {
            profile.addProperty(keyValues[i], keyValues[i + 1]);
        }
        AppUtils.storeUserInfo(user.toString(), AppHost.context());
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The covid dashboard, opened from the first dashboard's button. */
    DashboardFragment2 dashboard() {
        if (!(shown() instanceof DashboardFragment2)) {
            shown().getView().findViewById(R.id.btnCovid).performClick();
            assertTrue(AppHost.idleUntil(() -> shown() instanceof DashboardFragment2));
        }
        return (DashboardFragment2) shown();
    }

    /** The showing dialog fragment of this type, in any fragment manager; waits for it. */
    <T extends DialogFragment> T dialog(Class<T> type) {
        assertTrue(type.getSimpleName() + " shows", AppHost.idleUntil(() -> find(main.getSupportFragmentManager(), type) != null));
        return find(main.getSupportFragmentManager(), type);
    }

    <T extends DialogFragment> boolean showing(Class<T> type) {
        AppHost.idleFor(100);
        return find(main.getSupportFragmentManager(), type) != null;
    }

    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (T) f;
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the view that opens the picker, chooses the camera and gives back its photo as the device does. */
    void takePhoto(View trigger) {
        trigger.performClick();
        AppHost.idleFor(100);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(0);
        AppHost.idleFor(100);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the camera is started", camera);
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        AppHost.idleFor(200);
    }

    /** Taps the view and waits for the alert it leads to (after the server's reply, if any). */
    static androidx.appcompat.app.AlertDialog tapForAlert(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        assertTrue("an alert follows", AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return alert();
    }

    static androidx.appcompat.app.AlertDialog alert() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(androidx.appcompat.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppHost.idleFor(100);
    }

    static String text(int res) {
        return AppHost.context().getString(res);
    }
}
