/*
 * Fills and submits the solid waste form, which mixes yes/no questions with one question answered
 * by ticking options. fill opens the form, picks Shalimar, types the address, answers the yes/no
 * rows with Yes, ticks two options of the container question and takes the photo. One test checks
 * the bodies sent online and resent from the queue. The other walks the refusal messages in order
 * and shows that the option question hides its yes/no radio group.
 */
package com.valletia.covid.forms2;

import static org.junit.Assert.assertEquals;

import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Solid waste: town, address, a yes/no question and a question answered with several options. */
@RunWith(RobolectricTestRunner.class)
public class SolidWasteTest {

    /**
     * Row label used to find the option question in the recycler list, both for ticking options
     * and for reaching its radio group.
     */
    private static final String CONTAINER = "Is the waste container emptied?";

    private void fill(Tiger t, String address) {
        t.openForm(false, R.string.solid_waste_1);
        t.pick(R.id.etTownName, "Shalimar");
        t.type(R.id.etAddress, address);
        t.answerAll(R.id.rvSolidWaste, true);
        // Ticks the options at positions 0 and 2 of the row's option view. The body lists them in
        // that order, as Full (option id 10) and Empty (option id 12).
        t.choose(R.id.rvSolidWaste, CONTAINER, R.id.tvOptions, 0, 2);
        t.takePhoto();
    }

    @Test
    public void submitsOnlineAndQueuedOffline() throws Exception {
        Tiger t = new Tiger("tiger0001");
        fill(t, "Street 5, Baghbanpura");
        JsonObject sent = t.submitOnline();
        assertEquals("Solid Waste", sent.get("place_type").getAsString());
        assertEquals(3, sent.get("town_idFk").getAsInt());
        assertEquals("Street 5, Baghbanpura", sent.get("address").getAsString());
        assertEquals("Yes", Tiger.answers(sent, 27).get(0).get("given_answer").getAsString());
        // Question 28 gets one answer entry per ticked option, while the yes/no question 27 gets a
        // single entry.
        List<JsonObject> picked = Tiger.answers(sent, 28);
        assertEquals(2, picked.size());
        assertEquals("Full", picked.get(0).get("option_name").getAsString());
        assertEquals(10, picked.get(0).get("question_option_id").getAsInt());
        assertEquals("Empty", picked.get(1).get("option_name").getAsString());
        assertEquals(12, picked.get(1).get("question_option_id").getAsInt());

        // The same phone fills the form again with a different address, so the resent body can be
        // told apart from the first one.
        fill(t, "Street 9, Shalimar Bagh");
        assertEquals("Street 9, Shalimar Bagh", t.submitQueuedThenResend().get("address").getAsString());
    }

    @Test
    public void theOptionQuestionNeedsAnOptionAndEachCheckSpeaks() throws Exception {
        Tiger t = new Tiger("tiger0001");
        t.openForm(false, R.string.solid_waste_1);
        t.assertRefused(R.string.enter_town_name);
        // The address is typed before the town on purpose: picking a town clears it, as the next
        // assertion shows, so it has to be typed again.
        t.type(R.id.etAddress, "Street 1");
        t.pick(R.id.etTownName, "Gulberg");
        assertEquals("", t.text(R.id.etAddress));
        t.assertRefused(R.string.plaese_enter_address);
        t.type(R.id.etAddress, "Street 1");
        // answerAll(false) answers only the yes/no rows. The option question stays unanswered,
        // which is why the questionnaire check still refuses.
        t.answerAll(R.id.rvSolidWaste, false);
        // the option question shows no yes/no, only its options
        RadioGroup radios = Phone.row(t.view(R.id.rvSolidWaste), CONTAINER).findViewById(R.id.rgAnswer);
        assertEquals(android.view.View.GONE, radios.getVisibility());
        t.assertRefused(R.string.plese_fill_questionnair);
        // A single ticked option is enough to pass the questionnaire check.
        t.choose(R.id.rvSolidWaste, CONTAINER, R.id.tvOptions, 1);
        t.assertRefused(R.string.please_take_picutre);
    }
}
