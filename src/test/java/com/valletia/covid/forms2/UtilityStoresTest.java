package com.valletia.covid.forms2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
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
        Tiger t = new Tiger("tiger0004", "tiger789");
        t.open(false, R.string.utility_stores);
        t.pick(R.id.etTownName, "Rawal");
        t.pick(R.id.etUtilityStore, "Utility Store Chaklala");
        t.answerAll(R.id.rvUtilityStores, true);
        t.takePhoto();
        t.submitAccepted();
        JsonObject sent = Tiger.sent();
        assertEquals("Utility Stores", sent.get("place_type").getAsString());
        assertEquals(2, sent.get("district_idFk").getAsInt());
        assertEquals(5, sent.get("town_idFk").getAsInt());
        assertEquals(3, sent.get("place_idFk").getAsInt());
        assertEquals("Yes", Tiger.answers(sent, 29).get(0).get("given_answer").getAsString());
        assertEquals("Yes", Tiger.answers(sent, 30).get(0).get("given_answer").getAsString());

        t.open(false, R.string.utility_stores);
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
    public void theStoresFollowTheDivisionAndEachCheckSpeaks() throws Exception {
        Tiger t = new Tiger("tiger0004", "tiger789");
        t.open(false, R.string.utility_stores);
        assertEquals(t.string(R.string.enter_division_name), t.submit());
        Tiger.ok();
        t.pick(R.id.etTownName, "Rawal");
        assertEquals(Arrays.asList("Utility Store Chaklala", "Other"), t.offered(R.id.etUtilityStore));
        assertEquals(t.string(R.string.enter_utility_store_name), t.submit());
        Tiger.ok();
        t.pick(R.id.etTownName, "Potohar");
        // no store in this division: "Other" is chosen by itself and asks for the store's name
        assertEquals(t.string(R.string.other), ((EditText) t.view(R.id.etUtilityStore)).getText().toString());
        assertEquals(View.VISIBLE, t.view(R.id.tilPlaceName).getVisibility());
        assertEquals(t.string(R.string.plase_enter_place_name), t.submit());
        Tiger.ok();
        t.type(R.id.etPlaceName, "Store X");
        assertEquals(t.string(R.string.plese_fill_questionnair), t.submit());
        Tiger.ok();
        t.answerAll(R.id.rvUtilityStores, true);
        assertEquals(t.string(R.string.please_take_picutre), t.submit());
    }
}
