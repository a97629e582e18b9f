package com.valletia.covid.forms1;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanahGahTest {

    @Test
    public void aShelterOfThePickedTownIsSubmittedOnlineAndQueuedOffline() throws Exception {
        Volunteer v = new Volunteer("tiger0001", "tiger123");
        v.open(false, R.string.panah_gah_1);
        v.pick(R.id.etTownName, "Model Town");
        v.pick(R.id.etPanahGah, "Panah Gah Thokar Niaz Baig");
        v.type(R.id.etTotalBeds, "40");
        v.type(R.id.etOccupiedBeds, "25");
        v.answerAll(R.id.rvPanahGah, true);
        v.takePhoto();
        JsonObject sent = v.submitOnline();
        assertEquals(2, sent.get("place_idFk").getAsInt());
        assertEquals("40", sent.get("total_bistar").getAsString());
        assertEquals("25", sent.get("used_bistar").getAsString());
        assertEquals("Panah Gah", sent.get("place_type").getAsString());
        assertEquals("23", Volunteer.answer(sent, 0, "question_id"));
        assertEquals("24", Volunteer.answer(sent, 1, "question_id"));
        assertEquals("Breakfast", Volunteer.answer(sent, 1, "option_name"));
        assertEquals("7", Volunteer.answer(sent, 1, "question_option_id"));

        v.open(false, R.string.panah_gah_1);
        v.pick(R.id.etTownName, "Gulberg");
        assertEquals("Other", v.field(R.id.etPanahGah).getText().toString());
        v.type(R.id.etPlaceName, "Gulberg Shelter");
        v.type(R.id.etTotalBeds, "10");
        v.type(R.id.etOccupiedBeds, "12");
        assertEquals("", v.field(R.id.etOccupiedBeds).getText().toString());
        v.type(R.id.etOccupiedBeds, "3");
        v.answerAll(R.id.rvPanahGah, false);
        v.takePhoto();
        JsonObject queued = Volunteer.json(v.submitOffline());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals("Gulberg Shelter", queued.get("place_name").getAsString());
        assertEquals(0, queued.get("place_name_status").getAsInt());
    }
}
