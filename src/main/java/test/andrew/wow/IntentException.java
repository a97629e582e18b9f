package test.andrew.wow;

import android.content.Intent;

import androidx.annotation.RecentlyNonNull;

/**
 * Exception which carries an intent; getIntent returns a copy of it.
 */
public class IntentException extends Exception {
    public final Intent intent;

    public IntentException(@RecentlyNonNull String message, @RecentlyNonNull Intent intent) {
        super(message);
        this.intent = intent;
    }

    @RecentlyNonNull
    public Intent getIntent() {
        // Changes to the returned copy never reach the stored intent.
        return new Intent(intent);
    }
}
