/*
 * Fills the price control form: one item row's check box and option, the shop address, a citizen's
 * mobile number, comments and a photo. The first test submits online, checks the sent fields and
 * answers, then fills again and checks the queued-then-resent body. The second test checks the
 * order in which the form refuses an incomplete submit.
 */
package com.valletia.covid.forms2;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Price control: the rows of items with their check boxes and option pickers, shop address, comments. */
@RunWith(RobolectricTestRunner.class)
public class PriceControlTest {

    private static final String FLOUR = "Flour (10 kg bag)";

    /**
     * Shared by both submissions of the first test. It ticks the flour row, picks option 1 from
     * its dropdown, fills the text fields from the given address and takes a photo.
     */
    private void fill(Tiger t, String address) {
        t.openForm(false, R.string.price_control_1);
        Phone.row(t.view(R.id.rvPriceControl), FLOUR).findViewById(R.id.cbQuestion).performClick();
        t.choose(R.id.rvPriceControl, FLOUR, R.id.tvDropdown, 1);
        t.type(R.id.etShopAddress, address);
        t.type(R.id.etCitizenMobileNo, "03001234567");
        t.type(R.id.etComments, "Flour sold above the fixed rate");
        t.takePhoto();
    }

    @Test
    public void submitsOnlineAndQueuedOffline() throws Exception {
        Tiger t = new Tiger("tiger0001");
        fill(t, "Shop 4 Main Market");
        JsonObject sent = t.submitOnline();
        assertEquals("Price Control", sent.get("place_type").getAsString());
        assertEquals(1, sent.get("district_idFk").getAsInt());
        assertEquals(1, sent.get("town_idFk").getAsInt());
        assertEquals("Shop 4 Main Market", sent.get("shop_address").getAsString());
        assertEquals("Flour sold above the fixed rate", sent.get("comments").getAsString());
        // The flour row is question 18. Option 1 from the dropdown is expected to send "Yes", the
        // remark "Overpriced" and option id 3.
        JsonObject flour = Tiger.answers(sent, 18).get(0);
        assertEquals("Yes", flour.get("given_answer").getAsString());
        assertEquals("Overpriced", flour.get("remarks").getAsString());
        assertEquals(3, flour.get("question_option_id").getAsInt());
        // Question 19 is left unticked, yet it still has an answer, with an empty given_answer.
        assertEquals("", Tiger.answers(sent, 19).get(0).get("given_answer").getAsString());

        fill(t, "Shop 9 Bank Road");
        // The second fill reuses the same Tiger, so the form opens again empty of the first
        // address.
        assertEquals("Shop 9 Bank Road", t.submitQueuedThenResend().get("shop_address").getAsString());
    }

    @Test
    public void aCheckedRowNeedsItsOptionThenAddressAndPhoto() throws Exception {
        Tiger t = new Tiger("tiger0001");
        t.openForm(false, R.string.price_control_1);
        // The checks come in this order: questionnaire, shop address, then photo.
        t.assertRefused(R.string.plese_fill_questionnair);
        Phone.row(t.view(R.id.rvPriceControl), FLOUR).findViewById(R.id.cbQuestion).performClick();
        // Ticking the row alone is not enough; the questionnaire check only passes once the row's
        // option is chosen.
        t.assertRefused(R.string.plese_fill_questionnair);
        t.choose(R.id.rvPriceControl, FLOUR, R.id.tvDropdown, 0, 2);
        t.assertRefused(R.string.enter_shop_address);
        t.type(R.id.etShopAddress, "Shop 1");
        t.assertRefused(R.string.please_take_picutre);
    }
}
