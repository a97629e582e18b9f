/*
 * Tests the utility stores form for tiger0004, a user whose district is split into divisions. For
 * this user the town picker holds divisions, and the store list is refilled from the chosen
 * division. The tests cover the bodies sent online and resent from the queue, a form whose view is
 * rebuilt by a detach and attach, and the ordered refusal messages. The first refusal names the
 * division rather than a town.
 */
package com.valletia.covid.forms2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Utility stores, for a volunteer of a district split in divisions: the stores of the chosen division. */
@RunWith(RobolectricTestRunner.class)
public class UtilityStoresTest {

    @Test
    public void submitsOnlineAndQueuedOffline() throws Exception {
        // The body shows this user's district as 2. Rawal is sent as town id 5 and the Chaklala
        // store as place id 3.
        Tiger t = new Tiger("tiger0004");
        t.openForm(false, R.string.utility_stores);
        t.pick(R.id.etTownName, "Rawal");
        t.pick(R.id.etUtilityStore, "Utility Store Chaklala");
        t.answerAll(R.id.rvUtilityStores, true);
        t.takePhoto();
        JsonObject sent = t.submitOnline();
        assertEquals("Utility Stores", sent.get("place_type").getAsString());
        assertEquals(2, sent.get("district_idFk").getAsInt());
        assertEquals(5, sent.get("town_idFk").getAsInt());
        assertEquals(3, sent.get("place_idFk").getAsInt());
        assertEquals("Yes", Tiger.answers(sent, 29).get(0).get("given_answer").getAsString());
        assertEquals("Yes", Tiger.answers(sent, 30).get(0).get("given_answer").getAsString());

        t.openForm(false, R.string.utility_stores);
        // The store field is left alone: for Potohar the form fills it by itself, so typing the
        // name is enough. The body then has place_idFk 0 and town id 4.
        t.pick(R.id.etTownName, "Potohar");
        t.type(R.id.etPlaceName, "Satellite");
        t.answerAll(R.id.rvUtilityStores, false);
        t.takePhoto();
        JsonObject queued = t.submitQueuedThenResend();
        assertEquals("Satellite", queued.get("place_name").getAsString());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals(4, queued.get("town_idFk").getAsInt());
    }

    @Test
    public void aFormWhoseViewIsBuiltAgainStillSubmits() throws Exception {
        Tiger t = new Tiger("tiger0004");
        // openForm returns the shown fragment, which is kept so the same instance can be detached
        // and attached again.
        Fragment form = t.openForm(false, R.string.utility_stores);
        // as when the form comes back from the back stack: the same screen builds its view again
        t.main.getSupportFragmentManager().beginTransaction().detach(form).commitNow();
        // commitNow runs each transaction at once, so the view has been built again before the
        // next pick touches it.
        t.main.getSupportFragmentManager().beginTransaction().attach(form).commitNow();
        t.pick(R.id.etTownName, "Rawal");
        t.pick(R.id.etUtilityStore, "Utility Store Chaklala");
        t.answerAll(R.id.rvUtilityStores, true);
        t.takePhoto();
        // One entry per question (29 and 30 in the first test), so rebuilding the view neither
        // lost nor repeated the question rows.
        assertEquals(2, t.submitOnline().getAsJsonArray("questionsList").size());
    }

    @Test
    public void theStoresFollowTheDivisionAndEachCheckSpeaks() throws Exception {
        Tiger t = new Tiger("tiger0004");
        t.openForm(false, R.string.utility_stores);
        t.assertRefused(R.string.enter_division_name);
        t.pick(R.id.etTownName, "Rawal");
        // Rawal's one store is listed with Other appended last.
        assertEquals(Arrays.asList("Utility Store Chaklala", "Other"), t.offered(R.id.etUtilityStore));
        t.assertRefused(R.string.enter_utility_store_name);
        t.pick(R.id.etTownName, "Potohar");
        // no store in this division: "Other" is chosen by itself and asks for the store's name
        assertEquals(Phone.string(R.string.other), t.text(R.id.etUtilityStore));
        assertEquals(View.VISIBLE, t.view(R.id.tilPlaceName).getVisibility());
        t.assertRefused(R.string.plase_enter_place_name);
        t.type(R.id.etPlaceName, "Store X");
        t.assertRefused(R.string.plese_fill_questionnair);
        t.answerAll(R.id.rvUtilityStores, true);
        t.assertRefused(R.string.please_take_picutre);
    }
}
