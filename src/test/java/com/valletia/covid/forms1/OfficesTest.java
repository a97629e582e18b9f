/*
 * Fills the offices form, where the office name is typed instead of picked. A Shalimar office is
 * submitted online and a Gulberg one queued offline. The online body's office_name, town id, place
 * id, place type and first question id are checked, and the queued body's office_name and town id.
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
public class OfficesTest {

    @Test
    public void aTypedOfficeIsSubmittedOnlineAndQueuedOffline() throws Exception {
        Phone v = Phone.signedIn("tiger0001", true);
        v.openForm(true, R.string.offices_1);
        v.pick(R.id.etTownName, "Shalimar");
        v.type(R.id.etOffices, "Shalimar Tehsil Office");
        v.answerAll(R.id.rvOffices, true);
        v.takePhoto();
        JsonObject sent = v.submitOnline();
        assertEquals("Shalimar Tehsil Office", sent.get("office_name").getAsString());
        assertEquals(3, sent.get("town_idFk").getAsInt());
        // No place is picked on this form, so place_idFk is 0 even though office_name is filled.
        assertEquals(0, sent.get("place_idFk").getAsInt());
        assertEquals("Offices", sent.get("place_type").getAsString());
        assertEquals("14", Phone.sentAnswer(sent, 0, "question_id"));

        v.openForm(true, R.string.offices_1);
        v.pick(R.id.etTownName, "Gulberg");
        v.type(R.id.etOffices, "Gulberg Post Office");
        v.answerAll(R.id.rvOffices, false);
        v.takePhoto();
        JsonObject queued = Phone.body(v.submitOffline());
        assertEquals("Gulberg Post Office", queued.get("office_name").getAsString());
        // Gulberg is sent as town 1, while Shalimar above was town 3.
        assertEquals(1, queued.get("town_idFk").getAsInt());
    }
}
