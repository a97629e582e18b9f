package com.valletia.covid.forms3;

import static com.valletia.covid.forms3.Forms3Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import test.andrew.wow.AppUtils;
import test.andrew.wow.BusRecordFragment;
import test.andrew.wow.PendingRecord;

/** Job 1: the bus record, from the Transport tile. */
@RunWith(RobolectricTestRunner.class)
public class BusRecordTest {

    /** Fills the form for Model Town (its one terminal fills itself) with the departure time picked at 09:05. */
    private static void fill(MainActivity main, Fragment bus) {
        pick(bus, R.id.etTownName, "Model Town");
        assertEquals("Thokar Niaz Baig Terminal", text(bus, R.id.etBusTerminal));
        type(bus, R.id.etBusNo, "LES-1234");
        click(bus, R.id.etBusDepartureTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("09:05", text(bus, R.id.etBusDepartureTime));
        type(bus, R.id.etTotalSeats, "40");
        type(bus, R.id.etOccupiedSeats, "18");
        type(bus, R.id.etBusRoot, "Lahore-Multan");
        type(bus, R.id.etBusStayPlace, "Okara");
        answerAll(bus, R.id.rvBuses, true);
        takePhoto(main, bus);
    }

    @Test
    public void aBusRecordIsSentOnlineAndQueuedOffline() throws Exception {
        MainActivity main = openDashboard("tiger0001", "tiger123", true);
        Fragment bus = openTile(main, str(R.string.transport));
        assertTrue(bus instanceof BusRecordFragment);
        fill(main, bus);
        click(bus, R.id.btnSubmit);
        assertTrue(awaitAlert(str(R.string.activity_submiited_1)));
        JsonObject sent = sent("postMobileActivities");
        assertEquals("Transport", sent.get("place_type").getAsString());
        assertEquals(2, sent.get("town_idFk").getAsInt());
        assertEquals(2, sent.get("place_idFk").getAsInt());
        assertEquals("Thokar Niaz Baig Terminal", sent.get("bus_terminal").getAsString());
        assertEquals("09:05", sent.get("bus_departure_time").getAsString());
        assertEquals("18", sent.get("bus_occupied_seats").getAsString());
        assertTrue(sent.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        JsonArray answers = sent.getAsJsonArray("questionsList");
        assertEquals(2, answers.size());
        assertEquals("7", answers.get(0).getAsJsonObject().get("question_id").getAsString());
        assertEquals("Yes", answers.get(0).getAsJsonObject().get("given_answer").getAsString());
        assertTrue(sent.get("picture").getAsString().length() > 100);
        tapAlert();
        assertEquals(1, AppUtils.getActivityCount(main));
        assertTrue(current(main) instanceof test.andrew.wow.DashboardFragment2);

        AppHost.setOnline(false);
        bus = openTile(main, str(R.string.transport));
        fill(main, bus);
        click(bus, R.id.btnSubmit);
        assertTrue(awaitAlert(str(R.string.record_saved_successfully)));
        List<PendingRecord> rows = queued();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getUrl().endsWith("api/postMobileActivities"));
        assertEquals("LES-1234", body(rows.get(0)).get("bus_number").getAsString());
        tapAlert();
        assertEquals(2, AppUtils.getActivityCount(main));
    }

    @Test
    public void checksLocationAutomaticTimeAndAnEndedSession() throws Exception {
        MainActivity main = openDashboard("tiger0001", "tiger123", true);
        clearLocation();
        Fragment bus = openTile(main, str(R.string.transport));
        click(bus, R.id.btnSubmit);
        assertEquals(str(R.string.enter_town_name), alertText());
        tapAlert();
        pick(bus, R.id.etTownName, "Gulberg");      // no terminal in Gulberg
        assertEquals("", text(bus, R.id.etBusTerminal));
        click(bus, R.id.btnSubmit);
        assertEquals(str(R.string.enter_bus_terminal), alertText());
        tapAlert();
        fill(main, bus);
        type(bus, R.id.etOccupiedSeats, "45");
        assertEquals(str(R.string.occupied_seats_less_equal_total_seats), alertText());
        assertEquals("", text(bus, R.id.etOccupiedSeats));
        tapAlert();
        type(bus, R.id.etOccupiedSeats, "40");

        click(bus, R.id.btnSubmit);
        assertEquals(str(R.string.location), alertText());
        setLocation(31.5204, 74.3587);
        tapAlert();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        setAutoTime(0);
        click(bus, R.id.btnSubmit);
        assertEquals(str(R.string.date_time_time_zone), alertText());
        tapAlert();
        setAutoTime(1);

        AppHost.login("tiger0001", "tiger123");      // a newer login ends this session
        click(bus, R.id.btnSubmit);
        assertTrue(AppHost.idleUntil(() -> alertText().contains("session")));
        tapAlert();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppUtils.getUserData(main));
    }
}
