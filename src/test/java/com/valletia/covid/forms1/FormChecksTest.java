package com.valletia.covid.forms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.valletia.covid.AppHost;
import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import test.andrew.wow.PendingRecord;

/** The branches the six forms share, driven once through the industries-daily form (it has every check). */
@RunWith(RobolectricTestRunner.class)
public class FormChecksTest {

    private Volunteer v;

    private void refusedWith(int message) {
        assertEquals(v.main.getString(message), Volunteer.message(v.submit()));
        Volunteer.ok(Volunteer.alert());
        assertEquals(View.VISIBLE, v.shown().getView().findViewById(R.id.btnSubmit).getVisibility());
    }

    @Test
    public void eachMissingPieceLocationTimeAndAnEndedSessionStopTheSubmit() throws Exception {
        v = new Volunteer("tiger0001", "tiger123");
        Volunteer.noLocation();
        v.open(true, R.string.industries_daily);
        refusedWith(R.string.enter_town_name);
        v.pick(R.id.etTownName, "Gulberg");
        refusedWith(R.string.enter_uc_name);
        v.pick(R.id.etUcName, "UC-101 Gulberg I");
        refusedWith(R.string.enter_industry_daily);
        v.pick(R.id.etIndustryDailyName, "Other");
        refusedWith(R.string.plase_enter_place_name);
        v.type(R.id.etPlaceName, "Gulberg Mill");
        refusedWith(R.string.plese_fill_questionnair);
        v.answerAll(R.id.rvIndustryDaily, true);
        refusedWith(R.string.please_take_picutre);
        v.takePhoto();

        // no location: OK opens the location settings and reads the location again
        assertEquals(v.main.getString(R.string.location), Volunteer.message(v.submit()));
        Volunteer.setLocation(31.5, 74.3);
        Volunteer.ok(Volunteer.alert());
        Intent settings = AppHost.nextStarted(v.main);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        Volunteer.setAutoTime(1, 0);
        refusedWith(R.string.date_time_time_zone);
        Volunteer.setAutoTime(0, 1);
        refusedWith(R.string.date_time_time_zone);
        Volunteer.setAutoTime(1, 1);

        // the session ended (the volunteer logged in elsewhere): the server's message, then log out
        AppHost.login("tiger0001", "tiger123");
        assertTrue(Volunteer.message(v.submit()).contains("session"));
        Volunteer.ok(Volunteer.alert());
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted(v.main).getComponent().getClassName());
    }

    @Test
    public void requestsQueuedByDifferentFormsGetTheirOwnIdsAndTheToolbarSendsThem() throws Exception {
        v = new Volunteer("tiger0004", "tiger789");
        v.open(true, R.string.offices_1);
        v.pick(R.id.etTownName, "Potohar");
        v.type(R.id.etOffices, "Potohar Office");
        v.answerAll(R.id.rvOffices, true);
        v.takePhoto();
        PendingRecord office = v.submitOffline();
        v.open(true, R.string.industries_opening);
        v.pick(R.id.etTownName, "Rawal");
        assertEquals("UC-11 Chaklala", v.field(R.id.etUcName).getText().toString());
        v.pick(R.id.etIndustryOpen, "Chaklala Flour Mill");
        v.answerAll(R.id.rvIndustryOpening, true);
        v.takePhoto();
        PendingRecord industry = v.submitOffline();
        assertTrue(office.getId() != industry.getId());

        v.main.findViewById(R.id.ivUnsent).performClick();
        assertTrue(AppHost.idleUntil(() -> test.andrew.wow.LocalDatabaseManager.getInstance(v.main)
                .getAllUnsentRecords().isEmpty()));
        assertEquals("Industries Opening", Volunteer.lastSent().get("place_type").getAsString());
    }
}
