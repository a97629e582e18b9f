package com.valletia.covid.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.MainActivity;
import com.valletia.covid.constants.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import test.andrew.wow.AppUtils;
import test.andrew.wow.BaseFragment;
import test.andrew.wow.LocalDatabaseManager;
import test.andrew.wow.PendingRecord;
import test.andrew.wow.PlaceViewHistoryFragment;
import test.andrew.wow.PriceControlDialogFragment;
import test.andrew.wow.ResolutionFormFragment;
import test.andrew.wow.ResolverListingFragment;

/** The resolver's screens, reached from the resolver dashboard's tiles, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ResolverTest {

    private MainActivity main;

    @Before
    public void resolverSignedIn() throws Exception {
        String login = AppHost.login("resolver01", "resolve123");
        JsonObject user = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("data");
        JsonObject profile = user.getAsJsonObject("profile_infos");
        if (profile.get("user_picture").getAsString().isEmpty()) {   // a complete profile skips the profile form
            for (String key : new String[]{"user_cnic", "user_phone", "user_occupation_id", "user_gender_id", "user_address"}) {
                user.add(key, profile.get(key));
            }
            user.addProperty("u_id", user.get("user_id").getAsInt());
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            user.addProperty("user_picture", android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP));
            assertTrue(post("updateUserInfo", user).get("success").getAsBoolean());
            login = AppHost.login("resolver01", "resolve123");
        }
        AppUtils.storeUserInfo(login, AppHost.context());
        AppHost.setOnline(true);
        shadowOf((android.app.Application) AppHost.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.52);
        fix.setLongitude(74.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf(AppHost.context().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        AppHost.installPictureStore();
    }


    @Test
    public void tilesShowTheOpenViolationCountsAndOpenTheListOfTheirType() throws Exception {
        dashboard();
        RecyclerView grid = main.findViewById(R.id.rvDashboard);
        int market = storedList("market").size();
        assertTrue(market > 0);
        View tile = tile(grid, "Market");
        assertEquals(String.valueOf(market), ((TextView) tile.findViewById(R.id.tvServiceCount)).getText().toString());
        assertEquals(null, tile(grid, "Bus Stands"));
        assertEquals(null, tile(grid, "Green Selfie"));
        tile.performClick();
        AppHost.idleUntil(() -> shown() instanceof ResolverListingFragment);
        assertEquals("Market", ((TextView) main.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(market, rows().getAdapter().getItemCount());
    }

    @Test
    public void theListShowsNewestFirstOrSaysThereIsNoneAndNavigates() throws Exception {
        report("Parks", "Park A " + System.nanoTime(), "2099-01-01 09:00:00", 9);
        String newest = report("Parks", "Park B " + System.nanoTime(), "2099-01-02 09:00:00", 9);
        dashboard();
        list("Parks");
        RecyclerView rows = rows();
        assertEquals(newest, text(row(rows, 0), R.id.tvPlaceName));
        assertEquals("2099-01-02 09:00:00", text(row(rows, 0), R.id.tvSubmissionDate));
        assertEquals(storedList("parks").size(), rows.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.place_name), text(main.findViewById(R.id.llMain), R.id.tvTitle));
        choose(rows, 0, R.string.navigate);
        Intent maps = AppHost.nextStarted(main);
        assertEquals("google.navigation:q=31.5,74.3", maps.getData().toString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        main.onBackPressed();
        AppHost.idleFor(100);
        list("Utility Stores");
        assertEquals(View.GONE, main.findViewById(R.id.llMain).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoRecord).getVisibility());
    }

    @Test
    public void aResolutionIsCheckedSentAndTheViolationDropped() throws Exception {
        String place = report("Industries Daily", "Mill " + System.nanoTime(), "2099-02-01 10:00:00", 16);
        dashboard();
        ResolutionFormFragment form = resolve("Industries Daily", place);
        View v = form.requireView();
        assertEquals(place, text(v, R.id.tvPlaceName));
        assertEquals("Industries Daily", text(v, R.id.tvViolationCategory));
        assertEquals("Ali Raza", text(v, R.id.tvReportedBy));
        assertEquals("01 Feb 2099", text(v, R.id.tvDateCapture));
        assertEquals(View.GONE, v.findViewById(R.id.tvViewActivity).getVisibility());

        v.findViewById(R.id.btnSubmit).performClick();
        assertEquals(main.getString(R.string.please_select_action), okLatest());
        pickAction(v, 1);
        v.findViewById(R.id.btnSubmit).performClick();
        assertEquals(main.getString(R.string.please_take_picutre), okLatest());
        takePicture(v);
        BaseFragment.Companion.setLastLocation(null);
        v.findViewById(R.id.btnSubmit).performClick();
        assertEquals(main.getString(R.string.location), message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        form.onStart();
        ((EditText) v.findViewById(R.id.etComments)).setText("Closed the mill");
        v.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppHost.idleUntil(() -> main.getString(R.string.activity_submiited_1)
                .equals(message(ShadowDialog.getLatestDialog()))));
        JsonObject sent = AppHost.server().lastRequest("postMobileResolverActivities");
        assertEquals("Fine imposed", sent.get("action_taken").getAsString());
        assertEquals("Closed the mill", sent.get("comments").getAsString());
        assertEquals(31.52, sent.get("latitude").getAsDouble(), 1e-9);
        assertFalse(sent.get("image").getAsString().isEmpty());
        okLatest();
        AppHost.idleUntil(() -> shown() instanceof ResolverListingFragment);
        AppHost.idleFor(600);
        assertEquals(-1, indexOf(rows(), place));
        assertEquals(-1, indexOfName(storedList("industries_daily"), place));
        JsonObject sync = post("syncDataResolverMobile", resolverBody());
        assertEquals(-1, indexOfName(sync.getAsJsonObject("data").getAsJsonArray("industries_daily"), place));
    }

    @Test
    public void offlineTheResolutionIsQueuedForLater() throws Exception {
        String place = report("Industries Opening", "Plant " + System.nanoTime(), "2099-03-01 10:00:00", 12);
        dashboard();
        ResolutionFormFragment form = resolve("Industries Opening", place);
        View v = form.requireView();
        pickAction(v, 0);
        takePicture(v);
        AppHost.setOnline(false);
        v.findViewById(R.id.btnSubmit).performClick();
        assertEquals(main.getString(R.string.record_saved_successfully), message(ShadowDialog.getLatestDialog()));
        java.util.ArrayList<PendingRecord> queued = LocalDatabaseManager.getInstance(main).getAllUnsentRecords();
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).getUrl().endsWith("api/postMobileResolverActivities"));
        JsonObject body = JsonParser.parseString(queued.get(0).getJsonObject()).getAsJsonObject();
        assertEquals(main.getResources().getStringArray(R.array.action_array_1)[0], body.get("action_taken").getAsString());
        assertEquals(3, body.get("u_id").getAsInt());
    }

    @Test
    public void viewActivityShowsTheVolunteersPriceControlAnswers() throws Exception {
        dashboard();
        ResolutionFormFragment form = resolve("Price Control", "Gulberg Kiryana Store");
        View link = form.requireView().findViewById(R.id.tvViewActivity);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        AppHost.idleFor(100);
        PriceControlDialogFragment dialog = (PriceControlDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("Alert");
        assertNotNull(dialog);
        RecyclerView answers = dialog.getDialog().findViewById(R.id.rvPriceControl);
        layout(answers);
        assertEquals(2, answers.getAdapter().getItemCount());
        View flour = answers.getChildAt(0);
        assertEquals("Flour (10 kg bag)", text(flour, R.id.tvQuestion));
        assertEquals("Yes", text(flour, R.id.tvResponse));
        assertEquals("Overpriced", text(flour, R.id.tvOptions));     // what the volunteer found
        assertEquals(View.GONE, answers.getChildAt(1).findViewById(R.id.tvResponse).getVisibility());
        dialog.getDialog().findViewById(R.id.btnSubmit).performClick();
        AppHost.idleFor(100);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("Alert"));
    }

    @Test
    public void historyListsTheEarlierResolutionsOfThePlace() throws Exception {
        dashboard();
        list("Market");
        choose(rows(), indexOf(rows(), "Liberty Market"), R.string.history);
        assertTrue(AppHost.idleUntil(() -> shown() instanceof PlaceViewHistoryFragment));
        RecyclerView history = main.findViewById(R.id.rvHistory);
        assertTrue(AppHost.idleUntil(() -> history.getAdapter() != null));
        layout(history);
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("Fine imposed", text(history.getChildAt(0), R.id.tvActionType));
        assertEquals("Warning issued", text(history.getChildAt(1), R.id.tvActionType));
    }

    @Test
    public void anEndedSessionLogsOutWhenResolving() throws Exception {
        String place = report("Smart Lock Down", "Street " + System.nanoTime(), "2099-04-01 10:00:00", 20);
        dashboard();
        ResolutionFormFragment form = resolve("Smart Lock Down", place);
        View v = form.requireView();
        pickAction(v, 2);
        takePicture(v);
        AppHost.login("resolver01", "resolve123");
        v.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        okLatest();
        Intent next = AppHost.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- helpers

    private void dashboard() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> {
            RecyclerView grid = main.findViewById(R.id.rvDashboard);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
        }));
        Dialog synced = ShadowDialog.getLatestDialog();
        if (synced != null && synced.isShowing()) {
            synced.dismiss();
        }
    }

    private void list(String type) {
        RecyclerView grid = main.findViewById(R.id.rvDashboard);
        tile(grid, type).performClick();
        assertTrue(AppHost.idleUntil(() -> shown() instanceof ResolverListingFragment));
    }

    private ResolutionFormFragment resolve(String type, String place) {
        list(type);
        choose(rows(), indexOf(rows(), place), R.string.resolve);
        assertTrue(AppHost.idleUntil(() -> shown() instanceof ResolutionFormFragment));
        return (ResolutionFormFragment) shown();
    }

    private void pickAction(View form, int index) {
        form.findViewById(R.id.etActionTaken).performClick();
        AppHost.idleFor(100);
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView items = chooser.findViewById(R.id.recyclerView);
        layout(items);
        items.getChildAt(index).performClick();
        AppHost.idleFor(100);
        assertEquals(main.getResources().getStringArray(R.array.action_array_1)[index],
                text(form, R.id.etActionTaken));
    }

    private void takePicture(View form) {
        form.findViewById(R.id.tvTakePicture).performClick();
        AppHost.idleFor(100);
        android.app.AlertDialog source = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView sources = source.getListView();
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
        AppHost.idleFor(100);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, data);
        AppHost.idleFor(100);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView rows() {
        RecyclerView rows = main.findViewById(R.id.rvResolver);
        layout(rows);
        return rows;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
    }

    private static View row(RecyclerView rows, int position) {
        return rows.getLayoutManager().findViewByPosition(position);
    }

    private static View tile(RecyclerView grid, String name) {
        layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.tvServiceName))) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static int indexOf(RecyclerView rows, String place) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            if (place.equals(text(row(rows, i), R.id.tvPlaceName))) {
                return i;
            }
        }
        return -1;
    }

    private void choose(RecyclerView rows, int position, int action) {
        row(rows, position).findViewById(R.id.tvAction).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String wanted = main.getString(action);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (wanted.equals(menu.getMenu().getItem(i).getTitle().toString())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        AppHost.idleFor(100);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the only button of the latest alert and returns the message it showed. */
    private static String okLatest() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = message(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
        return shown;
    }

    private JsonArray storedList(String key) {
        return JsonParser.parseString(AppUtils.getSyncDataJson(main)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray(key);
    }

    private static int indexOfName(JsonArray list, String place) {
        for (int i = 0; i < list.size(); i++) {
            if (place.equals(list.get(i).getAsJsonObject().get("place_name").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    /** A volunteer (tiger0001) reports a violation at a new place of the service; returns its name. */
    private static String report(String placeType, String place, String time, int questionId) throws Exception {
        JsonObject user = JsonParser.parseString(AppHost.login("tiger0001", "tiger123")).getAsJsonObject()
                .getAsJsonObject("data");
        JsonObject body = new JsonObject();
        body.addProperty("user_idFk", 1);
        body.addProperty("district_idFk", 1);
        body.addProperty("town_idFk", 1);
        body.addProperty("place_idFk", -1);
        body.addProperty("place_name", place);
        body.addProperty("office_name", place);
        body.addProperty("place_type", placeType);
        body.addProperty("latitude", 31.5);
        body.addProperty("longitude", 74.3);
        body.addProperty("timestamp", time);
        JsonArray answers = new JsonArray();
        JsonObject answer = new JsonObject();
        answer.addProperty("question_id", String.valueOf(questionId));
        answer.addProperty("given_answer", "No");
        answers.add(answer);
        body.add("questionsList", answers);
        body.addProperty("mobile_access_token", user.get("mobile_access_token").getAsString());
        body.addProperty("platform", "android");
        JsonObject reply = post("postMobileActivities", body);
        assertTrue(reply.toString(), reply.get("success").getAsBoolean());
        return place;
    }

    private JsonObject resolverBody() {
        JsonObject user = JsonParser.parseString(AppUtils.getUserData(main)).getAsJsonObject().getAsJsonObject("data");
        JsonObject body = new JsonObject();
        body.addProperty("u_id", user.get("user_id").getAsInt());
        body.addProperty("mobile_access_token", user.get("mobile_access_token").getAsString());
        body.addProperty("platform", "android");
        return body;
    }

    private static JsonObject post(String route, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Globals.SERVER_URL + "api/" + route).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
