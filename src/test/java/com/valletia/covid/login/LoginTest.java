/*
 * Drives LoginActivity under Robolectric against AppHost's server, typing credentials into the
 * screen and clicking its buttons as a user would. Outcomes are read back through Phone helpers
 * (started activities, alerts, messages, the stored user), through AppUtils' stored values, and
 * through the last request the server received. online runs before every test, so each one starts
 * with the server up and the device online; one test turns the network off for its last step.
 */
package com.valletia.covid.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;
import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.MainActivity;
import com.valletia.covid.activities.RegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import test.andrew.wow.AppUtils;
import test.andrew.wow.UserMainObject;

/** Job 2: the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs before each test; the offline case changes this only for its remaining steps.
     */
    @Before
    public void online() throws Exception {
        AppHost.server();
        AppHost.setOnline(true);
    }

    /**
     * Builds a fresh, resumed activity on each call, so field errors and dialogs from one attempt
     * do not carry into the next.
     */
    private static LoginActivity typeAndLogin(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserRegistersTheTokenAndOpensMain() throws Exception {
        LoginActivity login = typeAndLogin("tiger0004", "tiger789");
        // A successful login starts MainActivity and finishes the login screen.
        assertEquals(MainActivity.class.getName(), Phone.started(login));
        assertTrue(login.isFinishing());
        UserMainObject stored = Phone.storedUser();
        assertEquals("tiger0004", stored.getData().user_name);
        // The stored user has a non-empty mobile access token, and the app state reads "complete".
        assertFalse(stored.getData().getMobileAccessToken().isEmpty());
        assertEquals("complete", AppUtils.getAppState(login));
        // The login request the server received carried app_version "1.0".
        assertEquals("1.0", AppHost.server().lastRequest("login").get("app_version").getAsString());
    }

    @Test
    public void emptyFieldsWrongPasswordAndOfflineAreRefused() {
        LoginActivity empty = typeAndLogin("", "");
        EditText user = empty.findViewById(R.id.etUserName);
        EditText password = empty.findViewById(R.id.etPassword);
        // Empty fields each get an error, with the matching string resource as its text.
        assertEquals(empty.getString(R.string.enter_user_name), String.valueOf(user.getError()));
        assertEquals(empty.getString(R.string.enter_password), String.valueOf(password.getError()));
        // Letting 500 ms pass with no alert showing shows that no request went out.
        AppHost.idleFor(500);
        assertNull(Phone.alert());                          // nothing was sent, so nothing answers

        LoginActivity wrong = typeAndLogin("tiger0004", "not-the-password");
        // A wrong password brings the server's message back in an alert, starts no activity and
        // stores no user data.
        assertEquals("The username or password is incorrect.", Phone.awaitAlert(""));
        assertNull(shadowOf(wrong).peekNextStartedActivity());
        assertEquals("", AppUtils.getUserData(wrong));

        AppHost.setOnline(false);
        LoginActivity offline = typeAndLogin("tiger0004", "tiger789");
        // Offline, a message asks the user to check the connection, and the fields carry no error.
        assertEquals(offline.getString(R.string.check_internet_connection), Phone.message());
        assertNull(((EditText) offline.findViewById(R.id.etUserName)).getError());
    }

    @Test
    public void registerLinkOpensRegistrationUntilATokenIsStoredAndBackAsks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View register = login.findViewById(R.id.btnRegister);
        assertEquals(View.VISIBLE, register.getVisibility());
        register.performClick();
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Opening registration also finishes the login screen.
        assertTrue(login.isFinishing());

        // Once a registration status is stored, a new login screen hides the register button.
        AppUtils.setRegistrationStatus(login, "registered");        // what a registration on this phone stores
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.btnRegister).getVisibility());

        again.onBackPressed();
        // Back asks for confirmation before exiting: the negative button keeps the activity open,
        // while the answer given by the one-argument form finishes it.
        assertTrue(Phone.answer(again.getString(R.string.are_your_you_to_exit), DialogInterface.BUTTON_NEGATIVE));
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(Phone.answer(again.getString(R.string.are_your_you_to_exit)));
        assertTrue(again.isFinishing());
    }
}
