/*
 * Drives the smart lockdown form through a signed-in Tiger on a simulated device. choosePlace
 * opens the form and picks town, UC and area in that order, because the area list is refilled from
 * the chosen UC. Each test then answers the yes/no list, takes a photo and submits. One test
 * checks the JSON body sent online and the one resent from the offline queue. Another walks the
 * refusal messages in the order the form raises them, and the last covers the location,
 * automatic-time and logged-out paths.
 */
package com.valletia.covid.forms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Smart lockdown: town, then UC, then the lockdown areas of that UC; yes/no questions. */
@RunWith(RobolectricTestRunner.class)
public class SmartLockDownTest {

    /**
     * The town is always Gulberg here. The area has to be picked last, since picking a UC replaces
     * the area list.
     */
    private void choosePlace(Tiger t, String uc, String area) {
        t.openForm(true, R.string.smart_lock_down_1);
        t.pick(R.id.etTownName, "Gulberg");
        t.pick(R.id.etUcName, uc);
        t.pick(R.id.etParks, area);
    }

    @Test
    public void submitsOnlineAndQueuedOffline() throws Exception {
        Tiger t = new Tiger("tiger0001");
        choosePlace(t, "UC-102 Gulberg II", "Gulberg II Block D");
        t.answerAll(R.id.rvParks, true);
        t.takePhoto();
        JsonObject sent = t.submitOnline();
        assertEquals("Smart Lock Down", sent.get("place_type").getAsString());
        // In the test data Gulberg is town id 1 and Block D is place id 1.
        assertEquals(1, sent.get("town_idFk").getAsInt());
        assertEquals(1, sent.get("place_idFk").getAsInt());
        // Question ids 20, 21 and 22 each carry one answer entry, read at index 0, and
        // answerAll(true) made every one Yes.
        for (int q = 20; q <= 22; q++) {
            assertEquals("Yes", Tiger.answers(sent, q).get(0).get("given_answer").getAsString());
        }

        // Picking Other instead of a listed area brings up the typed place name. The record then
        // carries place_idFk 0 and the typed name, and UC-102 is sent as uc_id 2.
        choosePlace(t, "UC-102 Gulberg II", Phone.string(R.string.other));
        t.type(R.id.etPlaceName, "Gulberg II Block E");
        t.answerAll(R.id.rvParks, false);
        t.takePhoto();
        // Saved offline, then resent from the queue, so the body checked is the one the server
        // received last.
        JsonObject queued = t.submitQueuedThenResend();
        assertEquals("Gulberg II Block E", queued.get("place_name").getAsString());
        assertEquals(2, queued.get("uc_id").getAsInt());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals("No", Tiger.answers(queued, 21).get(0).get("given_answer").getAsString());
    }

    @Test
    public void theAreasFollowTheUcAndEachCheckSpeaks() throws Exception {
        Tiger t = new Tiger("tiger0001");
        t.openForm(true, R.string.smart_lock_down_1);
        // Each assertRefused runs before the field it names is filled, so the sequence fixes the
        // order of the form's checks: town, UC, area, place name, questions, photo.
        t.assertRefused(R.string.enter_town_name);
        t.pick(R.id.etTownName, "Model Town");
        t.assertRefused(R.string.enter_uc_name);
        t.pick(R.id.etUcName, "UC-121 Faisal Town");
        // UC-121's one area is listed with Other appended last.
        assertEquals(Arrays.asList("Faisal Town Block A", "Other"), t.offered(R.id.etParks));
        t.assertRefused(R.string.please_select_area);
        t.pick(R.id.etUcName, "UC-120 Model Town A");
        // only "Other" is left: it is chosen by itself and asks for the area's name
        assertEquals(Phone.string(R.string.other), t.text(R.id.etParks));
        assertEquals(View.VISIBLE, t.view(R.id.tilPlaceName).getVisibility());
        t.assertRefused(R.string.plase_enter_place_name);
        t.type(R.id.etPlaceName, "Model Town Block Z");
        t.assertRefused(R.string.plese_fill_questionnair);
        t.answerAll(R.id.rvParks, true);
        t.assertRefused(R.string.please_take_picutre);
    }

    @Test
    public void noLocationOrAutomaticTimeStopsAndA422LogsOut() throws Exception {
        Tiger t = new Tiger("tiger0001");
        choosePlace(t, "UC-102 Gulberg II", "Gulberg II Block D");
        t.answerAll(R.id.rvParks, true);
        t.takePhoto();
        // Location is switched off only once the form is complete, so the submit click gets past
        // every field check and reaches the location and automatic-time checks.
        Phone.location(false);
        t.refusedWithoutFixOrAutomaticTime(t.view(R.id.btnSubmit));
        // The button stays visible after that refusal, so the next click can reach the server and
        // get the response that ends the session.
        assertEquals(View.VISIBLE, t.view(R.id.btnSubmit).getVisibility());
        t.loggedOutByALoginElsewhere(t.view(R.id.btnSubmit));
        assertTrue(t.main.isFinishing());
    }
}
