/*
 * Exercises the two dialogs that LoginActivity opens from its forgot-password and resend-code
 * links. Both dialogs send a username and show the server's answer in an alert. The open helper
 * taps a link and finds the dialog under the "Alert" tag, and submit types a username and returns
 * the alert's text. Later tests seed the stored resend time and app state through AppUtils before
 * building a LoginActivity, then read whether the resend link is visible. The last test sends the
 * countdown broadcast and watches the timer and the link.
 */
package com.valletia.covid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import test.andrew.wow.AppUtils;
import test.andrew.wow.ResendCodeDialog;

/** Job 3: resend code and forgot password from the login screen's links, and the resend link's timing. */
@RunWith(RobolectricTestRunner.class)
public class ResendCodeTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to age the stored resend
     * time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void online() {
        AppHost.setOnline(true);
    }

    /** Taps a link of the login screen and returns the dialog it opens. */
    private static ResendCodeDialog open(LoginActivity login, int link) {
        login.findViewById(link).performClick();
        // 10 ms of idle time lets the dialog fragment be added before the lookup by tag.
        AppHost.idleFor(10);
        return (ResendCodeDialog) login.getSupportFragmentManager().findFragmentByTag("Alert");
    }

    /** Types the username into the dialog and submits it; the message of the alert that answers. */
    private static String submit(ResendCodeDialog dialog, String username) {
        ((EditText) dialog.getDialog().findViewById(R.id.etUserName)).setText(username);
        return Phone.tapForAlert(dialog.getDialog().findViewById(R.id.btnSubmit));
    }

    @Test
    public void bothLinksSendTheUsernameAndShowTheAnswer() throws Exception {
        // Phone.register returns the username of a new user named "Nida Khan"; the full name is
        // also stored here because both answers greet by it.
        String username = Phone.register("Nida Khan");
        AppUtils.setUserName(AppHost.context(), "Nida Khan");       // stored by the registration on this phone
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();

        // The password is read before each request, so a different value afterwards shows the
        // server issued a new one.
        String before = AppHost.server().passwordOf(username);
        ResendCodeDialog forgot = open(login, R.id.tvForgotPassword);
        assertEquals(login.getString(R.string.forgot_password_1),
                ((TextView) forgot.getDialog().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(login.getString(R.string.forgot_msg_1) + " Nida Khan\n" + login.getString(R.string.forgot_msg_2),
                submit(forgot, username));
        assertNotEquals(before, AppHost.server().passwordOf(username));   // a new password went out by "SMS"
        // Forgot password leaves the resend time empty; only the resend link stores one, as
        // checked further down.
        assertEquals("", AppUtils.getResendTimestamp(login));
        Phone.ok();
        assertFalse(forgot.isAdded());

        before = AppHost.server().passwordOf(username);
        ResendCodeDialog resend = open(login, R.id.btnResendCode);
        assertEquals("Hi Nida Khan\n" + login.getString(R.string.resend_code_message_from_server),
                submit(resend, username));
        assertNotEquals(before, AppHost.server().passwordOf(username));
        Phone.ok();
        assertFalse(resend.isAdded());
        assertTrue(AppUtils.getResendTimestamp(login).length() > 0);       // the resend time is stored ...
        // Pausing and resuming makes the screen apply the stored resend time again, which now
        // hides the link.
        screen.pause().resume();
        assertEquals(View.GONE, login.findViewById(R.id.btnResendCode).getVisibility());   // ... so the link hides

        open(login, R.id.tvForgotPassword);
        screen.recreate();                                          // the system recreates the dialog, which closes
        AppHost.idleFor(10);
        // The lookup uses the recreated activity's fragment manager, not the old one's.
        assertEquals(null, screen.get().getSupportFragmentManager().findFragmentByTag("Alert"));
    }

    @Test
    public void badNamesUnknownUsersOfflineAndCancel() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ResendCodeDialog dialog = open(login, R.id.btnResendCode);
        String[][] cases = {
                {"", login.getString(R.string.please_enter_user_name_1)},
                {"abcdefg", login.getString(R.string.enter_valid_user_name)},
                {"nobody123", "No user is registered with the username nobody123."},
        };
        for (String[] c : cases) {
            // The input string is the assertion's message, so a failing case names itself in the
            // report.
            assertEquals(c[0], c[1], submit(dialog, c[0]));
            Phone.ok();
            assertTrue(dialog.getDialog().isShowing());             // stays open for another try
        }
        // Offline, even an existing username gets only the check-internet message.
        AppHost.setOnline(false);
        assertEquals(login.getString(R.string.check_internet_connection), submit(dialog, "tiger0004"));
        Phone.ok();

        dialog.getDialog().findViewById(R.id.btnCancel).performClick();
        AppHost.idleFor(10);
        assertFalse(dialog.isAdded());
        // Once the dialog is cancelled, the resend link is expected hidden on this screen.
        assertEquals(View.GONE, login.findViewById(R.id.btnResendCode).getVisibility());
    }

    /**
     * Both stored values are written before LoginActivity is built, because the visibility read
     * afterwards comes from its setup.
     */
    private static int resendLinkWith(String storedTime, String appState) {
        AppUtils.setResendTimestamp(AppHost.context(), storedTime);
        AppUtils.setAppState(AppHost.context(), appState);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login.findViewById(R.id.btnResendCode).getVisibility();
    }

    @Test
    public void resendLinkShowsAfterThirtyDaysOrWhenNothingIsStored() {
        // The cases fix the boundary. A time 31 days old shows the link even with app state
        // "resnd", while 30 days old or now hides it. With no stored time the link shows unless
        // the app state is "resnd".
        long now = System.currentTimeMillis();
        assertEquals(View.VISIBLE, resendLinkWith(String.valueOf(now - 31 * DAY), "resnd"));
        assertEquals(View.GONE, resendLinkWith(String.valueOf(now - 30 * DAY), ""));
        assertEquals(View.GONE, resendLinkWith(String.valueOf(now), ""));
        assertEquals(View.VISIBLE, resendLinkWith("", ""));
        assertEquals(View.GONE, resendLinkWith("", "resnd"));       // the splash stores this on every start
    }

    @Test
    public void countdownBroadcastUpdatesTheTimerAndTheLink() {
        AppUtils.setAppState(AppHost.context(), "resnd");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView timer = login.findViewById(R.id.tvTimer);
        View link = login.findViewById(R.id.btnResendCode);
        assertEquals(View.GONE, link.getVisibility());

        // The extra carries the remaining time in milliseconds; 5999 shows as ":5" after the
        // time-remaining label, the remainder dropped (5999 / 1000 = 5).
        login.sendBroadcast(new Intent("com.valletia.covid.service.countdown_br").setPackage(login.getPackageName())
                .putExtra("countdown", 5999L));
        AppHost.idleFor(10);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(login.getString(R.string.time_remaining) + ":5", timer.getText().toString());

        // At 1000 ms the timer hides and the link returns, so this value already counts as the end
        // of the countdown.
        login.sendBroadcast(new Intent("com.valletia.covid.service.countdown_br").setPackage(login.getPackageName())
                .putExtra("countdown", 1000L));
        AppHost.idleFor(10);
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, link.getVisibility());
    }
}
