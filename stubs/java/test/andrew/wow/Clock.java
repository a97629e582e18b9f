/*
 * Stand-in for datatransport's com.google.android.datatransport.runtime.time.Clock (there the
 * member is getTime()): a source of milliseconds.
 */
package test.andrew.wow;

public interface Clock {
    long elapsedMillis();
}
