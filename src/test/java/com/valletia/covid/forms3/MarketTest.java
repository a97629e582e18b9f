package com.valletia.covid.forms3;

import static com.valletia.covid.forms3.Forms3Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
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
import test.andrew.wow.MarketSubmitFragment;
import test.andrew.wow.PendingRecord;

/** Job 2: the market record, from the Market tile. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @Test
    public void aListedMarketIsSentOnlineAndAnOtherOneQueuedOffline() throws Exception {
        MainActivity main = openDashboard("tiger0001", "tiger123", true);
        Fragment market = openTile(main, str(R.string.market));
        assertTrue(market instanceof MarketSubmitFragment);
        pick(market, R.id.etTownName, "Gulberg");
        pick(market, R.id.etMarketName, "Liberty Market");
        answerAll(market, R.id.rvMarket, false);
        takePhoto(main, market);
        click(market, R.id.btnSubmit);
        assertTrue(awaitAlert(str(R.string.activity_submiited_1)));
        JsonObject sent = sent("postMobileActivities");
        assertEquals("Market", sent.get("place_type").getAsString());
        assertEquals(1, sent.get("town_idFk").getAsInt());
        assertEquals(1, sent.get("place_idFk").getAsInt());
        assertEquals("", sent.get("place_name").getAsString());
        assertTrue(sent.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        JsonArray answers = sent.getAsJsonArray("questionsList");
        assertEquals(3, answers.size());
        assertEquals("4", answers.get(0).getAsJsonObject().get("question_id").getAsString());
        assertEquals("No", answers.get(0).getAsJsonObject().get("given_answer").getAsString());
        tapAlert();
        assertEquals(1, AppUtils.getActivityCount(main));

        AppHost.setOnline(false);
        market = openTile(main, str(R.string.market));
        pick(market, R.id.etTownName, "Model Town");
        pick(market, R.id.etMarketName, str(R.string.other));
        type(market, R.id.etPlaceName, "Moon Market");
        answerAll(market, R.id.rvMarket, true);
        takePhoto(main, market);
        click(market, R.id.btnSubmit);
        assertTrue(awaitAlert(str(R.string.record_saved_successfully)));
        List<PendingRecord> rows = queued();
        assertEquals(1, rows.size());
        JsonObject queued = body(rows.get(0));
        assertEquals("Moon Market", queued.get("place_name").getAsString());
        assertEquals(0, queued.get("place_type_id").getAsInt());
        assertEquals(0, queued.get("place_idFk").getAsInt());
        assertEquals(2, queued.get("town_idFk").getAsInt());
        tapAlert();
        assertEquals(2, AppUtils.getActivityCount(main));
    }

    @Test
    public void checksItsFieldsLocationAutomaticTimeAndAnEndedSession() throws Exception {
        MainActivity main = openDashboard("tiger0001", "tiger123", true);
        clearLocation();
        Fragment market = openTile(main, str(R.string.market));
        click(market, R.id.btnSubmit);
        assertEquals(str(R.string.enter_town_name), alertText());
        tapAlert();
        pick(market, R.id.etTownName, "Gulberg");
        click(market, R.id.btnSubmit);
        assertEquals(str(R.string.enter_market_name), alertText());
        tapAlert();
        pick(market, R.id.etMarketName, str(R.string.other));
        click(market, R.id.btnSubmit);
        assertEquals(str(R.string.plase_enter_place_name), alertText());
        tapAlert();
        pick(market, R.id.etMarketName, "Liberty Market");    // a listed market hides the typed name
        assertEquals(View.GONE, market.getView().findViewById(R.id.tilPlaceName).getVisibility());
        click(market, R.id.btnSubmit);
        assertEquals(str(R.string.plese_fill_questionnair), alertText());
        tapAlert();
        answerAll(market, R.id.rvMarket, true);
        click(market, R.id.btnSubmit);
        assertEquals(str(R.string.please_take_picutre), alertText());
        tapAlert();
        takePhoto(main, market);

        click(market, R.id.btnSubmit);
        assertEquals(str(R.string.location), alertText());
        setLocation(31.5204, 74.3587);
        tapAlert();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        setAutoTime(0);
        click(market, R.id.btnSubmit);
        assertEquals(str(R.string.date_time_time_zone), alertText());
        tapAlert();
        assertEquals(View.VISIBLE, market.getView().findViewById(R.id.btnSubmit).getVisibility());
        setAutoTime(1);

        AppHost.login("tiger0001", "tiger123");
        click(market, R.id.btnSubmit);
        assertTrue(AppHost.idleUntil(() -> alertText().contains("session")));
        tapAlert();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
