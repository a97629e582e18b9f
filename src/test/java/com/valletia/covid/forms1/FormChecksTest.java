/*
 * Runs the checks shared by the forms through the industries-daily form. The first test adds one
 * missing piece at a time and expects each submit to be refused with the next message in turn.
 * After that it checks the location fix, automatic time and a session ended by a login elsewhere.
 * The second test queues two different forms offline, then checks that their ids differ, that no
 * location listener is left behind and that the toolbar sends the queue.
 */
package com.valletia.covid.forms1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import test.andrew.wow.BaseFragment;
import test.andrew.wow.PendingRecord;

/** The branches the six forms share, driven once through the industries-daily form (it has every check). */
@RunWith(RobolectricTestRunner.class)
public class FormChecksTest {

    private Phone v;

    /**
     * Asserts the refusal message and also that the submit button is still visible, so a refused
     * submit never leaves the user without the button.
     */
    private void refusedWith(int message) {
        v.assertRefused(message);
        assertEquals(View.VISIBLE, v.view(R.id.btnSubmit).getVisibility());
    }

    private static LocationManager locationManager() {
        return AppHost.context().getSystemService(LocationManager.class);
    }

    @Test
    public void eachMissingPieceLocationTimeAndAnEndedSessionStopTheSubmit() throws Exception {
        v = Phone.signedIn("tiger0001", true);
        Phone.location(false);
        v.openForm(true, R.string.industries_daily);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.55);
        fix.setLongitude(74.34);
        shadowOf(locationManager()).simulateLocation(fix);
        shadowOf(locationManager()).simulateLocation(new Location(fix));     // a second GPS fix keeps the first
        AppHost.idleFor(100);
        // The stored fix keeps the first latitude, 31.55, compared exactly with a delta of 0.
        assertEquals(31.55, BaseFragment.Companion.getLastLocation().getLatitude(), 0);
        Phone.location(false);
        // The refusals below fix the order of the checks: town, UC, industry, typed place name
        // when "Other" is chosen, questionnaire, then photo.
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
        v.refusedWithoutFixOrAutomaticTime(v.view(R.id.btnSubmit));
        assertEquals(View.VISIBLE, v.view(R.id.btnSubmit).getVisibility());
        v.loggedOutByALoginElsewhere(v.view(R.id.btnSubmit));
    }

    @Test
    public void requestsQueuedByDifferentFormsGetTheirOwnIdsAndTheToolbarSendsThem() throws Exception {
        v = Phone.signedIn("tiger0004", true);
        v.openForm(true, R.string.offices_1);
        v.pick(R.id.etTownName, "Potohar");
        v.type(R.id.etOffices, "Potohar Office");
        v.answerAll(R.id.rvOffices, true);
        v.takePhoto();
        PendingRecord office = v.submitOffline();
        // Counts the location listeners after the first form, so that the count can be compared
        // after the second form is opened and submitted.
        int listeners = shadowOf(locationManager()).getLocationUpdateListeners().size();
        v.openForm(true, R.string.industries_opening);
        v.pick(R.id.etTownName, "Rawal");
        assertEquals("UC-11 Chaklala", v.text(R.id.etUcName));
        v.pick(R.id.etIndustryOpen, "Chaklala Flour Mill");
        v.answerAll(R.id.rvIndustryOpening, true);
        v.takePhoto();
        PendingRecord industry = v.submitOffline();
        assertEquals(listeners, shadowOf(locationManager()).getLocationUpdateListeners().size());    // none left behind
        assertTrue(office.getId() != industry.getId());
        v.sendQueued();
        // The last request to postMobileActivities carries the industries opening form.
        assertEquals("Industries Opening", AppHost.server().lastRequest("postMobileActivities").get("place_type").getAsString());
    }
}
