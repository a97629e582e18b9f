package com.valletia.covid.forms3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.MainActivity;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import test.andrew.wow.AppUtils;
import test.andrew.wow.ImagePickerDialog;
import test.andrew.wow.LocalDatabaseManager;
import test.andrew.wow.PendingRecord;
import test.andrew.wow.SelectionDialogFragment;

/** Drives the forms of issue 8 as a volunteer does: dashboard tile, picks, answers, photo, dialogs. */
final class Forms3Host {

    private Forms3Host() {
    }

    /** Logs in, grants location with a Lahore fix, turns automatic time on and opens the covid or non-covid grid. */
    static MainActivity openDashboard(String user, String password, boolean covid) throws Exception {
        Application app = (Application) AppHost.context();
        LocalDatabaseManager.resetInstance();    // the last test's database is gone
        JsonObject reply = JsonParser.parseString(AppHost.login(user, password)).getAsJsonObject();
        reply.getAsJsonObject("data").getAsJsonObject("profile_infos")      // a complete profile skips its form
                .addProperty("user_picture", AppHost.server().baseUrl() + "pictures/none.png");
        AppUtils.storeUserInfo(reply.toString(), app);
        AppHost.setOnline(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        setLocation(31.5204, 74.3587);
        setAutoTime(1);
        AppHost.installPictureStore();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        current(main).getView().findViewById(covid ? R.id.btnCovid : R.id.btnNonCovid).performClick();
        assertTrue("sync", AppHost.idleUntil(() -> AppUtils.isSynced(app) && tile(main, "Market") != null
                || tile(main, "Green Selfie") != null));
        return main;
    }

    static void setLocation(double lat, double lng) {
        LocationManager manager = AppHost.context().getSystemService(LocationManager.class);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /** The device has no fix at all. */
    static void clearLocation() {
        LocationManager manager = AppHost.context().getSystemService(LocationManager.class);
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
    }

    static void setAutoTime(int on) {
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME, on);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, on);
    }

    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View tile(MainActivity main, String title) {
        Fragment dashboard = current(main);
        return dashboard == null || dashboard.getView() == null ? null : withText(dashboard.getView(), title);
    }

    /** Clicks the dashboard tile named title and returns the screen it opens. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T openTile(MainActivity main, String title) {
        View text = tile(main, title);
        assertNotNull("tile " + title, text);
        View item = text;
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        AppHost.idleFor(300);
        return (T) current(main);
    }

    /** The first view under root showing exactly this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Fragment form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    static String text(Fragment form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }

    static void click(Fragment form, int id) {
        form.getView().findViewById(id).performClick();
        AppHost.idleFor(100);
    }

    /** Taps the field that opens a pick list, then the row named name. */
    static void pick(Fragment form, int field, String name) {
        tapRow(openList(form, field), name);
    }

    static void tapRow(RecyclerView rows, String name) {
        View row = withText(rows, name);
        assertNotNull("row " + name, row);
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppHost.idleFor(100);
    }

    /** Taps the field that opens a pick list and returns the list's rows, laid out. */
    static RecyclerView openList(Fragment form, int field) {
        click(form, field);
        SelectionDialogFragment list = null;
        for (Fragment f : form.getParentFragmentManager().getFragments()) {
            if (f instanceof SelectionDialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                list = (SelectionDialogFragment) f;
            }
        }
        assertNotNull("pick list", list);
        RecyclerView rows = list.getDialog().findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 800, rows.getMeasuredHeight());
        return rows;
    }

    /** Answers every question of the list yes (or no). */
    static void answerAll(Fragment form, int listId, boolean yes) {
        RecyclerView list = form.getView().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
        assertTrue("questions shown", list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(yes ? R.id.rbYes : R.id.rbNo).performClick();
        }
    }


    /** Taps the photo button, chooses the camera in the picker and returns a landscape photo as the camera does. */
    static void takePhoto(MainActivity main, Fragment form) {
        click(form, R.id.btnCaptureImage);
        ImagePickerDialog picker = null;
        for (Fragment f : form.getParentFragmentManager().getFragments()) {
            if (f instanceof ImagePickerDialog) {
                picker = (ImagePickerDialog) f;
            }
        }
        assertNotNull("picker", picker);
        ListView sources = ((android.app.AlertDialog) picker.getDialog()).getListView();
        sources.performItemClick(sources.getChildAt(0), 0, 0);
        AppHost.idleFor(100);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        data.putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, data);
        AppHost.idleFor(100);
    }

    static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The message of the alert showing now, or "". */
    static String alertText() {
        AlertDialog alert = latestAlert();
        if (alert == null) {
            return "";
        }
        TextView message = alert.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Taps the alert's button (the only one, or the positive one). */
    static void tapAlert() {
        AlertDialog alert = latestAlert();
        assertNotNull("alert", alert);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(300);
    }

    /** Waits for the server's answer to show a dialog with this text. */
    static boolean awaitAlert(String text) {
        return AppHost.idleUntil(() -> alertText().equals(text));
    }

    static String str(int id) {
        return AppHost.context().getString(id);
    }

    /** The body the app posted last to api/route. */
    static JsonObject sent(String route) throws Exception {
        return AppHost.server().lastRequest(route);
    }

    /** The queued rows of un_sent_record_table, read as the toolbar's resend reads them. */
    static java.util.List<PendingRecord> queued() {
        return LocalDatabaseManager.getInstance(AppHost.context()).getAllUnsentRecords();
    }

    static JsonObject body(PendingRecord row) {
        return JsonParser.parseString(row.getJsonObject()).getAsJsonObject();
    }
}
