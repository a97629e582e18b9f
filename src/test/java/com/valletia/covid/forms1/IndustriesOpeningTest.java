/*
 * Fills the industries opening form twice for the same town and UC. First a listed mill is
 * submitted online, and the test checks place and town ids, the place type and the first two
 * question ids. Then an "Other" mill with a typed name is queued offline, and the queued body is
 * checked for place id 0, the typed name and the UC.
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
public class IndustriesOpeningTest {

    @Test
    public void anIndustryOfThePickedUcIsSubmittedOnlineAndQueuedOffline() throws Exception {
        Phone v = Phone.signedIn("tiger0001", true);
        v.openForm(true, R.string.industries_opening);
        v.pick(R.id.etTownName, "Model Town");
        v.pick(R.id.etUcName, "UC-121 Faisal Town");
        v.pick(R.id.etIndustryOpen, "Kot Lakhpat Textile Mill");
        v.answerAll(R.id.rvIndustryOpening, true);
        v.takePhoto();
        JsonObject sent = v.submitOnline();
        assertEquals(1, sent.get("place_idFk").getAsInt());
        assertEquals(2, sent.get("town_idFk").getAsInt());
        // The online body for a listed industry has no uc_id key, while the queued "Other" body
        // below carries uc_id 5.
        assertFalse(sent.has("uc_id"));
        assertEquals("Industries Opening", sent.get("place_type").getAsString());
        // The first two answers are questions 12 and 13, in that order.
        assertEquals("12", Phone.sentAnswer(sent, 0, "question_id"));
        assertEquals("13", Phone.sentAnswer(sent, 1, "question_id"));

        v.openForm(true, R.string.industries_opening);
        v.pick(R.id.etTownName, "Model Town");
        v.pick(R.id.etUcName, "UC-121 Faisal Town");
        v.pick(R.id.etIndustryOpen, "Other");
        v.type(R.id.etPlaceName, "Faisal Town Looms");
        v.answerAll(R.id.rvIndustryOpening, true);
        v.takePhoto();
        JsonObject queued = Phone.body(v.submitOffline());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals("Faisal Town Looms", queued.get("place_name").getAsString());
        assertEquals(5, queued.get("uc_id").getAsInt());
    }
}
