/*
 * Exercises the Play services API helper classes under Robolectric, each called the way a client
 * library would call it, with the outcome checked. Results that go through a PendingResult are
 * collected by delivered, which registers a callback and then drains the main looper, because
 * delivery is posted there rather than run inline. The Call subclass gives ApiPendingResult a
 * concrete Status result, so both a run with a client and a failure can be observed. The other
 * tests build their subject directly and check its fields, intents or thrown exception. The tests
 * share no state beyond the main looper.
 */
package com.valletia.covid.internals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.common.api.internal.StatusPendingResult;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import test.andrew.wow.ApiPendingResult;
import test.andrew.wow.ConnectionFailureHandler;
import test.andrew.wow.FeatureRegistration;
import test.andrew.wow.IntentException;
import test.andrew.wow.PlayServicesChecker;
import test.andrew.wow.StatusExceptionConverter;

/** The Play services API plumbing copies, each through the call a GMS client makes of it. */
@RunWith(RobolectricTestRunner.class)
public class GmsApiTest {

    /** One API call: doExecute does the work and completes the result. */
    static class Call extends ApiPendingResult<Status, Api.AnyClient> {
        /**
         * Records the client that doExecute was given, so the test can check that
         * executeWithClient passes it through unchanged.
         */
        Api.AnyClient ranWith;
        /**
         * Set only by onResultReceived, so it stays null until a result reaches that hook.
         */
        Status received;

        Call() {
            // The CallbackHandler is bound to the main looper, so result callbacks run only when
            // that looper is idled, as delivered does.
            super(new BasePendingResult.CallbackHandler<Status>(Looper.getMainLooper()));
        }

        @Override
        public void doExecute(Api.AnyClient client) {
            ranWith = client;
            // Completes the result inside the execution itself, so the success status is already
            // set when executeWithClient returns; only the callback delivery waits on the looper.
            setResult(Status.RESULT_SUCCESS);
        }

        @Override
        protected Status createFailedResult(Status status) {
            // Returning the status unchanged makes the failed result carry exactly the code passed
            // to setFailedResult, which the TIMEOUT checks rely on.
            return status;
        }

        /**
         * Lets the test see that a failed result reaches this hook as well as the registered
         * callback.
         */
        @Override
        public void onResultReceived(Status result) {
            received = result;
        }
    }

    /**
     * Registers a callback, idles the main looper so the posted delivery runs, then returns what
     * was captured; if no result was ever set it returns null.
     */
    private static Status delivered(PendingResult<Status> pending) {
        // A one-element array, because the lambda can only capture an effectively final local yet
        // must hand the status back.
        Status[] got = new Status[1];
        pending.setResultCallback(status -> got[0] = status);
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    @Test
    public void apiPendingResultRunsTheCallAndFailsWithANonSuccessStatusOnly() throws Exception {
        Call call = new Call();
        Api.AnyClient client = new Api.AnyClient() {};
        call.executeWithClient(client);
        assertSame(client, call.ranWith);
        assertTrue(delivered(call).isSuccess());

        Call failed = new Call();
        // No client is run on this path; TIMEOUT is a non-success code, so it is accepted and
        // reaches both the callback and onResultReceived.
        failed.setFailedResult(new Status(CommonStatusCodes.TIMEOUT));
        assertEquals(CommonStatusCodes.TIMEOUT, delivered(failed).getStatusCode());
        assertEquals(CommonStatusCodes.TIMEOUT, failed.received.getStatusCode());
        try {
            // A success status offered as a failure must throw IllegalArgumentException; the empty
            // catch is the passing case.
            new Call().setFailedResult(Status.RESULT_SUCCESS);
            fail("a success status is no failure");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void connectionFailureHandlerCompletesThePendingResultWithStatus8() {
        StatusPendingResult pending = new StatusPendingResult(Looper.getMainLooper());
        // The NETWORK_ERROR code is not passed on: the pending result is completed with
        // INTERNAL_ERROR (status 8) instead, even with a null first argument.
        new ConnectionFailureHandler(null, pending).onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
        assertEquals(CommonStatusCodes.INTERNAL_ERROR, delivered(pending).getStatusCode());
    }

    @Test
    public void featureRegistrationReleasesTheSharedListenerHolder() {
        ListenerHolder<Runnable> holder = ListenerHolders.createListenerHolder(() -> { }, Looper.getMainLooper(), "l");
        Feature[] features = {new Feature("location", 1L)};
        FeatureRegistration<Api.AnyClient, Runnable> registration =
                new FeatureRegistration<Api.AnyClient, Runnable>(holder, features, true) {
                    @Override
                    public void execute(Api.AnyClient client, TaskCompletionSource<Void> done) {
                        done.setResult(null);
                    }
                };
        assertEquals(holder.getListenerKey(), registration.getListenerKey());
        // assertSame shows that the features array is kept by reference, not copied.
        assertSame(features, registration.getFeatures());
        assertTrue(registration.isOptional());
        // Releasing through the registration clears the listener in the shared holder itself,
        // which is what hasListener then reports.
        registration.releaseListener();
        assertFalse(holder.hasListener());
    }

    @Test
    public void statusExceptionConverterGivesAResolvableExceptionOnlyForAStatusWithAResolution() {
        Context context = RuntimeEnvironment.getApplication();
        // A status with no PendingIntent yields a plain ApiException that carries the same status
        // code.
        Exception plain = new StatusExceptionConverter().getException(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        assertTrue(plain instanceof ApiException && !(plain instanceof ResolvableApiException));
        assertEquals(CommonStatusCodes.API_NOT_CONNECTED, ((ApiException) plain).getStatusCode());
        // Any PendingIntent serves as the resolution; the converter must hand back that very
        // instance.
        PendingIntent fix = PendingIntent.getActivity(context, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
        Exception resolvable = new StatusExceptionConverter().getException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "sign in", fix));
        assertSame(fix, ((ResolvableApiException) resolvable).getResolution());
    }

    @Test
    public void intentExceptionHandsOutACopyOfItsIntent() {
        IntentException e = new IntentException("update", new Intent("a"));
        // Changing the returned intent must leave the stored one alone: a second getIntent still
        // reports action "a".
        e.getIntent().setAction("b");
        assertEquals("a", e.getIntent().getAction());
    }

    @Test
    public void playServicesCheckerReportsMissingServicesWithTheirFixItIntents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlayServicesChecker checker = PlayServicesChecker.getInstance();
        // no Play Store on this device: Play services count as invalid, and no intent fixes that
        int code = checker.isGooglePlayServicesAvailable(context);
        assertEquals(ConnectionResult.SERVICE_INVALID, code);
        // For SERVICE_INVALID there is no error intent at all.
        assertNull(checker.getErrorIntent(context, code, null));

        // SERVICE_MISSING gives an intent aimed at the store package, with a data URI whose id
        // names the Play services package and whose pcampaignid is "gcore_" + clientVersion +
        // "-d-" + the app package + "-" + its versionCode.
        Intent store = checker.getErrorIntent(context, ConnectionResult.SERVICE_MISSING, PlayServicesChecker.DIALOG_TAG);
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("com.google.android.gms", store.getData().getQueryParameter("id"));
        assertEquals("gcore_" + PlayServicesChecker.clientVersion + "-d-" + context.getPackageName() + "-"
                + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode,
                store.getData().getQueryParameter("pcampaignid"));
        // A pending intent is also produced for the same error, here with request code 1.
        assertNotNull(checker.getErrorPendingIntent(context, ConnectionResult.SERVICE_MISSING, 1));
        // SERVICE_DISABLED instead points at the Play services package through a package: data
        // URI.
        Intent settings = checker.getErrorIntent(context, ConnectionResult.SERVICE_DISABLED, null);
        assertEquals("package:com.google.android.gms", settings.getDataString());
        // SERVICE_INVALID still counts as user-resolvable, even though no intent fixes it here.
        assertTrue(checker.isUserResolvableError(code));
        try {
            // The thrown exception carries the same error code that the availability check
            // returned.
            checker.verifyGooglePlayServicesIsAvailable(context, PlayServicesChecker.clientVersion);
            fail("no Play services here");
        } catch (GooglePlayServicesNotAvailableException expected) {
            assertEquals(code, expected.errorCode);
        }
    }
}
