package com.valletia.covid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import test.andrew.wow.AppUtils;
import test.andrew.wow.BaseFragment;
import test.andrew.wow.ServicesDashboardFragment;
import test.andrew.wow.LocalDatabaseManager;
import test.andrew.wow.PendingRecord;
import test.andrew.wow.SelectionDialogFragment;
import test.andrew.wow.SpinnerItem;
import test.andrew.wow.UserMainObject;

/** What the phone and its user do in the tests: sign in, settings, the main screen, camera, alerts, lists. */
public class Phone {

    private static final AtomicInteger SERIAL = new AtomicInteger((int) (System.nanoTime() % 1_000_000));
    private static Object seeded;

    public final String username;
    public final ActivityController<MainActivity> controller;
    public final MainActivity main;

    /** Starts the main screen of a signed-in user as the app does, with this intent (or none). */
    public Phone(String username, Intent intent) {
        this.username = username;
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        AppHost.idleFor(500);
    }

    /** Signs the user in (see signIn) and starts the main screen. */
    public static Phone signedIn(String username, boolean completeProfile) throws Exception {
        return new Phone(signIn(username, completeProfile), null);
    }

    /** Logs in and stores the user as the login screen does (profile completed if asked) on a fresh phone: online, located, network time. */
    public static String signIn(String username, boolean completeProfile) throws Exception {
        fromSeed();
        LocalDatabaseManager.resetInstance();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        AppUtils.storeUserInfo(AppHost.login(username, AppHost.server().passwordOf(username)), AppHost.context());
        if (completeProfile) {
            editStoredProfile("user_picture", AppHost.server().baseUrl() + "pictures/none.png");
        }
        AppHost.setOnline(true);
        shadowOf((Application) AppHost.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        location(true);
        autoTime(true, true);
        AppHost.installPictureStore();
        return username;
    }

    /** Restarts the stand-in server from its seed, once per test, so that no test sees what an earlier one sent. */
    private static void fromSeed() throws Exception {
        if (seeded != AppHost.context()) {
            seeded = AppHost.context();
            AppHost.server().stop();
            AppHost.server().start();
        }
    }

    /** Registers a new volunteer at the stand-in server as the registration form does; returns the username. */
    public static String register(String fullName) throws Exception {
        fromSeed();
        String n = unique();
        JsonObject body = new JsonObject();
        body.addProperty("full_name", fullName);
        body.addProperty("username", "user" + n);
        body.addProperty("mobile", "0300-" + n);
        body.addProperty("cnic", "61101-" + n + "-1");
        for (String id : new String[]{"province_id", "district_id", "town_id", "gender_id", "occupation_id"}) {
            body.addProperty(id, 1);
        }
        body.addProperty("dob", "1995-05-05");
        body.addProperty("address", "7 Canal Road, Lahore");
        assertTrue(AppHost.post("registration", body).get("success").getAsBoolean());
        return "user" + n;
    }

    /** Seven digits no other call in this JVM gets, for usernames, phone numbers and CNICs. */
    public static String unique() {
        return String.format("%07d", SERIAL.incrementAndGet() % 10_000_000);
    }


    /** The user the app has stored. */
    public static UserMainObject storedUser() {
        return new Gson().fromJson(AppUtils.getUserData(AppHost.context()), UserMainObject.class);
    }

    /** Edits the stored user's profile as the app keeps it (JSON): key, value, key, value... */
    public static void editStoredProfile(String... keyValues) {
        JsonObject user = JsonParser.parseString(AppUtils.getUserData(AppHost.context())).getAsJsonObject();
        JsonObject profile = user.getAsJsonObject("data").getAsJsonObject("profile_infos");
        for (int i = 0; i < keyValues.length; i += 2) {
            profile.addProperty(keyValues[i], keyValues[i + 1]);
        }
        AppUtils.storeUserInfo(user.toString(), AppHost.context());
    }

    /** Gives the phone a fix in Lahore on every provider, or takes every fix away. */
    public static void location(boolean on) {
        LocationManager manager = AppHost.context().getSystemService(LocationManager.class);
        Location fix = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            if (on) {
                fix = new Location(provider);
                fix.setLatitude(31.52);
                fix.setLongitude(74.35);
                fix.setTime(System.currentTimeMillis());
            }
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
        BaseFragment.Companion.setLastLocation(fix);
    }

    /** Turns the automatic date and time, and the automatic time zone, on or off. */
    public static void autoTime(boolean time, boolean zone) {
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME, time ? 1 : 0);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, zone ? 1 : 0);
    }

    public static String string(int res) {
        return AppHost.context().getString(res);
    }

    /** The class name of the activity this one has asked the system to start, once it has (null if it does not). */
    public static String started(Activity from) {
        AppHost.idleUntil(() -> {
            AppHost.idleFor(100);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The app's alert (DialogHelper, ConfirmDialog) that shows now, or null. */
    public static AlertDialog alert() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    /** The message of the alert in front, or "" when none shows. */
    public static String message() {
        TextView text = alert() == null ? null : alert().findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /** Runs the looper (so the server's reply arrives) until the alert in front says this; its message, or "". */
    public static String awaitAlert(String part) {
        AppHost.idleUntil(() -> alert() != null && message().contains(part));
        return message();
    }

    /** Taps the view and waits for the new alert it leads to (after the server's reply, if any); its message. */
    public static String tapForAlert(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        assertTrue("an alert follows", AppHost.idleUntil(() -> alert() != null && alert() != before));
        return message();
    }

    /** Presses a button of the alert in front (DialogInterface.BUTTON_POSITIVE / _NEGATIVE). */
    public static void press(int which) {
        alert().getButton(which).performClick();
        AppHost.idleFor(300);
    }

    /** Presses the alert's only (or positive) button. */
    public static void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for an alert that says this and presses its button; false if none came. */
    public static boolean answer(String part, int which) {
        boolean found = awaitAlert(part).contains(part);
        if (found) {
            press(which);
        }
        return found;
    }

    public static boolean answer(String part) {
        return answer(part, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the view and checks it is refused with this message, which OK closes. */
    public static void assertRefused(View button, int messageRes) {
        assertEquals(string(messageRes), tapForAlert(button));
        ok();
    }

    /** Lays the list out on a phone-sized screen, so that its rows exist. */
    public static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The row of a list that shows this text ("" = the first row), laid out first; null if none. */
    public static View row(RecyclerView list, String text) {
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.isEmpty() || withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view under root that shows exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog fragment of this type that shows on the screen (in any of its fragment managers), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T showing(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (T) f;
            }
            T inner = f.isAdded() ? showing(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps a pick-list field and chooses the row that shows this name; the field then shows it. */
    public static void pick(FragmentActivity screen, TextView field, String name) {
        field.performClick();
        AppHost.idleFor(100);
        SelectionDialogFragment list = showing(screen.getSupportFragmentManager(), SelectionDialogFragment.class);
        assertNotNull("a pick list opens for " + name, list);
        View row = row(list.getDialog().findViewById(R.id.recyclerView), name);
        assertNotNull("row " + name, row);
        row.performClick();
        AppHost.idleFor(100);
        assertEquals(name, field.getText().toString());
    }

    /** The names a pick-list field offers (its list opened and closed again), or null when no list opens. */
    public static List<String> offered(FragmentActivity screen, View field) {
        field.performClick();
        AppHost.idleFor(100);
        SelectionDialogFragment list = showing(screen.getSupportFragmentManager(), SelectionDialogFragment.class);
        if (list == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (SpinnerItem item : list.items) {
            names.add(item.getName());
        }
        list.dismiss();
        AppHost.idleFor(100);
        return names;
    }

    /** The screen in the main screen's container. */
    public Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the looper until the container shows a screen of this type. */
    public boolean shows(Class<?> type) {
        return AppHost.idleUntil(() -> type.isInstance(shown()));
    }

    /** The view with this id on the shown screen, else anywhere on the main screen (the toolbar). */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        View view = shown() == null || shown().getView() == null ? null : shown().getView().findViewById(id);
        return (V) (view != null ? view : main.findViewById(id));
    }

    public void click(int id) {
        view(id).performClick();
        AppHost.idleFor(300);
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The showing dialog fragment of this type, waited for. */
    public <T extends DialogFragment> T dialog(Class<T> type) {
        assertTrue(type.getSimpleName() + " shows",
                AppHost.idleUntil(() -> showing(main.getSupportFragmentManager(), type) != null));
        return showing(main.getSupportFragmentManager(), type);
    }

    /** Whether a dialog fragment of this type shows, once the looper has run. */
    public boolean isShowing(Class<? extends DialogFragment> type) {
        AppHost.idleFor(100);
        return showing(main.getSupportFragmentManager(), type) != null;
    }

    /** The covid or non-covid dashboard, opened from the first dashboard's button if it is not open yet. */
    public ServicesDashboardFragment dashboard(boolean covid) {
        if (!(shown() instanceof ServicesDashboardFragment)) {
            click(covid ? R.id.btnCovid : R.id.btnNonCovid);
            assertTrue(shows(ServicesDashboardFragment.class));
        }
        return (ServicesDashboardFragment) shown();
    }

    /** Taps the dashboard's tile of this title, once the sync has filled the grid. */
    public void tapTile(String title) {
        assertTrue("tile " + title, AppHost.idleUntil(() -> row(view(R.id.rvDashboard), title) != null));
        row(view(R.id.rvDashboard), title).performClick();
        AppHost.idleFor(300);
    }

    /** Opens a form from its tile on the covid or non-covid dashboard; the form. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T openForm(boolean covid, int titleRes) {
        dashboard(covid);
        tapTile(string(titleRes));
        assertTrue(AppHost.idleUntil(() -> !(shown() instanceof ServicesDashboardFragment)));
        return (T) shown();
    }

    public void pick(int fieldId, String name) {
        pick(main, view(fieldId), name);
    }

    public List<String> offered(int fieldId) {
        return offered(main, view(fieldId));
    }

    /** Answers each yes/no question of the form's list with Yes (or No). */
    public void answerAll(int listId, boolean yes) {
        RecyclerView list = view(listId);
        assertNotNull("questions shown", row(list, ""));
        for (int i = 0; i < list.getChildCount(); i++) {
            View answer = list.getChildAt(i).findViewById(yes ? R.id.rbYes : R.id.rbNo);
            if (answer != null && answer.isShown()) {
                answer.performClick();
            }
        }
    }

    /** In the question row showing this question, taps the view id and chooses these items of the list it opens. */
    public void choose(int listId, String question, int id, int... items) {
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

    /** Taps the view that opens the picker, chooses its camera and gives back the camera's photo as the device does. */
    public void takePhoto(View trigger) {
        trigger.performClick();
        AppHost.idleFor(100);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppHost.idleFor(100);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the camera is started", camera);
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        AppHost.idleFor(200);
    }

    /** Takes a photo through the form's photo button. */
    public void takePhoto() {
        takePhoto(view(R.id.btnCaptureImage));
    }

    /** Taps the form's submit; the message of the alert it leads to. */
    public String submit() {
        return tapForAlert(view(R.id.btnSubmit));
    }

    /** Checks the form's submit is refused with this message, which OK closes. */
    public void assertRefused(int messageRes) {
        assertRefused(view(R.id.btnSubmit), messageRes);
    }

    /** Submits online: the server takes it, OK leads back to the dashboard and the day's count goes up; the body sent. */
    public JsonObject submitOnline() throws Exception {
        int count = AppUtils.getActivityCount(main);
        assertEquals(string(R.string.activity_submiited_1), submit());
        ok();
        assertTrue(shows(ServicesDashboardFragment.class));
        assertEquals(count + 1, AppUtils.getActivityCount(main));
        return AppHost.server().lastRequest("postMobileActivities");
    }

    /** Submits offline: the request is queued under a new id, OK leads back to the dashboard and the count goes up. */
    public PendingRecord submitOffline() {
        int count = AppUtils.getActivityCount(main);
        List<PendingRecord> before = LocalDatabaseManager.getInstance(main).getAllUnsentRecords();
        AppHost.setOnline(false);
        assertEquals(string(R.string.record_saved_successfully), submit());
        ok();
        AppHost.setOnline(true);
        assertTrue(shows(ServicesDashboardFragment.class));
        assertEquals(count + 1, AppUtils.getActivityCount(main));
        List<PendingRecord> after = LocalDatabaseManager.getInstance(main).getAllUnsentRecords();
        assertEquals(before.size() + 1, after.size());
        PendingRecord added = after.get(after.size() - 1);
        for (PendingRecord r : before) {
            assertTrue(r.getId() != added.getId());
        }
        assertTrue(added.getUrl().endsWith("api/postMobileActivities"));
        return added;
    }

    /** The body of a queued request. */
    public static JsonObject body(PendingRecord record) {
        return JsonParser.parseString(record.getJsonObject()).getAsJsonObject();
    }

    /** One field of the index-th answer a form sent. */
    public static String sentAnswer(JsonObject sent, int index, String key) {
        return sent.getAsJsonArray("questionsList").get(index).getAsJsonObject().get(key).getAsString();
    }

    /** Taps the toolbar's unsent icon and waits until every queued request has been sent. */
    public void sendQueued() {
        click(R.id.ivUnsent);
        assertTrue(AppHost.idleUntil(() -> LocalDatabaseManager.getInstance(main).getAllUnsentRecords().isEmpty()));
    }

    /** Submit is refused without a fix (its OK opens the location settings), then with either automatic setting off. */
    public void refusedWithoutFixOrAutomaticTime(View submit) {
        assertEquals(string(R.string.location), tapForAlert(submit));
        location(true);
        ok();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppHost.nextStarted(main).getAction());
        autoTime(true, false);
        assertRefused(submit, R.string.date_time_time_zone);
        autoTime(false, true);
        assertRefused(submit, R.string.date_time_time_zone);
        autoTime(true, true);
    }

    /** A login elsewhere ends this session: tapping the view then brings the server's message, whose OK logs out. */
    public void loggedOutByALoginElsewhere(View view) throws Exception {
        AppHost.login(username, AppHost.server().passwordOf(username));
        assertTrue(tapForAlert(view).contains("session has ended"));
        ok();
        assertEquals(LoginActivity.class.getName(), started(main));
    }
}
