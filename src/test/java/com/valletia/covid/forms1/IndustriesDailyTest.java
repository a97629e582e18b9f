/*
 * Fills the industries daily form twice. First an "Other" industry with a typed name in UC-102 is
 * submitted online, and the test checks place id 0, the typed name, uc_id, the place type and the
 * first question id. Then a listed bakery in UC-101 is queued offline, and the queued body is read
 * back.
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
public class IndustriesDailyTest {

    @Test
    public void anOtherIndustryOfTheUcIsSubmittedOnlineAndAListedOneQueuedOffline() throws Exception {
        Phone v = Phone.signedIn("tiger0001", true);
        v.openForm(true, R.string.industries_daily);
        v.pick(R.id.etTownName, "Gulberg");
        v.pick(R.id.etUcName, "UC-102 Gulberg II");
        // UC-102 has only "Other" in the industry field, so the place name is typed rather than
        // picked.
        assertEquals("Other", v.text(R.id.etIndustryDailyName));
        v.type(R.id.etPlaceName, "Gulberg Cold Store");
        v.answerAll(R.id.rvIndustryDaily, true);
        v.takePhoto();
        JsonObject sent = v.submitOnline();
        assertEquals(0, sent.get("place_idFk").getAsInt());
        assertEquals("Gulberg Cold Store", sent.get("place_name").getAsString());
        assertEquals(2, sent.get("uc_id").getAsInt());
        assertEquals("Industries Daily", sent.get("place_type").getAsString());
        assertEquals("16", Phone.sentAnswer(sent, 0, "question_id"));

        v.openForm(true, R.string.industries_daily);
        v.pick(R.id.etTownName, "Gulberg");
        v.pick(R.id.etUcName, "UC-101 Gulberg I");
        v.pick(R.id.etIndustryDailyName, "Gulberg Bakery");
        v.answerAll(R.id.rvIndustryDaily, false);
        v.takePhoto();
        JsonObject queued = Phone.body(v.submitOffline());
        assertEquals(1, queued.get("place_idFk").getAsInt());
        // A listed industry still sends place_name, as an empty string rather than leaving the key
        // out.
        assertEquals("", queued.get("place_name").getAsString());
    }
}
