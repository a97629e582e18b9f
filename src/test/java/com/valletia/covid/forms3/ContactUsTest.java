/*
 * Tests the contact form opened from the toolbar's contact icon. synced signs in and waits until
 * the dashboard sync is stored, because the form takes its contact text and district from the
 * synced data. open clicks the icon and confirms the form is shown, and fill types every field
 * except the name, which the form fills in from the user. The tests cover an online query posted
 * to postContactUs, an offline one stored as a pending record for that same endpoint, a query sent
 * before any sync, and the ordered field checks.
 */
package com.valletia.covid.forms3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import test.andrew.wow.AppUtils;
import test.andrew.wow.ContactUsFragment;
import test.andrew.wow.ServicesDashboardFragment;
import test.andrew.wow.LocalDatabaseManager;
import test.andrew.wow.PendingRecord;

/** Job 5: contact us, from the toolbar's contact icon. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    /** A volunteer whose covid dashboard has synced. */
    private static Phone synced() throws Exception {
        Phone phone = Phone.signedIn("tiger0001", true);
        phone.dashboard(true);
        // The assertion fails if the sync flag never turns true while AppHost idles.
        assertTrue(AppHost.idleUntil(() -> AppUtils.isSynced(phone.main)));
        return phone;
    }

    private static void open(Phone phone) {
        phone.click(R.id.ivContact);
        assertTrue(phone.shown() instanceof ContactUsFragment);
    }

    private static void fill(Phone phone) {
        phone.type(R.id.etEmail, "ali.raza@example.com");
        phone.type(R.id.etDesignation, "Volunteer");
        phone.type(R.id.etSubject, "Ration delivery");
        // Query type is a pick list rather than a text field; Suggestion is sent as query_type 2.
        phone.pick(R.id.etQueryType, "Suggestion");
        phone.type(R.id.etMessage, "Please add a ration delivery form.");
    }

    @Test
    public void aQueryIsSentOnlineAndQueuedOfflineWithTheStoredTexts() throws Exception {
        Phone phone = synced();
        open(phone);
        // The contact text arrives after the form opens, so the test waits for it before filling.
        assertTrue(AppHost.idleUntil(() -> phone.text(R.id.tvContactUs).contains("Helpline: 1166")));
        // The name field starts filled from the signed-in user.
        assertEquals("Ali Raza", phone.text(R.id.etName));
        fill(phone);
        assertTrue(phone.submit().startsWith("Thank you."));
        JsonObject sent = AppHost.server().lastRequest("postContactUs");
        assertEquals(2, sent.get("query_type").getAsInt());
        assertEquals(1, sent.get("district_idFk").getAsInt());
        assertEquals("Volunteer", sent.get("designation").getAsString());
        assertEquals("Ali Raza", sent.get("full_name").getAsString());
        // Dismissing the thank-you dialog goes back to the services dashboard.
        Phone.ok();
        assertTrue(phone.shown() instanceof ServicesDashboardFragment);

        // Offline, the contact text comes from what was stored while online, and submitting saves
        // a pending record instead of posting.
        AppHost.setOnline(false);
        open(phone);
        assertTrue(phone.text(R.id.tvContactUs).contains("Helpline: 1166"));    // the stored answer
        fill(phone);
        assertEquals(Phone.string(R.string.record_saved_successfully), phone.submit());
        // Exactly one unsent row means the query was queued once. Its URL ends with the online
        // endpoint, so a later resend targets postContactUs.
        List<PendingRecord> rows = LocalDatabaseManager.getInstance(phone.main).getAllUnsentRecords();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getUrl().endsWith("api/postContactUs"));
        assertEquals("Ration delivery", Phone.body(rows.get(0)).get("subject").getAsString());
        Phone.ok();
        assertTrue(phone.shown() instanceof ServicesDashboardFragment);
    }

    @Test
    public void beforeAnySyncTheQueryTakesTheDistrictOfTheUser() throws Exception {
        // false signs in to the first home screen, so no dashboard sync has run and the stored
        // sync JSON is empty.
        Phone phone = Phone.signedIn("tiger0004", false);           // the first home screen
        assertEquals("", AppUtils.getSyncDataJson(phone.main));
        open(phone);
        assertTrue(AppHost.idleUntil(() -> phone.text(R.id.tvContactUs).contains("Helpline")));
        fill(phone);
        assertTrue(phone.submit().startsWith("Thank you."));
        // With no sync data the district falls back to the user's own: 2 for tiger0004, where the
        // synced user sent 1.
        assertEquals(2, AppHost.server().lastRequest("postContactUs").get("district_idFk").getAsInt());
    }

    @Test
    public void checksEachFieldLocationAutomaticTimeAndAnEndedSession() throws Exception {
        Phone phone = synced();
        Phone.location(false);
        open(phone);
        assertTrue(AppHost.idleUntil(() -> phone.text(R.id.tvContactUs).contains("Helpline")));
        // A single space counts as an empty name, so the first check refuses the name.
        phone.type(R.id.etName, " ");
        // Each row holds the message the next submit must show, the field to fix, and the value
        // that clears that check. Some values fail the next check on purpose: an email with no
        // domain gets the valid-email message, and the nine-character "Too short" gets
        // enter_ten_char.
        Object[][] steps = {
                {R.string.enter_name, R.id.etName, "Ali Raza"},
                {R.string.enter_email_address, R.id.etEmail, "ali.raza@"},
                {R.string.enter_valid_email_address, R.id.etEmail, "ali.raza@example.com"},
                {R.string.enter_designation, R.id.etDesignation, "Volunteer"},
                {R.string.enter_subject, R.id.etSubject, "Flour"},
                {R.string.select_query_type, R.id.etQueryType, "Complaint"},
                {R.string.enter_message, R.id.etMessage, "Too short"},
                {R.string.enter_ten_char, R.id.etMessage, "Flour is short at the utility store."},
        };
        for (Object[] step : steps) {
            phone.assertRefused((int) step[0]);
            // The query type is picked from its list, while every other field is typed.
            if ((int) step[1] == R.id.etQueryType) {
                phone.pick(R.id.etQueryType, (String) step[2]);
            } else {
                phone.type((int) step[1], (String) step[2]);
            }
        }
        phone.refusedWithoutFixOrAutomaticTime(phone.view(R.id.btnSubmit));
        phone.loggedOutByALoginElsewhere(phone.view(R.id.btnSubmit));
    }
}
