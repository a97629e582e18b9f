package test.andrew.wow;

import android.os.SystemClock;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * A simple local clock based on {@link SystemClock#elapsedRealtime}.
 */
public class ElapsedRealtimeClock implements Clock {

  @Override
  public long getTime() {
    // Counts from boot, including deep sleep, and is not affected by wall-clock changes.
    return SystemClock.elapsedRealtime();
  }
}
