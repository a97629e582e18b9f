package com.valletia.covid.dialogs;

import static com.valletia.covid.dialogs.Phone.alert;
import static com.valletia.covid.dialogs.Phone.message;
import static com.valletia.covid.dialogs.Phone.press;
import static com.valletia.covid.dialogs.Phone.tapForAlert;
import static com.valletia.covid.dialogs.Phone.text;
import static com.valletia.covid.dialogs.ProfileDialogTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletia.covid.AppHost;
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
        Phone.editStoredProfile("user_picture", AppHost.context().getString(R.string.app_name));
        phone.dashboard();
        return phone.dialog(HomeLocationDialog.class).getDialog();
    }

    @Test
    public void theTickAndTheLocationArePostedAndTheUserIsMarkedHome() throws Exception {
        Phone phone = new Phone();
        Dialog home = homeDialog(phone);
        assertRefused(home, R.id.btnSubmit, R.string.chek_my_location);
        CheckBox tick = home.findViewById(R.id.cbHome);
        tick.performClick();
        assertEquals(text(R.string.confirm_location), message(alert()));
        press(alert(), DialogInterface.BUTTON_NEGATIVE);         // not confirmed: the tick is taken back
        assertFalse(tick.isChecked());
        tick.performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);

        androidx.appcompat.app.AlertDialog reply = tapForAlert(home.findViewById(R.id.btnSubmit));
        assertEquals("Your home status has been saved.", message(reply));
        press(reply, DialogInterface.BUTTON_POSITIVE);
        assertFalse(phone.showing(HomeLocationDialog.class));
        assertEquals(1, Phone.storedUser().data.profile_status);   // the dashboard asks no more
        JsonObject user = serverUser(phone.username);
        assertEquals(1, user.get("profile_status").getAsInt());
        assertEquals(1, user.get("i_am_home").getAsInt());
    }

    @Test
    public void withoutFixOrAutomaticTimeItWarnsAndOfflineItQueuesForTheToolbar() throws Exception {
        Phone phone = new Phone();
        LocationManager manager = AppHost.context().getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Dialog home = homeDialog(phone);
        ((CheckBox) home.findViewById(R.id.cbHome)).performClick();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        androidx.appcompat.app.AlertDialog noFix = tapForAlert(home.findViewById(R.id.btnSubmit));
        assertEquals(text(R.string.location), message(noFix));
        Phone.setLocation(31.52, 74.35);
        press(noFix, DialogInterface.BUTTON_POSITIVE);           // opens the location settings and reads the fix again
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppHost.nextStarted(phone.main).getAction());
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
        assertRefused(home, R.id.btnSubmit, R.string.date_time_time_zone);
        Settings.Global.putInt(AppHost.context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);

        AppHost.setOnline(false);
        androidx.appcompat.app.AlertDialog queued = tapForAlert(home.findViewById(R.id.btnSubmit));
        assertEquals(text(R.string.record_saved_successfully), message(queued));
        press(queued, DialogInterface.BUTTON_POSITIVE);
        assertFalse(phone.showing(HomeLocationDialog.class));
        assertEquals(1, LocalDatabaseManager.getInstance(phone.main).getUnsentRecordCount());
        assertEquals("1", ((android.widget.TextView) phone.main.findViewById(R.id.tvCount)).getText().toString());

        AppHost.setOnline(true);
        phone.main.findViewById(R.id.ivUnsent).performClick();
        assertTrue(AppHost.idleUntil(() -> LocalDatabaseManager.getInstance(phone.main).getUnsentRecordCount() == 0));
        assertEquals(1, serverUser(phone.username).get("profile_status").getAsInt());
    }

    /** The user as the server holds it now (a login reply; it ends the app's session, so it comes last). */
    static JsonObject serverUser(String username) throws Exception {
        return JsonParser.parseString(AppHost.login(username, AppHost.server().passwordOf(username)))
                .getAsJsonObject().getAsJsonObject("data");
    }
}
