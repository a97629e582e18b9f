/*
 * Tests the market form from the Market tile: town, then a market of that town or Other with a
 * typed name, then yes/no questions and a photo. The first test sends a listed market online and
 * queues an Other one offline, comparing how each fills the place fields. The second walks the
 * ordered refusals and checks that a listed market hides the typed name field. It then covers the
 * location, automatic-time and logged-out paths.
 */
package com.valletia.covid.forms3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import test.andrew.wow.MarketSubmitFragment;

/** Job 2: the market record, from the Market tile. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @Test
    public void aListedMarketIsSentOnlineAndAnOtherOneQueuedOffline() throws Exception {
        Phone phone = Phone.signedIn("tiger0001", true);
        assertTrue(phone.openForm(true, R.string.market) instanceof MarketSubmitFragment);
        phone.pick(R.id.etTownName, "Gulberg");
        phone.pick(R.id.etMarketName, "Liberty Market");
        // answerAll(false) answers every question No, as the first answer below shows.
        phone.answerAll(R.id.rvMarket, false);
        phone.takePhoto();
        JsonObject sent = phone.submitOnline();
        assertEquals("Market", sent.get("place_type").getAsString());
        assertEquals(1, sent.get("town_idFk").getAsInt());
        assertEquals(1, sent.get("place_idFk").getAsInt());
        // A listed market sends an empty place_name, and its id goes in place_idFk.
        assertEquals("", sent.get("place_name").getAsString());
        assertTrue(sent.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Three questions are sent; the first is question 4.
        assertEquals(3, sent.getAsJsonArray("questionsList").size());
        assertEquals("4", Phone.sentAnswer(sent, 0, "question_id"));
        assertEquals("No", Phone.sentAnswer(sent, 0, "given_answer"));

        phone.openForm(true, R.string.market);
        phone.pick(R.id.etTownName, "Model Town");
        phone.pick(R.id.etMarketName, Phone.string(R.string.other));
        phone.type(R.id.etPlaceName, "Moon Market");
        phone.answerAll(R.id.rvMarket, true);
        phone.takePhoto();
        JsonObject queued = Phone.body(phone.submitOffline());
        assertEquals("Moon Market", queued.get("place_name").getAsString());
        // For Other, both place_type_id and place_idFk are 0, and Model Town is town id 2.
        assertEquals(0, queued.get("place_type_id").getAsInt());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals(2, queued.get("town_idFk").getAsInt());
    }

    @Test
    public void checksItsFieldsLocationAutomaticTimeAndAnEndedSession() throws Exception {
        Phone phone = Phone.signedIn("tiger0001", true);
        Phone.location(false);
        phone.openForm(true, R.string.market);
        phone.assertRefused(R.string.enter_town_name);
        phone.pick(R.id.etTownName, "Gulberg");
        phone.assertRefused(R.string.enter_market_name);
        phone.pick(R.id.etMarketName, Phone.string(R.string.other));
        // With Other picked, the typed place name is the next missing field.
        phone.assertRefused(R.string.plase_enter_place_name);
        phone.pick(R.id.etMarketName, "Liberty Market");    // a listed market hides the typed name
        assertEquals(View.GONE, phone.view(R.id.tilPlaceName).getVisibility());
        phone.assertRefused(R.string.plese_fill_questionnair);
        phone.answerAll(R.id.rvMarket, true);
        phone.assertRefused(R.string.please_take_picutre);
        phone.takePhoto();
        phone.refusedWithoutFixOrAutomaticTime(phone.view(R.id.btnSubmit));
        // The button stays visible after the refusal, so the next click can reach the server and
        // be logged out.
        assertEquals(View.VISIBLE, phone.view(R.id.btnSubmit).getVisibility());
        phone.loggedOutByALoginElsewhere(phone.view(R.id.btnSubmit));
    }
}
