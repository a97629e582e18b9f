/*
 * Turns a GoogleApiClient connection failure into a completed pending status: when the connection
 * fails, the stored StatusPendingResult receives an INTERNAL_ERROR status.
 */
package test.andrew.wow;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusPendingResult;

public final class ConnectionFailureHandler implements GoogleApiClient.OnConnectionFailedListener {
    public final StatusPendingResult resultCallback;

    public ConnectionFailureHandler(GoogleApiClient client, StatusPendingResult callback) {
        resultCallback = callback;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // The ConnectionResult details are dropped, so whoever waits on the result sees only the
        // status code.
        resultCallback.setResult(new Status(CommonStatusCodes.INTERNAL_ERROR));
    }
}
