package test.andrew.wow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one JSON request with HttpURLConnection on a background thread and hands the reply text to
 * the callback on the main thread, with the request code the caller gave:
 * {@code callback.handleServerResponse(reply, requestCode)}.
 * <p>
 * POST writes the JSON body (Content-Type application/json); GET sends no body. The reply is the
 * response body, also for an HTTP error status (the server puts its error JSON there). When the
 * server cannot be reached the reply is "" (callers treat an empty reply as a failure).
 * <p>
 * Constructor arguments after the body: {@code progressMessage} / {@code showProgress}: a loader
 * with that text while the request runs (only when showProgress is true and the context is a
 * screen); {@code cancelable}: whether back hides that loader (the request still completes);
 * {@code useCredentials} + user / password: HTTP Basic authentication.
 */
public class AsyncHttpRequest {

    /** The HTTP verb. */
    public enum HttpMethod {
        GET,
        POST
    }

    /** Receives the reply of a request on the main thread. */
    public interface RequestCallback {
        void handleServerResponse(String response, int requestCode);
    }

    private static final String TAG = "AsyncHttpRequest";
    private static final int TIMEOUT_MS = 30000;
    // One at a time, in the order execute() was called, as AsyncTask.execute() runs (callers queue e.g. the unsent records).
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private final int requestCode;
    private final String url;
    private final HttpMethod method;
    private final JSONObject body;
    private final String progressMessage;
    private final boolean showProgress;
    private final boolean cancelable;
    private final boolean useCredentials;
    private final RequestCallback callback;
    private final String userName;
    private final String password;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private boolean started;

    public AsyncHttpRequest(Context context, int requestCode, String url, HttpMethod method, JSONObject body,
                            String progressMessage, boolean showProgress, RequestCallback callback) {
        this(context, requestCode, url, method, body, progressMessage, showProgress, false, false,
                callback, null, null);
    }

    public AsyncHttpRequest(Context context, int requestCode, String url, HttpMethod method, JSONObject body,
                            String progressMessage, boolean showProgress, RequestCallback callback,
                            boolean cancelable) {
        this(context, requestCode, url, method, body, progressMessage, showProgress, cancelable, false,
                callback, null, null);
    }

    public AsyncHttpRequest(Context context, int requestCode, String url, HttpMethod method, JSONObject body,
                            String progressMessage, boolean showProgress, boolean useCredentials,
                            RequestCallback callback, String userName, String password) {
        this(context, requestCode, url, method, body, progressMessage, showProgress, false, useCredentials,
                callback, userName, password);
    }

    private AsyncHttpRequest(Context context, int requestCode, String url, HttpMethod method, JSONObject body,
                             String progressMessage, boolean showProgress, boolean cancelable,
                             boolean useCredentials, RequestCallback callback, String userName,
                             String password) {
        this.context = context;
        this.requestCode = requestCode;
        this.url = url;
        this.method = method == null ? HttpMethod.POST : method;
        this.body = body == null ? new JSONObject() : body;
        this.progressMessage = progressMessage == null ? "" : progressMessage;
        this.showProgress = showProgress;
        this.cancelable = cancelable;
        this.useCredentials = useCredentials;
        this.callback = callback;
        this.userName = userName;
        this.password = password;
    }

    /** Starts the request; a request runs once, later calls are ignored. */
    public synchronized void execute(Void... unused) {
        if (started) {
            return;
        }
        started = true;
        showLoader();
        EXECUTOR.execute(() -> {
            final String reply = send();
            mainHandler.post(() -> deliver(reply));
        });
    }

    private String send() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json");
            if (useCredentials && userName != null) {
                String pair = userName + ":" + (password == null ? "" : password);
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
            if (method == HttpMethod.POST) {
                byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(payload.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return in == null ? "" : readAll(in);
        } catch (IOException e) {
            Log.e(TAG, "request " + requestCode + " failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private void showLoader() {
        if (!showProgress || !isScreenAlive()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(progressMessage);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    private void deliver(String reply) {
        if (progressDialog != null && progressDialog.isShowing() && isScreenAlive()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // A screen that is gone can no longer take the reply.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        // Nor a screen the user has already left (e.g. back pressed before the reply came).
        if (callback instanceof androidx.fragment.app.Fragment && !((androidx.fragment.app.Fragment) callback).isAdded()) {
            return;
        }
        if (callback != null) {
            callback.handleServerResponse(reply, requestCode);
        }
    }

    private boolean isScreenAlive() {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
