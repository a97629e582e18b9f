/*
 * Tests the bus record form opened from the Transport tile. fill picks Model Town, whose only
 * terminal fills itself in, sets the departure time through the time picker dialog, then types
 * seats, route and stay place and answers the questions. The first test checks the online body,
 * including the timestamp format and that a photo is attached, and then queues a second record
 * offline. The second test walks the town and terminal checks, the rule that occupied seats may
 * not exceed total seats, and the location, automatic-time and logged-out paths.
 */
package com.valletia.covid.forms3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import test.andrew.wow.AppUtils;
import test.andrew.wow.BusRecordFragment;

/** Job 1: the bus record, from the Transport tile. */
@RunWith(RobolectricTestRunner.class)
public class BusRecordTest {

    /** Fills the form for Model Town (its one terminal fills itself) with the departure time picked at 09:05. */
    private static void fill(Phone phone) {
        phone.pick(R.id.etTownName, "Model Town");
        assertEquals("Thokar Niaz Baig Terminal", phone.text(R.id.etBusTerminal));
        phone.type(R.id.etBusNo, "LES-1234");
        // Clicking the time field opens a TimePickerDialog. ShadowDialog hands back the latest
        // dialog shown, so the test can set 9:05 and press OK. The field then shows it zero-padded
        // as 09:05.
        phone.click(R.id.etBusDepartureTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("09:05", phone.text(R.id.etBusDepartureTime));
        // Total seats are typed before occupied seats because occupied is checked against total:
        // 18 of 40 passes.
        phone.type(R.id.etTotalSeats, "40");
        phone.type(R.id.etOccupiedSeats, "18");
        phone.type(R.id.etBusRoot, "Lahore-Multan");
        phone.type(R.id.etBusStayPlace, "Okara");
        phone.answerAll(R.id.rvBuses, true);
        phone.takePhoto();
    }

    @Test
    public void aBusRecordIsSentOnlineAndQueuedOffline() throws Exception {
        Phone phone = Phone.signedIn("tiger0001", true);
        assertTrue(phone.openForm(true, R.string.transport) instanceof BusRecordFragment);
        fill(phone);
        JsonObject sent = phone.submitOnline();
        assertEquals("Transport", sent.get("place_type").getAsString());
        assertEquals(2, sent.get("town_idFk").getAsInt());
        assertEquals(2, sent.get("place_idFk").getAsInt());
        assertEquals("Thokar Niaz Baig Terminal", sent.get("bus_terminal").getAsString());
        assertEquals("09:05", sent.get("bus_departure_time").getAsString());
        assertEquals("18", sent.get("bus_occupied_seats").getAsString());
        // The timestamp is a four-digit year, then two-digit month and day, a space, and two-digit
        // hour, minute and second.
        assertTrue(sent.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(2, sent.getAsJsonArray("questionsList").size());
        // Answer fields come back as strings; the first entry is question 7, which answerAll(true)
        // made Yes.
        assertEquals("7", Phone.sentAnswer(sent, 0, "question_id"));
        assertEquals("Yes", Phone.sentAnswer(sent, 0, "given_answer"));
        // Only checks that a picture string longer than 100 characters was attached, not its
        // content.
        assertTrue(sent.get("picture").getAsString().length() > 100);

        phone.openForm(true, R.string.transport);
        fill(phone);
        // submitOffline returns the queued record, and Phone.body reads the JSON stored in it.
        assertEquals("LES-1234", Phone.body(phone.submitOffline()).get("bus_number").getAsString());
    }

    @Test
    public void checksLocationAutomaticTimeAndAnEndedSession() throws Exception {
        Phone phone = Phone.signedIn("tiger0001", true);
        // Location is off from the start, yet the refusals that follow are field messages, so the
        // field checks run before the location check.
        Phone.location(false);
        phone.openForm(true, R.string.transport);
        phone.assertRefused(R.string.enter_town_name);
        phone.pick(R.id.etTownName, "Gulberg");      // no terminal in Gulberg
        assertEquals("", phone.text(R.id.etBusTerminal));
        phone.assertRefused(R.string.enter_bus_terminal);
        fill(phone);
        // 45 of 40 seats: the form shows the seats message and clears the occupied field, and
        // Phone.ok dismisses the dialog before typing again.
        phone.type(R.id.etOccupiedSeats, "45");
        assertEquals(Phone.string(R.string.occupied_seats_less_equal_total_seats), Phone.message());
        assertEquals("", phone.text(R.id.etOccupiedSeats));
        Phone.ok();
        // 40 of 40 is accepted, since occupied may equal total.
        phone.type(R.id.etOccupiedSeats, "40");

        phone.refusedWithoutFixOrAutomaticTime(phone.view(R.id.btnSubmit));
        phone.loggedOutByALoginElsewhere(phone.view(R.id.btnSubmit));
        // Being logged out leaves the stored user data as an empty string.
        assertEquals("", AppUtils.getUserData(phone.main));
    }
}
