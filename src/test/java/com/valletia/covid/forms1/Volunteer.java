package com.valletia.covid.forms1;

import static org.junit.Assert.assertEquals;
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.constants.Globals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import test.andrew.wow.AppUtils;
import test.andrew.wow.BaseFragment;
import test.andrew.wow.DashboardFragment2;
import test.andrew.wow.LocalDatabaseManager;
import test.andrew.wow.PendingRecord;
import test.andrew.wow.SelectionDialogFragment;

/** A volunteer on the phone: logged in, location and automatic time on, the main screen open. */
final class Volunteer {

    final MainActivity main;

    Volunteer(String username, String password) throws Exception {
        LocalDatabaseManager.resetInstance();
        AppUtils.storeUserInfo(withCompleteProfile(username, password), AppHost.context());
        AppHost.setOnline(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setLocation(31.52, 74.35);
        setAutoTime(1, 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleFor(500);
    }

    /**
     * Logs in after the volunteer has completed the profile (its photo is missing in the seed), as
     * the profile dialog the dashboard opens first would, so the dashboard goes straight to its tiles.
     */
    static String withCompleteProfile(String username, String password) throws Exception {
        JsonObject data = JsonParser.parseString(AppHost.login(username, password)).getAsJsonObject()
                .getAsJsonObject("data");
        JsonObject profile = data.getAsJsonObject("profile_infos");
        JsonObject body = new JsonObject();
        body.add("u_id", data.get("user_id"));
        body.add("mobile_access_token", data.get("mobile_access_token"));
        for (String key : new String[]{"user_cnic", "user_phone", "user_occupation_id", "user_gender_id", "user_address"}) {
            body.add(key, profile.get(key));
        }
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        body.addProperty("user_picture", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        HttpURLConnection connection = (HttpURLConnection) new URL(Globals.SERVER_URL + "api/updateUserInfo").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":true"));
        }
        return AppHost.login(username, password);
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

    static void noLocation() {
        LocationManager manager = AppHost.context().getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
    }

    static void setAutoTime(int time, int zone) {
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME, time);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, zone);
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a form from its tile on the covid or non-covid dashboard, after the sync. */
    @SuppressWarnings("unchecked")
    <T extends BaseFragment> T open(boolean covid, int titleRes) {
        long t0 = System.currentTimeMillis();
        if (!(shown() instanceof DashboardFragment2)) {
            shown().getView().findViewById(covid ? R.id.btnCovid : R.id.btnNonCovid).performClick();
            assertTrue(AppHost.idleUntil(() -> shown() instanceof DashboardFragment2));
        }
        String title = main.getString(titleRes);
        boolean found = AppHost.idleUntil(() -> {
            RecyclerView tiles = list(shown().getView());
            return tiles.getAdapter() != null && row(tiles, title) != null;
        });
        if (!found) {
            RecyclerView tiles = list(shown().getView());
            throw new AssertionError((System.currentTimeMillis() - t0) + "ms sync " + AppUtils.isSynced(main) + " tile " + title + " adapter " + tiles.getAdapter() + " children " + tiles.getChildCount()
                    + " dialog " + (ShadowDialog.getLatestDialog() == null ? null : message(ShadowDialog.getLatestDialog())));
        }
        row(list(shown().getView()), title).performClick();
        assertTrue(AppHost.idleUntil(() -> !(shown() instanceof DashboardFragment2)));
        return (T) shown();
    }

    /** The first list under this view. */
    static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that shows this text, laid out first if the list has not been yet. */
    static View row(RecyclerView list, String text) {
        if (list.getChildCount() == 0 || list.isLayoutRequested()) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    EditText field(int id) {
        return shown().getView().findViewById(id);
    }

    /** Taps a pick-list field and chooses the row with this name. */
    void pick(int fieldId, String name) {
        field(fieldId).performClick();
        AppHost.idleFor(100);
        SelectionDialogFragment picker = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectionDialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                picker = (SelectionDialogFragment) f;
            }
        }
        assertNotNull("a pick list opens for " + name, picker);
        View row = row(picker.getDialog().findViewById(R.id.recyclerView), name);
        assertNotNull("row " + name, row);
        row.performClick();
        AppHost.idleFor(100);
        assertEquals(name, field(fieldId).getText().toString());
    }

    /** Answers every question of the form's list with Yes (or No). */
    void answerAll(int listId, boolean yes) {
        RecyclerView list = shown().getView().findViewById(listId);
        row(list, "");
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioGroup group = list.getChildAt(i).findViewById(R.id.rgAnswer);
            if (group.getVisibility() == View.VISIBLE) {
                group.check(yes ? R.id.rbYes : R.id.rbNo);
            } else {                    // a question with options: its first option is picked
                list.getChildAt(i).findViewById(R.id.tvOptions).performClick();
                AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
                shadowOf(options).clickOnItem(0);
                options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
    }

    /** Takes a photo through the picker: its camera choice, then the camera's result as the device gives it. */
    void takePhoto() {
        shown().getView().findViewById(R.id.btnCaptureImage).performClick();
        AppHost.idleFor(100);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(0);
        AppHost.idleFor(100);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the camera is started", camera);
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        AppHost.idleFor(200);
    }

    /** Taps submit and gives the alert it leads to (after the server's reply, if one is sent). */
    androidx.appcompat.app.AlertDialog submit() {
        Dialog before = ShadowDialog.getLatestDialog();
        shown().getView().findViewById(R.id.btnSubmit).performClick();
        assertTrue("an alert follows submit", AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        return alert();
    }

    static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? String.valueOf(dialog) : text.getText().toString();
    }

    /** The alert shown last (the app's alerts are androidx AlertDialogs). */
    static androidx.appcompat.app.AlertDialog alert() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(androidx.appcompat.app.AlertDialog dialog) {
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(200);
    }

    void type(int fieldId, String text) {
        field(fieldId).setText(text);
    }

    /** Submits online: the server takes it, OK leads back to the dashboard and the day's count goes up. */
    JsonObject submitOnline() throws Exception {
        int count = AppUtils.getActivityCount(main);
        androidx.appcompat.app.AlertDialog done = submit();
        assertEquals(main.getString(R.string.activity_submiited_1), message(done));
        ok(done);
        assertTrue(AppHost.idleUntil(() -> shown() instanceof DashboardFragment2));
        assertEquals(count + 1, AppUtils.getActivityCount(main));
        return lastSent();
    }

    /** Submits offline: the request is queued under a new id, and OK leads back to the dashboard. */
    PendingRecord submitOffline() {
        List<PendingRecord> before = LocalDatabaseManager.getInstance(main).getAllUnsentRecords();
        AppHost.setOnline(false);
        androidx.appcompat.app.AlertDialog saved = submit();
        assertEquals(main.getString(R.string.record_saved_successfully), message(saved));
        ok(saved);
        AppHost.setOnline(true);
        assertTrue(AppHost.idleUntil(() -> shown() instanceof DashboardFragment2));
        List<PendingRecord> after = LocalDatabaseManager.getInstance(main).getAllUnsentRecords();
        assertEquals(before.size() + 1, after.size());
        PendingRecord added = after.get(after.size() - 1);
        for (PendingRecord r : before) {
            assertTrue(r.getId() != added.getId());
        }
        assertTrue(added.getUrl().endsWith("api/postMobileActivities"));
        return added;
    }

    static JsonObject json(PendingRecord record) {
        return JsonParser.parseString(record.getJsonObject()).getAsJsonObject();
    }

    static String answer(JsonObject sent, int index, String key) {
        return sent.getAsJsonArray("questionsList").get(index).getAsJsonObject().get(key).getAsString();
    }

    static JsonObject lastSent() throws Exception {
        return AppHost.server().lastRequest("postMobileActivities");
    }
}
