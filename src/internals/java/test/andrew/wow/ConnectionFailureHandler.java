package test.andrew.wow;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public final class ConnectionFailureHandler implements ApiClient.ConnectionFailedListener {
    public final StatusResultHolder resultCallback;

    public ConnectionFailureHandler(ApiConnectionManager client, StatusResultHolder callback) {
        // Only the callback is kept.
        resultCallback = callback;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // Every failure is reported with the same status code, whatever the ConnectionResult
        // holds.
        resultCallback.setFailedResult(new Status(8));
    }
}
