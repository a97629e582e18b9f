/*
 * Tests the resolver's flow: dashboard tiles, then a listing, then a row's popup menu, then the
 * resolution form, history or price-control dialog, checking both the screens and the server or
 * stored sync JSON. Each test calls dashboard() first, which sets the shared phone and main fields
 * used by every non-static helper. Tests that need fresh violations call report() first, which
 * posts a volunteer activity straight to the server. Row helpers find views by adapter position,
 * so a list must be laid out (rows() does this) before its rows are read.
 */
package com.valletia.covid.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;
import com.valletia.covid.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import test.andrew.wow.AppUtils;
import test.andrew.wow.BaseFragment;
import test.andrew.wow.DatabaseConfig;
import test.andrew.wow.ImageUtils;
import test.andrew.wow.LocalDatabaseHelper;
import test.andrew.wow.LocalDatabaseManager;
import test.andrew.wow.PendingRecord;
import test.andrew.wow.PlaceViewHistoryFragment;
import test.andrew.wow.PriceControlDialogFragment;
import test.andrew.wow.ResolutionFormFragment;
import test.andrew.wow.ResolverListingFragment;

/** The resolver's screens, reached from the resolver dashboard's tiles, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ResolverTest {

    /**
     * Null until dashboard() runs, so any helper touching phone or main must come after it.
     */
    private Phone phone;
    private MainActivity main;

    /**
     * Runs before each test, so each one starts with the resolver account signed in.
     */
    @Before
    public void resolverSignedIn() throws Exception {
        Phone.signIn("resolver01", true);
    }

    @Test
    public void tilesShowTheOpenViolationCountsAndOpenTheListOfTheirType() throws Exception {
        dashboard();
        RecyclerView grid = main.findViewById(R.id.rvDashboard);
        // The count comes from the stored sync JSON; the check that it is above zero keeps the
        // tile comparison from passing on an empty list.
        int market = storedList("market").size();
        assertTrue(market > 0);
        View tile = Phone.row(grid, "Market");
        assertEquals(String.valueOf(market), text(tile, R.id.tvServiceCount));
        // Phone.row gives null when no tile matches, so these types must have no tile on this
        // dashboard.
        assertEquals(null, Phone.row(grid, "Bus Stands"));
        assertEquals(null, Phone.row(grid, "Green Selfie"));
        // The opened listing must agree with the tile: same header title and as many rows as the
        // tile's count.
        tile.performClick();
        assertTrue(phone.shows(ResolverListingFragment.class));
        assertEquals("Market", ((TextView) main.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(market, rows().getAdapter().getItemCount());
    }

    @Test
    public void theListShowsNewestFirstOrSaysThereIsNoneAndNavigates() throws Exception {
        // The nanoTime suffix keeps names unique across runs; B has the later timestamp, so it
        // must sort to row 0 even though both share the type.
        report("Parks", "Park A " + System.nanoTime(), "2099-01-01 09:00:00", 9);
        String newest = report("Parks", "Park B " + System.nanoTime(), "2099-01-02 09:00:00", 9);
        dashboard();
        list("Parks");
        RecyclerView rows = rows();
        assertEquals(newest, text(row(rows, 0), R.id.tvPlaceName));
        assertEquals("2099-01-02 09:00:00", text(row(rows, 0), R.id.tvSubmissionDate));
        // The listing holds every stored parks entry, so no row is filtered out.
        assertEquals(storedList("parks").size(), rows.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.place_name), text(main.findViewById(R.id.llMain), R.id.tvTitle));
        // report() posted latitude 31.5 and longitude 74.3, which the navigation URI must carry
        // unchanged.
        choose(rows, 0, R.string.navigate);
        Intent maps = AppHost.nextStarted(main);
        assertEquals("google.navigation:q=31.5,74.3", maps.getData().toString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        // Back to the dashboard; a type with no stored violations must hide the list and show the
        // empty-state text instead.
        main.onBackPressed();
        AppHost.idleFor(100);
        list("Utility Stores");
        assertEquals(View.GONE, main.findViewById(R.id.llMain).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoRecord).getVisibility());
    }

    @Test
    public void aResolutionIsCheckedSentAndTheViolationDropped() throws Exception {
        // report() attaches one "No" answer to the given question id.
        String place = report("Industries Daily", "Mill " + System.nanoTime(), "2099-02-01 10:00:00", 16);
        dashboard();
        ResolutionFormFragment form = resolve("Industries Daily", place);
        View v = form.requireView();
        assertEquals(place, text(v, R.id.tvPlaceName));
        assertEquals("Industries Daily", text(v, R.id.tvViolationCategory));
        assertEquals("Ali Raza", text(v, R.id.tvReportedBy));
        assertEquals("01 Feb 2099", text(v, R.id.tvDateCapture));
        assertEquals(View.GONE, v.findViewById(R.id.tvViewActivity).getVisibility());

        // Each submit is refused with one message in turn: first a missing action, then a missing
        // picture, then a missing location.
        phone.assertRefused(R.string.please_select_action);
        pickAction(1);
        phone.assertRefused(R.string.please_take_picutre);
        phone.takePhoto(v.findViewById(R.id.tvTakePicture));
        // A 40 by 30 bitmap saved to the media store and decoded back must still be 40 wide, so
        // decoding works from a content URI.
        Uri picked = ImageUtils.saveImageToMediaStore(main, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        assertEquals(40, ImageUtils.decodeRotatedBitmap(main, picked).getWidth());   // a picture given as a content URI
        // With no last location the submit stops at the location message; onStart() is called
        // again before the retry, after which the request carries latitude 31.52.
        BaseFragment.Companion.setLastLocation(null);
        assertEquals(Phone.string(R.string.location), phone.submit());
        Phone.alert().dismiss();
        form.onStart();
        phone.type(R.id.etComments, "Closed the mill");
        assertEquals(Phone.string(R.string.activity_submiited_1), phone.submit());
        JsonObject sent = AppHost.server().lastRequest("postMobileResolverActivities");
        // Action index 1 of action_array_1 is sent as its label, here "Fine imposed".
        assertEquals("Fine imposed", sent.get("action_taken").getAsString());
        assertEquals("Closed the mill", sent.get("comments").getAsString());
        assertEquals(31.52, sent.get("latitude").getAsDouble(), 1e-9);
        assertFalse(sent.get("image").getAsString().isEmpty());
        Phone.ok();
        assertTrue(phone.shows(ResolverListingFragment.class));
        // The resolved place must be gone in three places: the listing, the stored sync JSON, and
        // a fresh sync fetched from the server.
        AppHost.idleFor(600);
        assertEquals(-1, indexOf(rows(), place));
        assertEquals(-1, indexOfName(storedList("industries_daily"), place));
        JsonObject sync = AppHost.post("syncDataResolverMobile", resolverBody());
        assertEquals(-1, indexOfName(sync.getAsJsonObject("data").getAsJsonArray("industries_daily"), place));
    }

    @Test
    public void offlineTheResolutionIsQueuedForLater() throws Exception {
        String place = report("Industries Opening", "Plant " + System.nanoTime(), "2099-03-01 10:00:00", 12);
        // An empty file is made at the database's own path before the app starts, so the database
        // is opened where a file already exists.
        File earlierCopy = new File(new LocalDatabaseHelper(AppHost.context()).databasePath + DatabaseConfig.DATABASE_NAME);
        earlierCopy.getParentFile().mkdirs();
        earlierCopy.createNewFile();   // a copy from an earlier install, beside which the database is created
        dashboard();
        ResolutionFormFragment form = resolve("Industries Opening", place);
        pickAction(0);
        phone.takePhoto(form.requireView().findViewById(R.id.tvTakePicture));
        Location southWest = new Location("gps");
        southWest.setLatitude(-33.45);
        southWest.setLongitude(-70.66);
        BaseFragment.Companion.setLastLocation(southWest);
        // With the network off, submit stores the request locally instead of sending it.
        AppHost.setOnline(false);
        assertEquals(Phone.string(R.string.record_saved_successfully), phone.submit());
        // Exactly one unsent record must exist, aimed at the resolver endpoint, with action index
        // 0, u_id 3 and the south-west latitude set above.
        java.util.ArrayList<PendingRecord> queued = LocalDatabaseManager.getInstance(main).getAllUnsentRecords();
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).getUrl().endsWith("api/postMobileResolverActivities"));
        JsonObject body = Phone.body(queued.get(0));
        assertEquals(main.getResources().getStringArray(R.array.action_array_1)[0], body.get("action_taken").getAsString());
        assertEquals(3, body.get("u_id").getAsInt());
        assertEquals(-33.45, body.get("latitude").getAsDouble(), 1e-9);
        // rawQuery throws if the table is absent, so this checks the tables were created even with
        // the earlier file in place.
        LocalDatabaseManager.getInstance(main).database.rawQuery("SELECT * FROM Question_Options_Table", null).close();
    }

    @Test
    public void aListAndAFormOpenedOverAnotherKeepTheirOwnTypeAndPlace() throws Exception {
        String older = report("Parks", "Park C " + System.nanoTime(), "2099-05-01 09:00:00", 9);
        String newer = report("Parks", "Park D " + System.nanoTime(), "2099-05-02 09:00:00", 9);
        dashboard();
        RecyclerView grid = main.findViewById(R.id.rvDashboard);
        // Both taps happen without idling; after backing out of the top screen the Parks list must
        // remain with its own header.
        Phone.row(grid, "Parks").performClick();      // two tiles tapped before the first list opens
        Phone.row(grid, "Market").performClick();
        AppHost.idleFor(300);
        main.onBackPressed();
        AppHost.idleFor(100);
        assertEquals("Parks", ((TextView) main.findViewById(R.id.tvHeader)).getText().toString());
        // Two forms are opened without idling between them: the top one shows the newer place, and
        // backing out shows the older one.
        tapMenuItem(rows(), indexOf(rows(), older), R.string.resolve);
        tapMenuItem(rows(), indexOf(rows(), newer), R.string.resolve);
        AppHost.idleFor(100);
        assertEquals(newer, phone.text(R.id.tvPlaceName));
        main.onBackPressed();
        AppHost.idleFor(100);
        assertEquals(older, phone.text(R.id.tvPlaceName));
    }

    @Test
    public void viewActivityShowsTheVolunteersPriceControlAnswers() throws Exception {
        dashboard();
        ResolutionFormFragment form = resolve("Price Control", "Gulberg Kiryana Store");
        View link = form.requireView().findViewById(R.id.tvViewActivity);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        AppHost.idleFor(100);
        // The dialog is looked up by the fragment tag "Alert".
        PriceControlDialogFragment dialog = (PriceControlDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("Alert");
        assertNotNull(dialog);
        // Laying out the list first makes getChildAt return real rows.
        RecyclerView answers = Phone.layout(dialog.getDialog().findViewById(R.id.rvPriceControl));
        assertEquals(2, answers.getAdapter().getItemCount());
        View flour = answers.getChildAt(0);
        assertEquals("Flour (10 kg bag)", text(flour, R.id.tvQuestion));
        assertEquals("Yes", text(flour, R.id.tvResponse));
        assertEquals("Overpriced", text(flour, R.id.tvOptions));     // what the volunteer found
        // The second answer has no response to show, so that field is hidden.
        assertEquals(View.GONE, answers.getChildAt(1).findViewById(R.id.tvResponse).getVisibility());
        // The submit button closes the dialog, so the "Alert" tag no longer resolves.
        dialog.getDialog().findViewById(R.id.btnSubmit).performClick();
        AppHost.idleFor(100);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("Alert"));
    }

    @Test
    public void historyListsTheEarlierResolutionsOfThePlace() throws Exception {
        dashboard();
        list("Market");
        choose(rows(), indexOf(rows(), "Liberty Market"), R.string.history);
        assertTrue(phone.shows(PlaceViewHistoryFragment.class));
        RecyclerView history = main.findViewById(R.id.rvHistory);
        // The history adapter is set only after loading, so the test waits for it before laying
        // the list out.
        assertTrue(AppHost.idleUntil(() -> history.getAdapter() != null));
        Phone.layout(history);
        assertEquals(2, history.getAdapter().getItemCount());
        // Rows are expected in this order, "Fine imposed" then "Warning issued".
        assertEquals("Fine imposed", text(history.getChildAt(0), R.id.tvActionType));
        assertEquals("Warning issued", text(history.getChildAt(1), R.id.tvActionType));
    }

    @Test
    public void anEndedSessionLogsOutWhenResolving() throws Exception {
        String place = report("Smart Lock Down", "Street " + System.nanoTime(), "2099-04-01 10:00:00", 20);
        dashboard();
        ResolutionFormFragment form = resolve("Smart Lock Down", place);
        // With action index 2 and a photo the form is complete, so the submit reaches the server,
        // whose reply ends the session.
        pickAction(2);
        phone.takePhoto(form.requireView().findViewById(R.id.tvTakePicture));
        phone.loggedOutByALoginElsewhere(phone.view(R.id.btnSubmit));
    }

    // ---- helpers

    private void dashboard() {
        // A new Phone starts the main activity, and the wait lasts until Phone.row finds a row for
        // the empty name.
        phone = new Phone("resolver01", null);
        main = phone.main;
        assertTrue(AppHost.idleUntil(() -> Phone.row(main.findViewById(R.id.rvDashboard), "") != null));
        // Any alert shown on launch is dismissed so later taps reach the dashboard.
        if (Phone.alert() != null) {
            Phone.alert().dismiss();
        }
    }

    private void list(String type) {
        phone.tapTile(type);
        assertTrue(phone.shows(ResolverListingFragment.class));
    }

    private ResolutionFormFragment resolve(String type, String place) {
        list(type);
        choose(rows(), indexOf(rows(), place), R.string.resolve);
        assertTrue(phone.shows(ResolutionFormFragment.class));
        return (ResolutionFormFragment) phone.shown();
    }

    private void pickAction(int index) {
        // The label is read from resources, so the picked value matches what the form offers.
        phone.pick(R.id.etActionTaken, main.getResources().getStringArray(R.array.action_array_1)[index]);
    }

    private RecyclerView rows() {
        // Laid out so that row(), which looks up views by position, finds them.
        return Phone.layout(main.findViewById(R.id.rvResolver));
    }

    private static View row(RecyclerView rows, int position) {
        // findViewByPosition returns null for a position that has no laid-out view.
        return rows.getLayoutManager().findViewByPosition(position);
    }

    private static int indexOf(RecyclerView rows, String place) {
        // A null adapter ends the loop at once, giving -1 while the list is still loading.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            if (place.equals(text(row(rows, i), R.id.tvPlaceName))) {
                return i;
            }
        }
        return -1;
    }

    private void choose(RecyclerView rows, int position, int action) {
        // The 100 ms idle lets the chosen screen open; tapMenuItem alone is used when taps must
        // come back to back.
        tapMenuItem(rows, position, action);
        AppHost.idleFor(100);
    }

    private void tapMenuItem(RecyclerView rows, int position, int action) {
        row(rows, position).findViewById(R.id.tvAction).performClick();
        // The popup's listener is called directly for each item whose title equals the wanted
        // string.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String wanted = main.getString(action);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (wanted.equals(menu.getMenu().getItem(i).getTitle().toString())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private JsonArray storedList(String key) {
        // Reads the "data" object of the stored sync JSON; a missing key gives a null array.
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
        // The volunteer login supplies the access token the post needs.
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
        JsonObject reply = AppHost.post("postMobileActivities", body);
        // The reply's text is the failure message, so a refused report shows why.
        assertTrue(reply.toString(), reply.get("success").getAsBoolean());
        return place;
    }

    private JsonObject resolverBody() {
        JsonObject body = new JsonObject();
        // Uses the stored user's id and token, so the sync runs as the signed-in resolver.
        body.addProperty("u_id", Phone.storedUser().data.user_id);
        body.addProperty("mobile_access_token", Phone.storedUser().data.mobile_access_token);
        body.addProperty("platform", "android");
        return body;
    }
}
