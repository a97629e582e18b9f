package test.andrew.wow;

import android.os.SystemClock;

/**
 * A simple local clock based on {@link SystemClock#elapsedRealtime}.
 */
public class ElapsedRealtimeClock implements Clock {

  @Override
  public long elapsedMillis() {
    // Counts from boot, including deep sleep, and is not affected by wall-clock changes.
    return SystemClock.elapsedRealtime();
  }
}
