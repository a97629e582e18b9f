package com.valletia.covid.forms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.constants.Globals;
import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import test.andrew.wow.AppUtils;
import test.andrew.wow.BaseFragment;
import test.andrew.wow.DashboardFragment2;
import test.andrew.wow.LocalDatabaseManager;
import test.andrew.wow.PendingRecord;
import test.andrew.wow.SelectionDialogFragment;

/** A volunteer on the phone: logged in, location and automatic time on, the main screen open. */
final class Tiger {

    final MainActivity main;

    Tiger(String username, String password) throws Exception {
        LocalDatabaseManager.resetInstance();
        String login = AppHost.login(username, password);
        AppUtils.storeUserInfo(login, AppHost.context());
        // the sync the dashboard makes once the profile dialog is done (dialogs issue), made here
        JsonObject user = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("data");
        JsonObject body = new JsonObject();
        body.add("u_id", user.get("user_id"));
        body.add("mobile_access_token", user.get("mobile_access_token"));
        HttpURLConnection http = (HttpURLConnection) new URL(Globals.SERVER_URL + "api/syncDataMobile").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        AppUtils.setSyncDataJson(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8), AppHost.context());
        AppUtils.setSynced(true, AppHost.context());
        AppHost.setOnline(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location(31.52, 74.35);
        autoTime(1);
        AppHost.installPictureStore();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleFor(500);
    }


    static void location(double lat, double lon) {
        LocationManager manager = AppHost.context().getSystemService(LocationManager.class);
        Location fix = null;
        if (lat != 0) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setTime(System.currentTimeMillis());
        }
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        BaseFragment.Companion.setLastLocation(fix);
    }

    static void autoTime(int on) {
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME, on);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, on);
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a form from its tile on the covid or non-covid dashboard, once the sync has filled it. */
    @SuppressWarnings("unchecked")
    <T extends BaseFragment> T open(boolean covid, int titleRes) {
        if (!(shown() instanceof DashboardFragment2)) {
            shown().getView().findViewById(covid ? R.id.btnCovid : R.id.btnNonCovid).performClick();
            assertTrue(AppHost.idleUntil(() -> shown() instanceof DashboardFragment2));
        }
        String title = main.getString(titleRes);
        assertTrue("tile " + title, AppHost.idleUntil(() -> row(tiles(), title) != null));
        row(tiles(), title).performClick();
        assertTrue(AppHost.idleUntil(() -> shown() instanceof BaseFragment && !(shown() instanceof DashboardFragment2)));
        AppHost.idleFor(200);
        return (T) shown();
    }

    private RecyclerView tiles() {
        return shown().getView().findViewById(R.id.rvDashboard);
    }

    /** The row of a list that shows this text ("" = any), laid out first. */
    static View row(RecyclerView list, String text) {
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.isEmpty() || holds(list.getChildAt(i), text)) {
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

    <V extends View> V view(int id) {
        return shown().getView().findViewById(id);
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** The names a pick-list field offers (its picker opened and closed again). */
    java.util.List<String> offered(int fieldId) {
        SelectionDialogFragment picker = openPicker(fieldId);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (test.andrew.wow.SpinnerItem item : picker.items) {
            names.add(item.getName());
        }
        picker.dismiss();
        AppHost.idleFor(100);
        return names;
    }

    private SelectionDialogFragment openPicker(int fieldId) {
        view(fieldId).performClick();
        AppHost.idleFor(100);
        SelectionDialogFragment picker = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectionDialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                picker = (SelectionDialogFragment) f;
            }
        }
        assertNotNull("a pick list opens", picker);
        return picker;
    }

    /** Taps a pick-list field and chooses the row with this name. */
    void pick(int fieldId, String name) {
        SelectionDialogFragment picker = openPicker(fieldId);
        View row = row(picker.getDialog().findViewById(R.id.recyclerView), name);
        assertNotNull("row " + name, row);
        row.performClick();
        AppHost.idleFor(100);
        assertEquals(name, ((EditText) view(fieldId)).getText().toString());
    }

    /** Answers every yes/no question of the form's list. */
    void answerAll(int listId, boolean yes) {
        RecyclerView list = view(listId);
        assertNotNull(row(list, ""));
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioGroup group = list.getChildAt(i).findViewById(R.id.rgAnswer);
            if (group.getVisibility() == View.VISIBLE) {
                group.check(yes ? R.id.rbYes : R.id.rbNo);
            }
        }
    }

    /** In the question row showing {@code question}, taps the view {@code id} and chooses items of the list it opens. */
    void choose(int listId, String question, int id, int... items) {
        View row = row(view(listId), question);
        assertNotNull("question " + question, row);
        row.findViewById(id).performClick();
        AppHost.idleFor(100);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        for (int item : items) {
            shadowOf(dialog).clickOnItem(item);
        }
        if (dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppHost.idleFor(100);
    }

    /** Takes a photo through the picker: its camera choice, then the camera's result as the device gives it. */
    void takePhoto() {
        view(R.id.btnCaptureImage).performClick();
        AppHost.idleFor(100);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppHost.idleFor(100);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the camera is started", camera);
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        Bundle extras = new Bundle();
        extras.putParcelable("data", photo);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        AppHost.idleFor(200);
    }

    /** Taps submit and returns the message of the alert it leads to (after the server's reply, if one is sent). */
    String submit() {
        Dialog before = ShadowDialog.getLatestDialog();
        view(R.id.btnSubmit).performClick();
        assertTrue("an alert follows submit", AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        return message();
    }

    static String message() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    /** Presses the only (positive) button of the last alert. */
    static void ok() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(300);
    }

    String string(int id) {
        return main.getString(id);
    }

    static JsonObject sent() throws Exception {
        return AppHost.server().lastRequest("postMobileActivities");
    }

    /** The answers sent for one question id. */
    static java.util.List<JsonObject> answers(JsonObject body, int questionId) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        JsonArray all = body.getAsJsonArray("questionsList");
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("question_id").getAsInt() == questionId) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Submits, and checks the success alert takes the user back to the dashboard and counts the day's activity. */
    void submitAccepted() {
        int count = AppUtils.getActivityCount(main);
        assertEquals(string(R.string.activity_submiited_1), submit());
        ok();
        assertTrue(shown() instanceof DashboardFragment2);
        assertEquals(count + 1, AppUtils.getActivityCount(main));
    }

    /**
     * Offline: submits, sees the record saved under its own id, then online the toolbar's unsent
     * icon sends it to the server; returns the body the server got.
     */
    JsonObject submitQueuedThenResend() throws Exception {
        AppHost.setOnline(false);
        java.util.List<PendingRecord> before = LocalDatabaseManager.getInstance(main).getAllUnsentRecords();
        assertEquals(string(R.string.record_saved_successfully), submit());
        ok();
        assertTrue(shown() instanceof DashboardFragment2);
        java.util.List<PendingRecord> queued = LocalDatabaseManager.getInstance(main).getAllUnsentRecords();
        assertEquals(before.size() + 1, queued.size());
        PendingRecord record = queued.get(queued.size() - 1);
        for (PendingRecord r : before) {
            assertTrue(r.getId() != record.getId());
        }
        String earlier = String.valueOf(sent());
        AppHost.setOnline(true);
        main.findViewById(R.id.ivUnsent).performClick();
        assertTrue(AppHost.idleUntil(() -> LocalDatabaseManager.getInstance(main).getAllUnsentRecords().isEmpty()));
        JsonObject body = sent();
        assertTrue("the queued record reached the server", !earlier.equals(String.valueOf(body)));
        return body;
    }
}
