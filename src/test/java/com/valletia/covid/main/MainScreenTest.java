/*
 * Checks MainActivity for a signed-in user through Home, which signs the user in and starts the
 * screen as the app does, with AppHost's server answering its requests. Tests move between the
 * chooser dashboard, the COVID and non-COVID service dashboards, and the screens their tiles open.
 * They watch what the app keeps in AppUtils and LocalDatabaseManager: the sync reply and time,
 * user data, the daily activity count, unsent records and unread notifications. Each alert the
 * screen raises is matched and closed through Phone.answer before the next step.
 */
package com.valletia.covid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import test.andrew.wow.AppUtils;
import test.andrew.wow.ChangePasswordDialog;
import test.andrew.wow.NotificationsFragment;
import test.andrew.wow.ContactUsFragment;
import test.andrew.wow.DashboardFragment;
import test.andrew.wow.ServicesDashboardFragment;
import test.andrew.wow.LocalDatabaseManager;
import test.andrew.wow.MarketSubmitFragment;
import test.andrew.wow.ResolverListingFragment;

/** The main screen of a logged-in user: dashboards, drawer, toolbar icons, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The nine COVID tiles in display order; assertEquals on these lists checks order as well as
     * names.
     */
    private static final List<String> COVID_TILES = Arrays.asList("Religious Activities", "Market", "Transport",
            "Parks", "Industries Opening", "Offices", "Industries Daily", "Smart Lock Down", "Educational Institutes");
    /**
     * The thirteen resolver tiles: the COVID ones with Price Control, Panah Gah, Solid Waste and
     * Utility Stores placed among them.
     */
    private static final List<String> RESOLVER_TILES = Arrays.asList("Religious Activities", "Market", "Transport",
            "Parks", "Industries Opening", "Offices", "Industries Daily", "Price Control", "Smart Lock Down",
            "Panah Gah", "Educational Institutes", "Solid Waste", "Utility Stores");

    /** A volunteer's COVID dashboard after its first sync. */
    private static Home covidDashboard(String username) throws Exception {
        // Opening the COVID dashboard runs its first sync; the success alert is answered here so
        // callers start with no alert open.
        Home home = new Home(username);
        home.click(R.id.btnCovid);
        assertTrue(Phone.answer("Data synced successfully"));
        return home;
    }

    private static String token() {
        // Read afresh on each call, so after a logout and a new login it returns the new user's
        // token.
        return Phone.storedUser().data.mobile_access_token;
    }

    @Test
    public void mainShowsTheDashboardOfTheRoleOrTheNotifications() throws Exception {
        // The newNotification extra makes the screen open the notifications list instead of a
        // dashboard.
        Intent note = new Intent(AppHost.context(), MainActivity.class).putExtra("newNotification", true);
        Home home = new Home("resolver01", note);
        assertTrue(home.shown() instanceof NotificationsFragment);
        // nothing stored yet: the list says so
        assertEquals(View.VISIBLE, home.view(R.id.tvNoRecord).getVisibility());
        // Without the extra, a volunteer lands on the chooser dashboard and a resolver directly on
        // the services dashboard, whose start raises the sync alert answered next.
        assertTrue(new Home("tiger0001").shown() instanceof DashboardFragment);
        assertTrue(new Home("resolver01").shown() instanceof ServicesDashboardFragment);
        assertTrue(Phone.answer("Data synced successfully"));
    }

    @Test
    public void theMenuButtonAndBackOpenAndCloseTheDrawerAndBackLeavesFromTheDashboard() throws Exception {
        Home home = new Home("tiger0004");
        home.click(R.id.action_bar_menu_button);
        // drawerOpen draws the screen up to 40 times with 50 ms idles between, giving the slide
        // about 2 seconds to finish.
        assertTrue(home.drawerOpen(true));
        home.click(R.id.action_bar_menu_button);
        assertTrue(home.drawerOpen(false));
        home.click(R.id.action_bar_menu_button);
        assertTrue(home.drawerOpen(true));
        // Back with the drawer open closes the drawer and leaves the dashboard in place.
        home.main.onBackPressed();
        assertTrue(home.drawerOpen(false));
        assertTrue(home.shown() instanceof DashboardFragment);

        home.click(R.id.btnCovid);                  // a stacked screen: back returns
        assertTrue(home.shown() instanceof ServicesDashboardFragment);
        assertTrue(Phone.answer("Data synced successfully"));
        home.main.onBackPressed();
        assertTrue(home.shows(DashboardFragment.class));
        assertFalse(home.main.isFinishing());

        home.main.onBackPressed();                                   // the dashboard: asks, then leaves
        // The negative answer keeps the activity; only the positive answer to the same question
        // finishes it.
        assertTrue(Phone.answer("Are you sure you want to exit?", DialogInterface.BUTTON_NEGATIVE));
        assertFalse(home.main.isFinishing());
        home.main.onBackPressed();
        assertTrue(Phone.answer("Are you sure you want to exit?", DialogInterface.BUTTON_POSITIVE));
        assertTrue(home.main.isFinishing());
    }

    @Test
    public void theChooserShowsTheUserOpensTheTypeLogsOutAndRefreshesAStaleSync() throws Exception {
        // 25 hours back is 90,000,000 ms, past one day, so the start runs a sync; the next test
        // uses 23 hours and expects none.
        AppUtils.setLastRefreshTime(AppHost.context(),
                String.valueOf(System.currentTimeMillis() - 25 * 60 * 60 * 1000L));
        Home home = new Home("tiger0001");
        assertEquals("Ali Raza", home.text(R.id.tvUserName));
        // the stale sync ran: the reply is stored, its notifications too, the time is new
        assertTrue(AppHost.idleUntil(() -> !AppUtils.getSyncDataJson(AppHost.context()).isEmpty()));
        // The sync request carried the stored user's token, and its reply added two unread
        // notifications.
        assertEquals(token(), AppHost.server().lastRequest("syncDataMobile").get("mobile_access_token").getAsString());
        assertEquals(2, LocalDatabaseManager.getInstance(home.main).getUnreadNotificationCount());
        // The stored refresh time is now within a minute of the clock.
        assertTrue(System.currentTimeMillis() - Long.parseLong(AppUtils.getLastRefreshTime(home.main)) < 60_000);

        home.click(R.id.btnNonCovid);
        // The non-COVID button opens a fragment whose TYPE argument is "Non COVID".
        assertEquals("Non COVID", home.shown().requireArguments().getString("TYPE"));
        home.main.onBackPressed();
        assertTrue(home.shows(DashboardFragment.class));

        // The token is kept before logout, because logout clears the stored user that token()
        // reads.
        String token = token();
        home.click(R.id.btnLogout);
        assertTrue(Phone.answer("Are you sure you want to log out?", DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppHost.idleUntil(() -> home.main.isFinishing()));
        assertEquals(LoginActivity.class.getName(), Phone.started(home.main));
        assertEquals("", AppUtils.getUserData(home.main));
        assertEquals("", AppUtils.getLastRefreshTime(home.main));
        JsonObject again = new JsonObject();
        again.addProperty("mobile_access_token", token);
        // A sync posted with the old token now gets error code 422, so the logout ended the
        // session on the server too.
        assertEquals("422", AppHost.post("syncDataMobile", again).get("error_code").getAsString());
    }

    @Test
    public void theStaleCheckSyncsOnlyAfterADay() throws Exception {
        AppUtils.setLastRefreshTime(AppHost.context(),
                String.valueOf(System.currentTimeMillis() - 23 * 60 * 60 * 1000L));
        Home home = new Home("tiger0001");
        // A full second of idle time gives any sync the chance to run before its absence is
        // asserted.
        AppHost.idleFor(1000);
        assertEquals("", AppUtils.getSyncDataJson(home.main));
        // lastRequest is null when no sync was ever posted, and that case compares against ""; the
        // assertion fails only if this user's token was sent.
        assertFalse(token().equals(AppHost.server().lastRequest("syncDataMobile") == null ? ""
                : AppHost.server().lastRequest("syncDataMobile").get("mobile_access_token").getAsString()));
    }

    @Test
    public void theServiceDashboardShowsTheUserSyncsFirstAndOpensATile() throws Exception {
        Home home = covidDashboard("tiger0001");
        assertEquals("tiger0001", home.text(R.id.tvUserName));
        assertEquals("Tiger Force ID : TF-000001", home.text(R.id.tvTigerId));
        // The first sync sets the synced flag.
        assertTrue(AppUtils.isSynced(home.main));
        assertEquals(COVID_TILES, home.tiles());
        // Market opens its submit form, and back returns to the same dashboard.
        home.tapTile("Market");
        assertTrue(home.shows(MarketSubmitFragment.class));
        home.main.onBackPressed();
        assertTrue(home.shows(ServicesDashboardFragment.class));
        home.main.onBackPressed();
        // Back leaves the COVID dashboard; 300 ms of idle time lets the chooser settle before the
        // non-COVID button is pressed.
        AppHost.idleFor(300);
        home.click(R.id.btnNonCovid);
        assertEquals(Arrays.asList("Price Control", "Green Selfie", "Panah Gah", "Solid Waste", "Utility Stores",
                "Sahulat Bazar"), home.tiles());
        // The list holds the six non-COVID tiles followed by the nine COVID ones. On reaching
        // Religious Activities, the first COVID tile, the loop returns to the chooser and opens
        // the COVID dashboard.
        List<String> all = new java.util.ArrayList<>(home.tiles());
        all.addAll(COVID_TILES);
        for (String tile : all) {                                   // every tile has its screen
            if (tile.equals("Religious Activities")) {
                home.main.onBackPressed();
                AppHost.idleFor(300);
                home.click(R.id.btnCovid);
            }
            home.tapTile(tile);
            // Each tile must replace the dashboard with another fragment; popBackStack then brings
            // the dashboard back for the next tile.
            assertTrue(tile, AppHost.idleUntil(() -> !(home.shown() instanceof ServicesDashboardFragment)));
            home.main.getSupportFragmentManager().popBackStack();
            assertTrue(home.shows(ServicesDashboardFragment.class));
        }
    }

    @Test
    public void aDashboardKeepsItsOwnTypeAfterAnotherOpensAndWithNoStoredUser() throws Exception {
        Home home = covidDashboard("tiger0001");
        // The first screen is checked after a second screen has opened a dashboard of the other
        // type, so each dashboard has to keep its own type.
        new Phone("tiger0001", null).dashboard(false);                // a second main screen's non-COVID one
        home.tapTile("Market");
        home.main.onBackPressed();
        assertTrue(home.shows(ServicesDashboardFragment.class));
        assertEquals(COVID_TILES, home.tiles());

        // With the stored user data set to "", the chooser still opens the non-COVID dashboard.
        AppUtils.storeUserInfo("", home.main);
        home.main.onBackPressed();
        AppHost.idleFor(300);
        home.click(R.id.btnNonCovid);
        assertTrue(home.shows(ServicesDashboardFragment.class));
    }

    @Test
    public void aVolunteerIsStoppedByTheDailyLimitAndAFutureDateAndWarnedOfAutomaticTime() throws Exception {
        Home home = covidDashboard("tiger0004");
        // Today's date in yyyy-MM-dd, the form in which the activity date is stored and read back.
        String today = AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        AppUtils.setActivityDate(today, home.main);
        // A count of 4 for today is refused with the quota message and the dashboard stays; a
        // count of 3 lets the form open.
        AppUtils.setActivityCount(4, home.main);
        home.tapTile("Parks");
        assertTrue(Phone.answer("activity quota"));
        assertTrue(home.shown() instanceof ServicesDashboardFragment);

        AppUtils.setActivityCount(3, home.main);
        // With automatic time off, the tile still opens its form after the warning.
        android.provider.Settings.Global.putInt(home.main.getContentResolver(),
                android.provider.Settings.Global.AUTO_TIME, 0);
        home.tapTile("Parks");                                        // warned; the form's own check stops the submit
        assertTrue(Phone.answer("automatic date, time"));
        assertFalse(home.shown() instanceof ServicesDashboardFragment);
        home.main.getSupportFragmentManager().popBackStackImmediate();

        android.provider.Settings.Global.putInt(home.main.getContentResolver(),
                android.provider.Settings.Global.AUTO_TIME, 1);
        // A stored activity date two days ahead, with automatic time on, gets the same warning but
        // keeps the dashboard.
        AppUtils.setActivityDate(AppUtils.formatDate(System.currentTimeMillis() + 2 * 86_400_000L, "yyyy-MM-dd"), home.main);
        home.tapTile("Parks");
        assertTrue(Phone.answer("automatic date, time"));
        assertTrue(home.shown() instanceof ServicesDashboardFragment);

        AppUtils.setActivityDate(AppUtils.formatDate(System.currentTimeMillis() - 86_400_000L, "yyyy-MM-dd"), home.main);
        AppUtils.setActivityCount(4, home.main);                      // a new day starts from 0
        home.tapTile("Parks");
        // The tap replaced yesterday's date with today's and let the form open despite the old
        // count of 4.
        assertEquals(0, AppUtils.getActivityCount(home.main));
        assertEquals(today, AppUtils.getActivityDate(home.main));
        assertFalse(home.shown() instanceof ServicesDashboardFragment);
    }

    @Test
    public void theSyncIconStoresTheReplyAndTheDashboardRedrawsItsTiles() throws Exception {
        Home home = covidDashboard("tiger0001");
        JsonObject stored = JsonParser.parseString(AppUtils.getSyncDataJson(home.main)).getAsJsonObject();
        // Index 1 of services is Market. The changed reply is written back so the next COVID
        // dashboard draws its tiles from it.
        stored.getAsJsonObject("data").getAsJsonArray("services").remove(1);      // Market
        AppUtils.setSyncDataJson(stored.toString(), home.main);
        home.main.onBackPressed();
        AppHost.idleFor(300);
        home.click(R.id.btnCovid);                  // synced: tiles from the store
        assertFalse(home.tiles().contains("Market"));

        // The sync icon fetches again with the user's token and overwrites the stored reply, which
        // brings Market back and restores all nine tiles.
        home.click(R.id.ivSync);
        assertTrue(Phone.answer("Data synced successfully"));
        assertEquals(token(), AppHost.server().lastRequest("syncDataMobile").get("mobile_access_token").getAsString());
        assertTrue(AppUtils.getSyncDataJson(home.main).contains("\"Market\""));
        assertEquals(COVID_TILES, home.tiles());
    }

    @Test
    public void theSyncIconOfflineSaysSoAndAnEndedSessionLogsOut() throws Exception {
        Home home = new Home("tiger0004");
        AppHost.setOnline(false);
        home.click(R.id.ivSync);
        assertTrue(Phone.answer("Please check your internet connection"));
        // The offline attempt stores no sync reply.
        assertEquals("", AppUtils.getSyncDataJson(home.main));

        AppHost.setOnline(true);
        // Back online, a session ended elsewhere makes the sync icon log the user out: the screen
        // finishes and the user data is cleared.
        home.loggedOutByALoginElsewhere(home.view(R.id.ivSync));
        assertTrue(home.main.isFinishing());
        assertEquals("", AppUtils.getUserData(home.main));
    }

    /**
     * Builds a contact-us request body carrying the current access token, in the shape a queued
     * unsent record holds.
     */
    private static JSONObject contactMessage(String subject, String message) throws Exception {
        JSONObject body = new JSONObject();
        body.put("user_idFk", 4);
        body.put("full_name", "Kamran Shah");
        body.put("email", "kamran@example.com");
        body.put("subject", subject);
        body.put("message", message);
        body.put("query_type", 2);
        body.put("mobile_access_token", token());
        return body;
    }

    @Test
    public void theUnsentIconResendsEachQueuedRecordAndTheBadgeFollows() throws Exception {
        Home home = new Home("tiger0004");
        LocalDatabaseManager db = LocalDatabaseManager.getInstance(home.main);
        String url = AppHost.server().baseUrl() + "api/postContactUs";
        db.insertUnsentRecord(1, url, contactMessage("Queued one", "Sent while offline, first."));
        db.insertUnsentRecord(2, url, contactMessage("Queued two", "Sent while offline, second."));
        // Pause and resume make the screen count the unsent records again for the badge.
        home.controller.pause().resume();
        TextView badge = home.main.findViewById(R.id.tvCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        home.click(R.id.ivUnsent);
        // Both queued records go to postContactUs, after which the queue is empty and the badge
        // hides.
        assertTrue(Phone.answer("All pending activities have been submitted"));
        assertEquals(0, db.getUnsentRecordCount());
        assertEquals(View.GONE, badge.getVisibility());
        assertNotNull(AppHost.server().lastRequest("postContactUs"));
    }

    @Test
    public void theUnsentIconWithNoneOfflineOrARefusedRecord() throws Exception {
        Home home = new Home("tiger0004");
        home.click(R.id.ivUnsent);
        assertTrue(Phone.answer("No pending activity found"));

        LocalDatabaseManager db = LocalDatabaseManager.getInstance(home.main);
        String url = AppHost.server().baseUrl() + "api/postContactUs";
        // The message "short" has 5 characters, which the server refuses for being under 10.
        db.insertUnsentRecord(7, url, contactMessage("Too short", "short"));
        home.controller.pause().resume();
        AppHost.setOnline(false);
        home.click(R.id.ivUnsent);                                  // the icon works again after each dialog
        assertTrue(Phone.answer("Please check your internet connection"));
        // Offline, the record stays queued.
        assertEquals(1, db.getUnsentRecordCount());

        AppHost.setOnline(true);
        home.click(R.id.ivUnsent);
        assertTrue(Phone.answer("at least 10 characters"));
        assertEquals(1, db.getUnsentRecordCount());                 // refused: kept, and the badge says so
        assertEquals("1", ((TextView) home.main.findViewById(R.id.tvCount)).getText().toString());
        // A second tap repeats the refusal, showing the icon answers again after a refused record.
        home.click(R.id.ivUnsent);
        assertTrue(Phone.answer("at least 10 characters"));
    }

    @Test
    public void theUnsentIconWorksAgainAfterARequestThatGetsNoReply() throws Exception {
        Home home = new Home("tiger0004");
        LocalDatabaseManager db = LocalDatabaseManager.getInstance(home.main);
        // The record points at localhost port 1, so its request gets no reply and fails.
        db.insertUnsentRecord(8, "http://localhost:1/api/postContactUs", contactMessage("No reply", "Sent where no server answers."));
        home.controller.pause().resume();
        home.click(R.id.ivUnsent);
        // Waiting for the click listener to return keeps the next tap from landing while the first
        // send is still in flight.
        AppHost.idleUntil(() -> home.view(R.id.ivUnsent).hasOnClickListeners());    // the failed reply came
        // The record that got no reply stays queued.
        assertEquals(1, db.getUnsentRecordCount());
        AppHost.setOnline(false);
        home.click(R.id.ivUnsent);
        assertTrue(Phone.answer("Please check your internet connection"));
    }

    @Test
    public void notificationsFromTheSyncAreListedAndOpeningThemClearsTheBadge() throws Exception {
        Home home = covidDashboard("tiger0001");
        TextView badge = home.main.findViewById(R.id.tvNotification);
        // The badge counts the two unread notifications from the sync.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        home.click(R.id.ivNotification);
        assertTrue(home.shown() instanceof NotificationsFragment);
        RecyclerView list = home.view(R.id.rvNotifications);
        assertEquals(2, list.getAdapter().getItemCount());
        // Opening the list marks them read, so the count drops to 0 and the badge hides.
        assertEquals(0, LocalDatabaseManager.getInstance(home.main).getUnreadNotificationCount());
        assertEquals(View.GONE, badge.getVisibility());
        home.main.onBackPressed();                                   // back returns, asking nothing
        assertTrue(home.shows(ServicesDashboardFragment.class));
        // An empty Phone.message() shows that back raised no dialog.
        assertEquals("", Phone.message());
    }

    @Test
    public void theChangePasswordAndContactIconsOpenTheirScreens() throws Exception {
        Home home = new Home("tiger0004");
        home.click(R.id.ivResetPwd);
        // The change-password dialog is a child of the shown fragment under the tag "Alert", not a
        // fragment of the activity.
        assertTrue(home.shown().getChildFragmentManager().findFragmentByTag("Alert") instanceof ChangePasswordDialog);
        ((ChangePasswordDialog) home.shown().getChildFragmentManager().findFragmentByTag("Alert")).dismiss();
        // After the dismiss, 300 ms of idle time ensures no dialog is left when the contact icon
        // is tapped.
        AppHost.idleFor(300);
        home.click(R.id.ivContact);
        assertTrue(home.shown() instanceof ContactUsFragment);
        // its reply, left in flight, would reach the next test's start
        assertTrue(AppHost.idleUntil(() -> home.text(R.id.tvContactUs).contains("Helpline")));
    }

    @Test
    public void afterALogoutAResolverGetsTheResolverDashboard() throws Exception {
        Home tiger = covidDashboard("tiger0001");
        tiger.click(R.id.btnLogout);
        assertTrue(Phone.answer("Are you sure you want to log out?", DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppHost.idleUntil(() -> tiger.main.isFinishing()));
        // Logging out also clears the synced flag, so the next user starts unsynced.
        assertFalse(AppUtils.isSynced(tiger.main));

        Home home = new Home("resolver01");
        // A resolver's start syncs through syncDataResolverMobile instead of syncDataMobile.
        assertTrue(Phone.answer("Data synced successfully"));
        assertEquals(token(), AppHost.server().lastRequest("syncDataResolverMobile")
                .get("mobile_access_token").getAsString());
        assertEquals(RESOLVER_TILES, home.tiles());
        // A manual sync leaves the same thirteen tiles.
        home.click(R.id.ivSync);
        assertTrue(Phone.answer("Data synced successfully"));
        assertEquals(RESOLVER_TILES, home.tiles());
        home.tapTile("Market");
        // For a resolver, Market opens a listing screen rather than the submit form, with TYPE set
        // to "Market".
        assertTrue(home.shows(ResolverListingFragment.class));
        assertEquals("Market", home.shown().requireArguments().getString("TYPE"));
    }
}
