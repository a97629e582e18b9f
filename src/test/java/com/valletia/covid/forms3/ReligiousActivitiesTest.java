package com.valletia.covid.forms3;

import static com.valletia.covid.forms3.Forms3Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import test.andrew.wow.AppUtils;
import test.andrew.wow.PendingRecord;
import test.andrew.wow.ReligionRelatedFragment;

/** Job 3: religious activities, from the Religious Activities tile. */
@RunWith(RobolectricTestRunner.class)
public class ReligiousActivitiesTest {

    @Test
    public void aPlaceIsSentOnlineAndAnOccasionAtATypedAddressQueuedOffline() throws Exception {
        MainActivity main = openDashboard("tiger0001", "tiger123", true);
        Fragment form = openTile(main, str(R.string.religious_activities));
        assertTrue(form instanceof ReligionRelatedFragment);
        click(form, R.id.rbPlaces);
        pick(form, R.id.etPlaceOrOccasion, "Mosque");
        pick(form, R.id.etTownName, "Shalimar");
        pick(form, R.id.etAddress, "Badshahi Mosque");
        answerAll(form, R.id.rvReligionRelated, true);
        takePhoto(main, form);
        click(form, R.id.btnSubmit);
        assertTrue(awaitAlert(str(R.string.activity_submiited_1)));
        JsonObject sent = sent("postMobileActivities");
        assertEquals("Religious Activities", sent.get("place_type").getAsString());
        assertEquals("Place", sent.get("sub_category_name").getAsString());
        assertEquals(2, sent.get("sub_category_id").getAsInt());
        assertEquals(1, sent.get("sub_place_type_id").getAsInt());
        assertEquals("Mosque", sent.get("sub_place_type_name").getAsString());
        assertEquals("Badshahi Mosque", sent.get("address").getAsString());
        assertEquals(1, sent.get("place_idFk").getAsInt());
        assertEquals(3, sent.get("town_idFk").getAsInt());
        JsonArray answers = sent.getAsJsonArray("questionsList");
        assertEquals(2, answers.size());                 // the mosque's questions only
        assertEquals("1", answers.get(0).getAsJsonObject().get("question_id").getAsString());
        assertEquals(1, answers.get(0).getAsJsonObject().get("question_sub_cat_type_id").getAsInt());
        tapAlert();
        assertEquals(1, AppUtils.getActivityCount(main));

        AppHost.setOnline(false);
        form = openTile(main, str(R.string.religious_activities));
        click(form, R.id.rbOccasion);
        pick(form, R.id.etPlaceOrOccasion, "Friday Prayer");
        pick(form, R.id.etTownName, "Gulberg");         // no listed place: "Other" fills itself in
        assertEquals(str(R.string.other), text(form, R.id.etAddress));
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.tilAddressName).getVisibility());
        type(form, R.id.etAddressName, "Liberty Chowk");
        answerAll(form, R.id.rvReligionRelated, false);
        takePhoto(main, form);
        click(form, R.id.btnSubmit);
        assertTrue(awaitAlert(str(R.string.record_saved_successfully)));
        List<PendingRecord> rows = queued();
        assertEquals(1, rows.size());
        JsonObject queued = body(rows.get(0));
        assertEquals("Liberty Chowk", queued.get("address").getAsString());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals(1, queued.get("sub_category_id").getAsInt());
        assertEquals("3", queued.getAsJsonArray("questionsList").get(0).getAsJsonObject()
                .get("question_id").getAsString());
        tapAlert();
        assertEquals(2, AppUtils.getActivityCount(main));
    }

    @Test
    public void subTypesComeFromTheTilesServiceAndEachCheckShowsItsMessage() throws Exception {
        MainActivity main = openDashboard("tiger0001", "tiger123", true);
        JsonObject sync = JsonParser.parseString(AppUtils.getSyncDataJson(main)).getAsJsonObject();
        JsonObject fishMarket = JsonParser.parseString(
                "{\"id\":9,\"name\":\"Fish Market\",\"sub_category_name\":\"Place\"}").getAsJsonObject();
        sync.getAsJsonObject("data").getAsJsonArray("services").get(1).getAsJsonObject()
                .getAsJsonArray("sub_types").add(fishMarket);     // a sub type of Market, not of this tile
        AppUtils.setSyncDataJson(sync.toString(), main);
        clearLocation();
        Fragment form = openTile(main, str(R.string.religious_activities));
        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.please_select_place_occasion), alertText());
        tapAlert();
        click(form, R.id.rbPlaces);
        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.please_select) + " " + str(R.string.place), alertText());
        tapAlert();
        RecyclerView places = openList(form, R.id.etPlaceOrOccasion);
        assertNotNull(withText(places, "Church"));
        assertNull(withText(places, "Fish Market"));
        assertNull(withText(places, "Funeral"));         // an occasion
        tapRow(places, "Church");
        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.enter_town_name), alertText());
        tapAlert();
        pick(form, R.id.etTownName, "Gulberg");
        pick(form, R.id.etAddress, "Sacred Heart Cathedral");
        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.please_take_picutre), alertText());    // a church has no questions
        tapAlert();
        takePhoto(main, form);

        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.location), alertText());
        setLocation(31.5204, 74.3587);
        tapAlert();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        setAutoTime(0);
        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.date_time_time_zone), alertText());
        tapAlert();
        setAutoTime(1);

        AppHost.login("tiger0001", "tiger123");
        click(form, R.id.btnSubmit);
        assertTrue(AppHost.idleUntil(() -> alertText().contains("session")));
        tapAlert();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
