package com.valletia.covid.forms3;

import static com.valletia.covid.forms3.Forms3Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import test.andrew.wow.AppUtils;
import test.andrew.wow.ContactUsFragment;
import test.andrew.wow.DashboardFragment2;
import test.andrew.wow.PendingRecord;

/** Job 5: contact us, from the toolbar's contact icon. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    private static Fragment open(MainActivity main) {
        main.findViewById(R.id.ivContact).performClick();
        AppHost.idleFor(300);
        Fragment form = current(main);
        assertTrue(form instanceof ContactUsFragment);
        return form;
    }

    private static void fill(Fragment form) {
        type(form, R.id.etEmail, "ali.raza@example.com");
        type(form, R.id.etDesignation, "Volunteer");
        type(form, R.id.etSubject, "Ration delivery");
        pick(form, R.id.etQueryType, "Suggestion");
        type(form, R.id.etMessage, "Please add a ration delivery form.");
    }

    @Test
    public void aQueryIsSentOnlineAndQueuedOfflineWithTheStoredTexts() throws Exception {
        MainActivity main = openDashboard("tiger0001", "tiger123", true);
        Fragment form = open(main);
        assertTrue(AppHost.idleUntil(() -> text(form, R.id.tvContactUs).contains("Helpline: 1166")));
        assertEquals("Ali Raza", text(form, R.id.etName));
        fill(form);
        click(form, R.id.btnSubmit);
        assertTrue(AppHost.idleUntil(() -> alertText().startsWith("Thank you.")));
        JsonObject sent = sent("postContactUs");
        assertEquals(2, sent.get("query_type").getAsInt());
        assertEquals(1, sent.get("district_idFk").getAsInt());
        assertEquals("Volunteer", sent.get("designation").getAsString());
        assertEquals("Ali Raza", sent.get("full_name").getAsString());
        tapAlert();
        assertTrue(current(main) instanceof DashboardFragment2);

        AppHost.setOnline(false);
        Fragment offline = open(main);
        assertTrue(text(offline, R.id.tvContactUs).contains("Helpline: 1166"));    // the stored answer
        fill(offline);
        click(offline, R.id.btnSubmit);
        assertEquals(str(R.string.record_saved_successfully), alertText());
        List<PendingRecord> rows = queued();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getUrl().endsWith("api/postContactUs"));
        assertEquals("Ration delivery", body(rows.get(0)).get("subject").getAsString());
        tapAlert();
        assertTrue(current(main) instanceof DashboardFragment2);
    }

    @Test
    public void beforeAnySyncTheQueryTakesTheDistrictOfTheUser() throws Exception {
        AppUtils.storeUserInfo(AppHost.login("tiger0004", "tiger789"), AppHost.context());
        AppHost.setOnline(true);
        shadowOf((android.app.Application) AppHost.context()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        setLocation(33.6, 73.05);
        setAutoTime(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();   // the first home screen
        AppHost.idleFor(300);
        assertEquals("", AppUtils.getSyncDataJson(main));
        Fragment form = open(main);
        fill(form);
        click(form, R.id.btnSubmit);
        assertTrue(AppHost.idleUntil(() -> alertText().startsWith("Thank you.")));
        assertEquals(2, sent("postContactUs").get("district_idFk").getAsInt());
    }

    @Test
    public void checksEachFieldLocationAutomaticTimeAndAnEndedSession() throws Exception {
        MainActivity main = openDashboard("tiger0001", "tiger123", true);
        clearLocation();
        Fragment form = open(main);
        assertTrue(AppHost.idleUntil(() -> text(form, R.id.tvContactUs).contains("Helpline")));
        type(form, R.id.etName, " ");
        String[][] steps = {
                {"name", "Ali Raza", str(R.string.enter_name)},
                {"email", "ali.raza@", str(R.string.enter_email_address)},
                {"email", "ali.raza@example.com", str(R.string.enter_valid_email_address)},
                {"designation", "Volunteer", str(R.string.enter_designation)},
                {"subject", "Flour", str(R.string.enter_subject)},
                {"query", "Complaint", str(R.string.select_query_type)},
                {"message", "Too short", str(R.string.enter_message)},
                {"message", "Flour is short at the utility store.", str(R.string.enter_ten_char)},
        };
        int[] fields = {R.id.etName, R.id.etEmail, R.id.etEmail, R.id.etDesignation, R.id.etSubject,
                R.id.etQueryType, R.id.etMessage, R.id.etMessage};
        for (int i = 0; i < steps.length; i++) {
            click(form, R.id.btnSubmit);
            assertEquals(steps[i][0], steps[i][2], alertText());
            tapAlert();
            if (fields[i] == R.id.etQueryType) {
                pick(form, R.id.etQueryType, steps[i][1]);
            } else {
                type(form, fields[i], steps[i][1]);
            }
        }
        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.location), alertText());
        setLocation(31.5204, 74.3587);
        tapAlert();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        setAutoTime(0);
        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.date_time_time_zone), alertText());
        tapAlert();
        setAutoTime(1);

        AppHost.login("tiger0001", "tiger123");
        click(form, R.id.btnSubmit);
        assertTrue(AppHost.idleUntil(() -> alertText().contains("session")));
        tapAlert();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
