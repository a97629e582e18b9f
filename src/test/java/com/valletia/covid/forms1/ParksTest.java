package com.valletia.covid.forms1;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParksTest {

    @Test
    public void aParkOfThePickedUcIsSubmittedOnlineAndQueuedOffline() throws Exception {
        Phone v = Phone.signedIn("tiger0001", true);
        v.openForm(true, R.string.parks_1);
        v.pick(R.id.etTownName, "Gulberg");
        v.pick(R.id.etUcName, "UC-101 Gulberg I");
        v.pick(R.id.etParks, "Gulberg Main Park");
        v.answerAll(R.id.rvParks, true);
        v.takePhoto();
        JsonObject sent = v.submitOnline();
        assertEquals(1, sent.get("place_idFk").getAsInt());
        assertEquals("Parks", sent.get("place_type").getAsString());
        assertEquals("9", Phone.sentAnswer(sent, 0, "question_id"));

        v.openForm(true, R.string.parks_1);
        v.pick(R.id.etTownName, "Gulberg");
        v.pick(R.id.etUcName, "UC-102 Gulberg II");
        // UC-102 offers no listed park, so the field already reads "Other" without a pick.
        assertEquals("Other", v.text(R.id.etParks));
        v.type(R.id.etPlaceName, "Gulberg Ladies Park");
        v.answerAll(R.id.rvParks, true);
        v.takePhoto();
        JsonObject queued = Phone.body(v.submitOffline());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals("Gulberg Ladies Park", queued.get("place_name").getAsString());
        assertEquals(2, queued.get("uc_id").getAsInt());
    }
}
