package com.valletia.covid.forms3;

import static com.valletia.covid.forms3.Forms3Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import test.andrew.wow.AppUtils;
import test.andrew.wow.GreenSelfieFragment;
import test.andrew.wow.PendingRecord;

/** Job 4: the green selfie, from the Green Selfie tile of the non-covid grid. */
@RunWith(RobolectricTestRunner.class)
public class GreenSelfieTest {

    @Test
    public void aListedTreeIsSentOnlineAndAnOtherOneQueuedOffline() throws Exception {
        MainActivity main = openDashboard("tiger0001", "tiger123", false);
        Fragment form = openTile(main, str(R.string.green_selfie_1));
        assertTrue(form instanceof GreenSelfieFragment);
        pick(form, R.id.etTreeName, "Shisham");
        takePhoto(main, form);
        click(form, R.id.btnSubmit);
        assertTrue(awaitAlert(str(R.string.activity_submiited_1)));
        JsonObject sent = sent("postMobileActivities");
        assertEquals("Green Selfie", sent.get("place_type").getAsString());
        assertEquals(2, sent.get("place_idFk").getAsInt());
        assertEquals("Shisham", sent.get("place_name").getAsString());
        assertEquals(1, sent.get("district_idFk").getAsInt());
        assertEquals(0, sent.getAsJsonArray("questionsList").size());
        assertFalse(sent.has("other_place_id"));
        tapAlert();
        assertEquals(1, AppUtils.getActivityCount(main));

        AppHost.setOnline(false);
        form = openTile(main, str(R.string.green_selfie_1));
        pick(form, R.id.etTreeName, str(R.string.other));
        type(form, R.id.etPlaceName, "Peepal");
        takePhoto(main, form);
        click(form, R.id.btnSubmit);
        assertTrue(awaitAlert(str(R.string.record_saved_successfully)));
        List<PendingRecord> rows = queued();
        assertEquals(1, rows.size());
        JsonObject queued = body(rows.get(0));
        assertEquals("Peepal", queued.get("place_name").getAsString());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals(0, queued.get("other_place_id").getAsInt());
        tapAlert();
        assertEquals(2, AppUtils.getActivityCount(main));
    }

    @Test
    public void checksTreePictureLocationAutomaticTimeAndAnEndedSession() throws Exception {
        MainActivity main = openDashboard("tiger0001", "tiger123", false);
        clearLocation();
        Fragment form = openTile(main, str(R.string.green_selfie_1));
        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.please_select_tree_name), alertText());
        tapAlert();
        pick(form, R.id.etTreeName, str(R.string.other));
        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.please_enter_tree_name), alertText());
        tapAlert();
        pick(form, R.id.etTreeName, "Neem");
        click(form, R.id.btnSubmit);
        assertEquals(str(R.string.please_take_picutre), alertText());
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
