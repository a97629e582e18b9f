package com.valletia.covid;

import android.app.Activity;
import android.content.Intent;

import com.valletia.covid.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README: mvn -B test -Dtest=AppStart): starts the stand-in server, launches SplashActivity under
 * Robolectric, follows each screen the app opens and writes a screenshot of each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.server();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 1; screen != null && step <= 5; step++) {
            System.out.println("screen " + step + ": " + screen.getClass().getSimpleName() + " -> "
                    + AppHost.screenshot(screen, step + "-" + screen.getClass().getSimpleName()));
            Activity current = screen;
            AppHost.idleUntil(() -> current.isFinishing());
            AppHost.idleFor(2000);
            Intent next = AppHost.nextStarted(current);
            screen = next == null ? null : AppHost.launch(next).get();
        }
    }
}
