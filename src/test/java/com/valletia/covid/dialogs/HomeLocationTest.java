/*
 * Tests the home-location dialog that the dashboard opens for a volunteer with a complete profile.
 * Ticking the box asks for confirmation, and submit needs a location fix or automatic time.
 * Online, the submission updates the stored user and the server user. Offline, it is queued
 * locally and counted on the toolbar until sent. The tests also cover a fix that arrives while the
 * dialog shows, denied location permissions and a recreated activity. serverUser logs in to read
 * the server's copy of the user, which ends the app's session, so each test calls it last.
 */
package com.valletia.covid.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import test.andrew.wow.HomeLocationDialog;
import test.andrew.wow.LocalDatabaseManager;

/** "I am home" (HomeLocationDialog), opened by the dashboard for a volunteer whose profile status is 0. */
@RunWith(RobolectricTestRunner.class)
public class HomeLocationTest {

    /** A registered volunteer whose profile is complete, so the dashboard asks for the home location first. */
    static Dialog homeDialog(Phone phone) {
        // Giving the stored profile a picture completes it, so the dashboard skips the profile
        // form and opens this dialog.
        Phone.editStoredProfile("user_picture", Phone.string(R.string.app_name));
        phone.dashboard(true);
        return phone.dialog(HomeLocationDialog.class).getDialog();
    }

    @Test
    public void theTickAndTheLocationArePostedAndTheUserIsMarkedHome() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        Dialog home = homeDialog(phone);
        HomeLocationDialog fragment = phone.dialog(HomeLocationDialog.class);
        // Submitting before the box is ticked is refused with the chek_my_location message.
        Phone.assertRefused(home.findViewById(R.id.btnSubmit), R.string.chek_my_location);
        CheckBox tick = home.findViewById(R.id.cbHome);
        tick.performClick();
        assertEquals(Phone.string(R.string.confirm_location), Phone.message());
        // Refusing the confirmation leaves the box unticked; the next tick is confirmed with Ok,
        // so it stays.
        Phone.press(DialogInterface.BUTTON_NEGATIVE);         // not confirmed: the tick is taken back
        assertFalse(tick.isChecked());
        tick.performClick();
        Phone.ok();

        assertEquals("Your home status has been saved.", Phone.tapForAlert(home.findViewById(R.id.btnSubmit)));
        Phone.ok();
        assertFalse(phone.isShowing(HomeLocationDialog.class));
        // Once the dialog has closed, its locationListener must no longer be registered with the
        // LocationManager.
        assertFalse(shadowOf(AppHost.context().getSystemService(LocationManager.class)).getLocationUpdateListeners()
                .contains(fragment.locationListener));               // closed, it no longer follows the location
        // profile_status 1 is kept both locally and on the server, and the server also records
        // i_am_home as 1.
        assertEquals(1, Phone.storedUser().data.profile_status);   // the dashboard asks no more
        JsonObject user = serverUser(phone.username);
        assertEquals(1, user.get("profile_status").getAsInt());
        assertEquals(1, user.get("i_am_home").getAsInt());
    }

    @Test
    public void withoutFixOrAutomaticTimeItWarnsAndOfflineItQueuesForTheToolbar() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        // With location off there is no fix when submit is tapped, which produces the warning
        // checked below.
        Phone.location(false);
        Dialog home = homeDialog(phone);
        ((CheckBox) home.findViewById(R.id.cbHome)).performClick();
        Phone.ok();
        phone.refusedWithoutFixOrAutomaticTime(home.findViewById(R.id.btnSubmit));

        AppHost.setOnline(false);
        // Offline, the same submit succeeds locally: one unsent record is stored and the toolbar
        // count shows "1".
        assertEquals(Phone.string(R.string.record_saved_successfully), Phone.tapForAlert(home.findViewById(R.id.btnSubmit)));
        Phone.ok();
        assertFalse(phone.isShowing(HomeLocationDialog.class));
        assertEquals(1, LocalDatabaseManager.getInstance(phone.main).getUnsentRecordCount());
        assertEquals("1", phone.text(R.id.tvCount));

        AppHost.setOnline(true);
        // Back online, sending the queue delivers the record, and the server's profile_status
        // becomes 1.
        phone.sendQueued();
        assertEquals(1, serverUser(phone.username).get("profile_status").getAsInt());
    }

    @Test
    public void aFixThatComesWhileItShowsIsSentAndWithoutPermissionItAsksForALocation() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        Phone.location(false);
        Dialog home = homeDialog(phone);
        ((CheckBox) home.findViewById(R.id.cbHome)).performClick();
        Phone.ok();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.52);
        fix.setLongitude(74.35);
        // A fix is delivered to the listener while the dialog shows; the idle lets it arrive
        // before submit, so the earlier warning does not appear.
        shadowOf(AppHost.context().getSystemService(LocationManager.class)).simulateLocation(fix);
        AppHost.idleFor(100);
        assertEquals("Your home status has been saved.", Phone.tapForAlert(home.findViewById(R.id.btnSubmit)));
        Phone.ok();

        // A second registered user with both location permissions denied gets an alert asking for
        // the location instead of a submission.
        Phone again = Phone.signedIn(Phone.register("Dialog Tester"), false);
        shadowOf((Application) AppHost.context()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        home = homeDialog(again);
        ((CheckBox) home.findViewById(R.id.cbHome)).performClick();
        Phone.ok();
        assertEquals(Phone.string(R.string.location), Phone.tapForAlert(home.findViewById(R.id.btnSubmit)));
    }

    @Test
    public void recreatedWhileItShowsTheMainScreenComesBack() throws Exception {
        Phone phone = Phone.signedIn(Phone.register("Dialog Tester"), false);
        homeDialog(phone);
        // Recreating MainActivity while the dialog shows must bring back the container fragment.
        phone.controller.recreate();
        AppHost.idleFor(500);
        assertNotNull(phone.controller.get().getSupportFragmentManager().findFragmentById(R.id.container));   // the main screen, no crash
    }

    /** The user as the server holds it now (a login reply; it ends the app's session, so it comes last). */
    static JsonObject serverUser(String username) throws Exception {
        // The login reply's "data" object is the server's current copy of the user, read with the
        // password the server holds.
        return JsonParser.parseString(AppHost.login(username, AppHost.server().passwordOf(username)))
                .getAsJsonObject().getAsJsonObject("data");
    }
}
