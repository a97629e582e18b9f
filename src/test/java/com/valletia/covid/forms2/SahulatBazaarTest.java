/*
 * Fills the sahulat bazaar form, whose bazaar list depends on the chosen town and whose questions
 * take text, an option from a picker and a yes/no radio. The first test submits a listed Gulberg
 * bazaar online and an "Other" Model Town one through the queue and resend. The second test checks
 * that the list follows the town, that the place name field appears only for "Other", and that
 * each check refuses in turn.
 */
package com.valletia.covid.forms2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Sahulat bazaar: the bazaars of the chosen town, text and option answers, and the comments. */
@RunWith(RobolectricTestRunner.class)
public class SahulatBazaarTest {

    private static final String WAHDAT = "Sahulat Bazaar Wahdat Road";

    /**
     * Answers all three question kinds (question 32 as text, 33 with an option, 31 with a radio
     * button), then adds the comments and a photo. Both submissions of the first test use it, so
     * both carry the same answers.
     */
    private void answer(Tiger t) {
        ((EditText) Phone.row(t.view(R.id.rvSahulatBazaar), "Comments on prices").findViewById(R.id.etAnswer))
                .setText("Fair prices");
        // Option 1 of the shortage question is expected to be sent as "Sugar" with option id 14.
        t.choose(R.id.rvSahulatBazaar, "Which item was short?", R.id.tvOption, 1);
        spaced(t, R.id.rbNo);
        t.type(R.id.etComments, "Crowded at noon");
        t.takePhoto();
    }

    /** Answers the yes/no question (seed question 31) with its Yes or No. */
    private static void spaced(Tiger t, int answerId) {
        ((RadioGroup) Phone.row(t.view(R.id.rvSahulatBazaar), "Are the stalls spaced apart?")
                .findViewById(R.id.rgAnswer)).check(answerId);
    }

    @Test
    public void submitsOnlineAndQueuedOffline() throws Exception {
        Tiger t = new Tiger("tiger0001");
        t.openForm(false, R.string.sahulat_bazar);
        t.pick(R.id.etTownName, "Gulberg");
        t.pick(R.id.etSahulatBazaar, WAHDAT);
        answer(t);
        JsonObject sent = t.submitOnline();
        // The test expects the place type spelled "Sahulat Bazar", as it stands.
        assertEquals("Sahulat Bazar", sent.get("place_type").getAsString());
        assertEquals(1, sent.get("town_idFk").getAsInt());
        assertEquals(2, sent.get("place_idFk").getAsInt());
        assertEquals("Crowded at noon", sent.get("comments").getAsString());
        assertEquals("Fair prices", Tiger.answers(sent, 32).get(0).get("given_answer").getAsString());
        JsonObject item = Tiger.answers(sent, 33).get(0);
        assertEquals("Sugar", item.get("given_answer").getAsString());
        assertEquals(14, item.get("question_option_id").getAsInt());
        assertEquals("No", Tiger.answers(sent, 31).get(0).get("given_answer").getAsString());

        t.openForm(false, R.string.sahulat_bazar);
        t.pick(R.id.etTownName, "Model Town");
        // Picks "Other" through the string resource, so the pick matches whatever text the app
        // shows for it.
        t.pick(R.id.etSahulatBazaar, Phone.string(R.string.other));
        t.type(R.id.etPlaceName, "Bazaar Johar Town");
        answer(t);
        JsonObject queued = t.submitQueuedThenResend();
        assertEquals("Bazaar Johar Town", queued.get("place_name").getAsString());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        // Model Town is sent as town 2, while Gulberg above was town 1.
        assertEquals(2, queued.get("town_idFk").getAsInt());
    }

    @Test
    public void theBazaarsFollowTheTownAndEachCheckSpeaks() throws Exception {
        Tiger t = new Tiger("tiger0001");
        t.openForm(false, R.string.sahulat_bazar);
        t.assertRefused(R.string.enter_town_name);
        t.pick(R.id.etTownName, "Model Town");
        // Each town offers its own bazaars followed by "Other". Model Town has only the Township
        // bazaar.
        assertEquals(Arrays.asList("Sahulat Bazaar Township", "Other"), t.offered(R.id.etSahulatBazaar));
        t.assertRefused(R.string.please_select_sahulat_bazar);
        t.pick(R.id.etSahulatBazaar, Phone.string(R.string.other));
        // Choosing "Other" shows the place name field, and the next submit is refused until a name
        // is typed.
        assertEquals(View.VISIBLE, t.view(R.id.tilPlaceName).getVisibility());
        t.assertRefused(R.string.plase_enter_place_name);
        // Changing the town to Gulberg replaces the bazaar list with the Wahdat Road bazaar and
        // "Other".
        t.pick(R.id.etTownName, "Gulberg");
        assertEquals(Arrays.asList(WAHDAT, "Other"), t.offered(R.id.etSahulatBazaar));
        t.pick(R.id.etSahulatBazaar, WAHDAT);
        // Picking a listed bazaar hides the place name field again.
        assertEquals(View.GONE, t.view(R.id.tilPlaceName).getVisibility());
        t.assertRefused(R.string.plese_fill_questionnair);
        ((EditText) Phone.row(t.view(R.id.rvSahulatBazaar), "Comments on prices").findViewById(R.id.etAnswer))
                .setText("Fair");
        t.choose(R.id.rvSahulatBazaar, "Which item was short?", R.id.tvOption, 0);
        // With the text and option questions answered, the questionnaire is still refused until
        // the radio question is answered too.
        t.assertRefused(R.string.plese_fill_questionnair);
        spaced(t, R.id.rbYes);
        // Once all questions are answered, only the photo is missing.
        t.assertRefused(R.string.please_take_picutre);
    }
}
