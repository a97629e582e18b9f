/*
 * Tests the green selfie form from the non-covid grid, which has no questionnaire. A tree is
 * picked from a list, or its name is typed after choosing Other, and then a photo is taken. The
 * first test sends a listed tree online and queues an Other one offline, comparing their place
 * fields. The second walks the tree, tree name and picture checks before the location,
 * automatic-time and logged-out paths.
 */
package com.valletia.covid.forms3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import test.andrew.wow.GreenSelfieFragment;

/** Job 4: the green selfie, from the Green Selfie tile of the non-covid grid. */
@RunWith(RobolectricTestRunner.class)
public class GreenSelfieTest {

    @Test
    public void aListedTreeIsSentOnlineAndAnOtherOneQueuedOffline() throws Exception {
        Phone phone = Phone.signedIn("tiger0001", true);
        assertTrue(phone.openForm(false, R.string.green_selfie_1) instanceof GreenSelfieFragment);
        phone.pick(R.id.etTreeName, "Shisham");
        phone.takePhoto();
        JsonObject sent = phone.submitOnline();
        assertEquals("Green Selfie", sent.get("place_type").getAsString());
        // A listed tree sends its id as place_idFk and its name as place_name, and the body has no
        // other_place_id at all.
        assertEquals(2, sent.get("place_idFk").getAsInt());
        assertEquals("Shisham", sent.get("place_name").getAsString());
        assertEquals(1, sent.get("district_idFk").getAsInt());
        // With no questionnaire, the question list is sent empty.
        assertEquals(0, sent.getAsJsonArray("questionsList").size());
        assertFalse(sent.has("other_place_id"));

        phone.openForm(false, R.string.green_selfie_1);
        phone.pick(R.id.etTreeName, Phone.string(R.string.other));
        phone.type(R.id.etPlaceName, "Peepal");
        phone.takePhoto();
        // With Other, place_idFk and other_place_id are both 0, and place_name carries the typed
        // name.
        JsonObject queued = Phone.body(phone.submitOffline());
        assertEquals("Peepal", queued.get("place_name").getAsString());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals(0, queued.get("other_place_id").getAsInt());
    }

    @Test
    public void checksTreePictureLocationAutomaticTimeAndAnEndedSession() throws Exception {
        Phone phone = Phone.signedIn("tiger0001", true);
        Phone.location(false);
        phone.openForm(false, R.string.green_selfie_1);
        phone.assertRefused(R.string.please_select_tree_name);
        phone.pick(R.id.etTreeName, Phone.string(R.string.other));
        phone.assertRefused(R.string.please_enter_tree_name);
        // Picking a listed tree after Other drops the need for a typed name, so the next refusal
        // is for the picture.
        phone.pick(R.id.etTreeName, "Neem");
        phone.assertRefused(R.string.please_take_picutre);
        phone.takePhoto();
        phone.refusedWithoutFixOrAutomaticTime(phone.view(R.id.btnSubmit));
        phone.loggedOutByALoginElsewhere(phone.view(R.id.btnSubmit));
    }
}
