/*
 * Fills the educational institutes form twice for one signed-in user. First a listed Model Town
 * institute is submitted online, and the test checks the town and place ids, the place type, the
 * question ids, the Yes answers and a non-empty picture. Then an "Other" Shalimar institute with a
 * typed name is submitted offline, and the test reads back the queued body.
 */
package com.valletia.covid.forms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EducationalInstitutesTest {

    @Test
    public void theInstituteOfThePickedTownIsSubmittedOnlineAndQueuedOffline() throws Exception {
        Phone v = Phone.signedIn("tiger0001", true);
        v.openForm(true, R.string.educational_institutes_1);
        v.pick(R.id.etTownName, "Model Town");
        v.pick(R.id.etEducationalInstitute, "Model Town High School");
        v.answerAll(R.id.rvEducationalInstitute, true);
        v.takePhoto();
        JsonObject sent = v.submitOnline();
        assertEquals(2, sent.get("town_idFk").getAsInt());
        assertEquals(2, sent.get("place_idFk").getAsInt());
        assertEquals("Educational Institutes", sent.get("place_type").getAsString());
        // Question 25 comes first in the sent answers, and answerAll(true) makes every answer
        // "Yes".
        assertEquals("25", Phone.sentAnswer(sent, 0, "question_id"));
        assertEquals("Yes", Phone.sentAnswer(sent, 1, "given_answer"));
        assertFalse(sent.get("picture").getAsString().isEmpty());

        v.openForm(true, R.string.educational_institutes_1);
        v.pick(R.id.etTownName, "Shalimar");
        v.pick(R.id.etEducationalInstitute, "Other");           // a place not listed: its name is typed
        v.type(R.id.etPlaceName, "Shalimar Boys School");
        v.answerAll(R.id.rvEducationalInstitute, false);
        v.takePhoto();
        JsonObject queued = Phone.body(v.submitOffline());
        // Choosing "Other" sends place id 0, and the typed name goes in place_name instead.
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals("Shalimar Boys School", queued.get("place_name").getAsString());
        assertEquals("No", Phone.sentAnswer(queued, 0, "given_answer"));
    }
}
