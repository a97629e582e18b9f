/*
 * Checks where the app goes after the splash screen. With no stored user, the splash starts the
 * login screen and finishes itself. With a stored user and no network, it starts MainActivity, and
 * the fragment in that activity's container depends on the account. The helper signs a user in,
 * drives the splash, launches the intent it started and returns the class of the shown fragment,
 * so one test can compare two accounts.
 */
package com.valletia.covid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.activities.MainActivity;
import com.valletia.covid.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import test.andrew.wow.DashboardFragment;
import test.andrew.wow.ServicesDashboardFragment;

/** The start: the splash routes by the stored user, and MainActivity shows the dashboard of that user's role. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoStoredUserTheSplashOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash routes only after this idle; checked earlier, nextStarted would find no
        // started intent.
        AppHost.idleFor(2000);
        Intent next = AppHost.nextStarted(splash);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineWithStoredUserTheSplashOpensTheDashboardOfTheRole() throws Exception {
        // The two seeded accounts lead to different dashboards: tiger0001 to DashboardFragment,
        // resolver01 to ServicesDashboardFragment.
        assertEquals(DashboardFragment.class, dashboardAfterSplash("tiger0001"));
        assertEquals(ServicesDashboardFragment.class, dashboardAfterSplash("resolver01"));
    }

    private Class<?> dashboardAfterSplash(String username) throws Exception {
        Phone.signIn(username, false);
        // Going offline before the splash starts makes the test cover the route taken from the
        // stored user without the network.
        AppHost.setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idleFor(2000);
        Intent next = AppHost.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is launched as a real activity so that its fragment manager can be
        // inspected for the container's fragment.
        MainActivity main = (MainActivity) AppHost.launch(next).get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return shown.getClass();
    }
}
