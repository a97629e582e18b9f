package com.valletia.covid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicInteger;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.valletia.covid.constants.Globals;

import stubs.server.StubServer;

/** The host's part for tests and the start: the stand-in server, the main looper, starting what the app starts. */
public final class AppHost {

    private static StubServer server;

    private AppHost() {
    }

    /** Starts the stand-in server on the port Globals points at, once per class loader. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer(port());
            try {
                server.start();
            } catch (BindException alreadyRunning) {
                // another sandbox of this JVM serves the port already
            }
        }
        return server;
    }

    /** The port of Globals.SERVER_URL, the one setting that points the app at the server. */
    public static int port() {
        return URI.create(Globals.SERVER_URL).getPort();
    }

    /** Logs in at the stand-in server as the app does and returns the reply the app stores. */
    public static String login(String username, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        body.addProperty("platform", "android");
        body.addProperty("app_version", "1.0");
        JsonObject reply = post("login", body);
        if (!reply.get("success").getAsBoolean()) {
            throw new IOException("login refused: " + reply);
        }
        return reply.toString();
    }

    /** Posts a body to api/ROUTE of the stand-in server as the app does and returns the reply. */
    public static JsonObject post(String route, JsonObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + "api/" + route)
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = context()
                .getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** Runs the main looper (and so the server's replies) until the condition holds or 10 s pass. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity the app asked the system to start from this one, or null. */
    public static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Writes what the activity shows to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        idleFor(500);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Registers the phone's picture store, which Robolectric lacks and the forms save each photo to. */
    public static void installPictureStore() {
        Robolectric.buildContentProvider(PictureStore.class).create(MediaStore.AUTHORITY);
    }

    /** The phone's picture store as far as the app uses it: insertImage (insert, write, update) and the _data path. */
    public static final class PictureStore extends ContentProvider {
        private static final AtomicInteger SERIAL = new AtomicInteger();

        @Override public boolean onCreate() {
            return true;
        }

        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), "media_" + uri.getLastPathSegment() + ".jpg");
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, SERIAL.incrementAndGet());
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file(uri).getAbsolutePath()});
            return cursor;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return file(uri).delete() ? 1 : 0;
        }

        @Override public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
