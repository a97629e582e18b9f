/*
 * Tests the religious activities form. A radio button chooses between places and occasions, and
 * the sub type list comes from the synced tiles service, limited to that choice and to this tile.
 * The questions then depend on the chosen sub type. The first test sends a mosque online and
 * queues an occasion at a typed address. The second edits the stored sync JSON to add another
 * tile's sub type and keep a single town, then walks the ordered checks.
 */
package com.valletia.covid.forms3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import test.andrew.wow.AppUtils;
import test.andrew.wow.ReligionRelatedFragment;

/** Job 3: religious activities, from the Religious Activities tile. */
@RunWith(RobolectricTestRunner.class)
public class ReligiousActivitiesTest {

    @Test
    public void aPlaceIsSentOnlineAndAnOccasionAtATypedAddressQueuedOffline() throws Exception {
        Phone phone = Phone.signedIn("tiger0001", true);
        assertTrue(phone.openForm(true, R.string.religious_activities) instanceof ReligionRelatedFragment);
        // Places is sent as sub_category_id 2 named Place, and the occasion chosen later is sent
        // as 1.
        phone.click(R.id.rbPlaces);
        phone.pick(R.id.etPlaceOrOccasion, "Mosque");
        phone.pick(R.id.etTownName, "Shalimar");
        // The address is picked from the places of the chosen town; this one is sent as place id 1
        // and as the address text.
        phone.pick(R.id.etAddress, "Badshahi Mosque");
        phone.answerAll(R.id.rvReligionRelated, true);
        phone.takePhoto();
        JsonObject sent = phone.submitOnline();
        assertEquals("Religious Activities", sent.get("place_type").getAsString());
        assertEquals("Place", sent.get("sub_category_name").getAsString());
        assertEquals(2, sent.get("sub_category_id").getAsInt());
        assertEquals(1, sent.get("sub_place_type_id").getAsInt());
        assertEquals("Mosque", sent.get("sub_place_type_name").getAsString());
        assertEquals("Badshahi Mosque", sent.get("address").getAsString());
        assertEquals(1, sent.get("place_idFk").getAsInt());
        assertEquals(3, sent.get("town_idFk").getAsInt());
        assertEquals(2, sent.getAsJsonArray("questionsList").size());                 // the mosque's questions only
        assertEquals("1", Phone.sentAnswer(sent, 0, "question_id"));
        // Each answer carries the id of the sub type it belongs to, here 1 for the mosque.
        assertEquals("1", Phone.sentAnswer(sent, 0, "question_sub_cat_type_id"));

        phone.openForm(true, R.string.religious_activities);
        phone.click(R.id.rbOccasion);
        phone.pick(R.id.etPlaceOrOccasion, "Friday Prayer");
        phone.pick(R.id.etTownName, "Gulberg");         // no listed place: "Other" fills itself in
        assertEquals(Phone.string(R.string.other), phone.text(R.id.etAddress));
        // A typed address name is sent as address with place_idFk 0.
        assertEquals(View.VISIBLE, phone.view(R.id.tilAddressName).getVisibility());
        phone.type(R.id.etAddressName, "Liberty Chowk");
        phone.answerAll(R.id.rvReligionRelated, false);
        phone.takePhoto();
        JsonObject queued = Phone.body(phone.submitOffline());
        assertEquals("Liberty Chowk", queued.get("address").getAsString());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals(1, queued.get("sub_category_id").getAsInt());
        // The occasion's first question is 3, not the mosque's 1, so the question list follows the
        // sub type.
        assertEquals("3", Phone.sentAnswer(queued, 0, "question_id"));
    }

    @Test
    public void subTypesComeFromTheTilesServiceAndEachCheckShowsItsMessage() throws Exception {
        Phone phone = Phone.signedIn("tiger0001", true);
        phone.dashboard(true);
        assertTrue(AppHost.idleUntil(() -> AppUtils.isSynced(phone.main)));
        // The stored sync JSON is parsed, edited and written back before the form opens, so the
        // form reads the edited copy.
        JsonObject sync = JsonParser.parseString(AppUtils.getSyncDataJson(phone.main)).getAsJsonObject();
        JsonObject fishMarket = JsonParser.parseString(
                "{\"id\":9,\"name\":\"Fish Market\",\"sub_category_name\":\"Place\"}").getAsJsonObject();
        // Adding it under another service's sub_types lets the test check that the place list
        // leaves out other tiles' sub types.
        sync.getAsJsonObject("data").getAsJsonArray("services").get(1).getAsJsonObject()
                .getAsJsonArray("sub_types").add(fishMarket);     // a sub type of Market, not of this tile
        JsonArray towns = sync.getAsJsonObject("data").getAsJsonArray("towns");
        while (towns.size() > 1) {
            towns.remove(1);                               // one town, which fills itself in
        }
        AppUtils.setSyncDataJson(sync.toString(), phone.main);
        Phone.location(false);
        phone.openForm(true, R.string.religious_activities);
        // With a single town the form fills it in, so the first refusal is for the place or
        // occasion choice.
        assertEquals("Gulberg", phone.text(R.id.etTownName));
        phone.assertRefused(R.string.please_select_place_occasion);
        phone.click(R.id.rbPlaces);
        // With Places chosen but no place picked, the message is two strings joined by a space,
        // not one resource.
        assertEquals(Phone.string(R.string.please_select) + " " + Phone.string(R.string.place), phone.submit());
        Phone.ok();
        // The list holds only this tile's place sub types: no occasions and no sub type of another
        // tile.
        List<String> places = phone.offered(R.id.etPlaceOrOccasion);
        assertTrue(places.contains("Church"));
        assertFalse(places.contains("Fish Market"));
        assertFalse(places.contains("Funeral"));         // an occasion
        phone.pick(R.id.etPlaceOrOccasion, "Church");
        phone.assertRefused(R.string.enter_town_name);
        phone.pick(R.id.etTownName, "Gulberg");            // chosen again once the place cleared it
        phone.assertRefused(R.string.plaese_enter_address);
        // Other with no typed address name still fails the address check.
        phone.pick(R.id.etAddress, Phone.string(R.string.other));
        phone.assertRefused(R.string.plaese_enter_address);
        phone.pick(R.id.etAddress, "Sacred Heart Cathedral");
        phone.assertRefused(R.string.please_take_picutre);    // a church has no questions
        phone.takePhoto();
        phone.refusedWithoutFixOrAutomaticTime(phone.view(R.id.btnSubmit));
        phone.loggedOutByALoginElsewhere(phone.view(R.id.btnSubmit));
    }
}
