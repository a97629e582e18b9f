/*
 * Fills the shelter form twice. First a listed Model Town shelter with bed counts is submitted
 * online, with one option chosen for the food-shifts question. Then an "Other" Gulberg shelter
 * with a typed name is queued offline, after the test checks that the occupied beds cannot exceed
 * the total.
 */
package com.valletia.covid.forms1;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanahGahTest {

    @Test
    public void aShelterOfThePickedTownIsSubmittedOnlineAndQueuedOffline() throws Exception {
        Phone v = Phone.signedIn("tiger0001", true);
        v.openForm(false, R.string.panah_gah_1);
        v.pick(R.id.etTownName, "Model Town");
        v.pick(R.id.etPanahGah, "Panah Gah Thokar Niaz Baig");
        v.type(R.id.etTotalBeds, "40");
        v.type(R.id.etOccupiedBeds, "25");
        v.answerAll(R.id.rvPanahGah, true);
        // Picks option 0 for the shifts question. The test expects it to be sent on answer 1
        // (question 24) as "Breakfast" with option id 7.
        v.choose(R.id.rvPanahGah, "Is food served in shifts?", R.id.tvOptions, 0);
        v.takePhoto();
        JsonObject sent = v.submitOnline();
        assertEquals(2, sent.get("place_idFk").getAsInt());
        assertEquals("40", sent.get("total_bistar").getAsString());
        assertEquals("25", sent.get("used_bistar").getAsString());
        assertEquals("Panah Gah", sent.get("place_type").getAsString());
        assertEquals("23", Phone.sentAnswer(sent, 0, "question_id"));
        assertEquals("24", Phone.sentAnswer(sent, 1, "question_id"));
        assertEquals("Breakfast", Phone.sentAnswer(sent, 1, "option_name"));
        assertEquals("7", Phone.sentAnswer(sent, 1, "question_option_id"));

        v.openForm(false, R.string.panah_gah_1);
        v.pick(R.id.etTownName, "Gulberg");
        // Gulberg has no listed shelter, so "Other" is preset and the name must be typed.
        assertEquals("Other", v.text(R.id.etPanahGah));
        v.type(R.id.etPlaceName, "Gulberg Shelter");
        v.type(R.id.etTotalBeds, "10");
        // 12 occupied beds against 10 total is rejected and the field is cleared to "", then 3 is
        // accepted.
        v.type(R.id.etOccupiedBeds, "12");
        assertEquals("", v.text(R.id.etOccupiedBeds));
        v.type(R.id.etOccupiedBeds, "3");
        v.answerAll(R.id.rvPanahGah, false);
        v.choose(R.id.rvPanahGah, "Is food served in shifts?", R.id.tvOptions, 0);
        v.takePhoto();
        JsonObject queued = Phone.body(v.submitOffline());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals("Gulberg Shelter", queued.get("place_name").getAsString());
        // A typed place name is sent with place_name_status 0 next to place id 0.
        assertEquals(0, queued.get("place_name_status").getAsInt());
    }
}
