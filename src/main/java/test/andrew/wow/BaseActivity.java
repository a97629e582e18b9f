package test.andrew.wow;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.valletia.covid.R;
import com.valletia.covid.constants.Globals;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every screen. onCreate sets the layout and then runs, in this order: setupToolbar,
 * initViews, initState, setListeners and onPostCreateHook. It also sends the JSON requests of the
 * screens, keeps the device location up to date and offers the shared dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "BaseActivity";

    /** Set by the fragments once they have used a first location fix. */
    public static boolean locationReceived = false;

    /** The signed-in user's mobile access token, read from the stored login reply. */
    public String accessToken = "";
    /** The latest fix of the GPS or network provider, while the screen is in front. */
    public Location currentLocation;
    /** The device id sent with forms (ANDROID_ID, as the IMEI cannot be read on new systems). */
    public String imeino = "";

    private LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Older platforms call this; the last fix stays valid.
        }

        @Override
        public void onProviderEnabled(String provider) {
            startLocationUpdates();
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "location provider off: " + provider);
        }
    };

    /**
     * Replies of the requests sent with sendRequest, for screens that implement it.
     */
    public interface ServerListener {
        void onServerMessage(String message, int code);

        void onServerError(String connectionId, int errorCode);

        void onItemSelected(String title, SpinnerItem item);
    }

    public abstract int getLayoutId();

    public abstract void initState();

    public abstract void setListeners();

    public int getContentResId() {
        return 0;
    }

    public int getMenuResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        accessToken = readAccessToken();
        setupToolbar();
        initViews();
        initState();
        setListeners();
        onPostCreateHook();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMenuResId() != 0) {
            getMenuInflater().inflate(getMenuResId(), menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** Screens with a toolbar find and set it up here; it runs right after setContentView. */
    public void setupToolbar() {
    }

    /** Screens look up their views here; it runs before initState. */
    public void initViews() {
    }

    /** Runs last in onCreate, after the listeners are set. */
    public void onPostCreateHook() {
    }

    /** Screen-specific layout work called from initState. */
    public void setupLayout() {
    }

    /** Screen-specific data loading called from initState. */
    public void setupData() {
    }

    /** Called when a data sync starts. */
    public void onSyncStart() {
    }

    @Override
    public void onClick(View v) {
        // Screens that set click listeners override this.
    }

    /** Now, in Globals.DATE_TIME_FORMAT. */
    public String getCurrentTimestamp() {
        return new SimpleDateFormat(Globals.DATE_TIME_FORMAT, Locale.ENGLISH).format(new Date());
    }

    private String readAccessToken() {
        try {
            String userInfo = AppUtils.getUserData(this);
            if (userInfo != null && userInfo.length() > 0) {
                UserMainObject user = new Gson().fromJson(userInfo, UserMainObject.class);
                if (user != null && user.getData() != null && user.getData().getMobileAccessToken() != null) {
                    return user.getData().getMobileAccessToken();
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "stored user info is not readable", e);
        }
        return "";
    }

    public void initImei() {
        imeino = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (imeino == null) imeino = "";
    }

    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 10000L, 10f, locationListener);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime())) {
                    currentLocation = last;
                }
            }
        }
    }

    /**
     * Registers a receiver of the app's own broadcasts. Android 13 and later require the
     * not-exported flag for such receivers.
     */
    public Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            return registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return registerReceiver(receiver, filter);
    }

    // ---- requests: every one is a POST of a JSON body; the reply arrives on the UI thread ----

    /** The reply comes to onServerResponse(body, requestCode). */
    public void postJson(String url, int requestCode, JSONObject jsonObject) {
        new AsyncHttpRequest(this, requestCode, url, AsyncHttpRequest.HttpMethod.POST, jsonObject, "", false,
                new AsyncHttpRequest.RequestCallback() {
                    @Override
                    public void handleServerResponse(String response, int code) {
                        onServerResponse(response, code);
                    }
                }).execute();
    }

    /**
     * The reply comes to onServerMessage when this screen is a ServerListener, else to
     * onResponse(body, requestCode).
     */
    public void sendRequest(String url, int requestCode, JSONObject jsonObject) {
        new AsyncHttpRequest(this, requestCode, url, AsyncHttpRequest.HttpMethod.POST, jsonObject, "", false,
                new AsyncHttpRequest.RequestCallback() {
                    @Override
                    public void handleServerResponse(String response, int code) {
                        if (BaseActivity.this instanceof ServerListener) {
                            ((ServerListener) BaseActivity.this).onServerMessage(response, code);
                        } else {
                            onResponse(response, code);
                        }
                    }
                }).execute();
    }

    /** Resends a stored record; the reply comes to onResponse(body, recordId). */
    public void resendRequest(String url, int recordId, JSONObject jsonObject) {
        new AsyncHttpRequest(this, recordId, url, AsyncHttpRequest.HttpMethod.POST, jsonObject, "", false,
                new AsyncHttpRequest.RequestCallback() {
                    @Override
                    public void handleServerResponse(String response, int code) {
                        onResponse(response, code);
                    }
                }).execute();
    }

    /** Reply of postJson; screens that post override it. */
    public void onServerResponse(String response, int requestCode) {
        Log.i(TAG, "reply " + requestCode + " not handled by " + getClass().getSimpleName());
    }

    /** Reply of sendRequest and resendRequest; screens that send override it. */
    public void onResponse(String response, int requestCode) {
        Log.i(TAG, "reply " + requestCode + " not handled by " + getClass().getSimpleName());
    }

    // ---- dialogs ----

    /** Yes finishes the screen, No keeps it. */
    public void showExitDialog(String message) {
        ConfirmDialog dialog = new ConfirmDialog(getString(R.string.app_name), message,
                getString(R.string.yes), getString(R.string.no), 1, new AlertListener() {
            @Override
            public void onDialogOk(int requestCode) {
                finish();
            }

            @Override
            public void onDialogCancel(int requestCode) {
                Log.i(TAG, "exit declined");
            }
        }, true);
        dialog.show(getSupportFragmentManager(), "Alert");
    }

    /**
     * A one-pick list; the title is also the key the pick is reported with, so
     * listener.onItemSelected(title, item) tells the lists apart.
     */
    public void showSelectionDialog(String title, ArrayList<SpinnerItem> items, final EditText editText,
                                    int selectedIndex, final ServerListener listener) {
        SelectionDialogFragment dialog = new SelectionDialogFragment(this, title, title,
                getString(R.string.ok), getString(R.string.cancel), true, items,
                new SelectionDialogFragment.SelectionListener() {
                    @Override
                    public void onItemsSelected(String key, ArrayList<SpinnerItem> selected) {
                        for (SpinnerItem item : selected) {
                            onItemSelected(key, item);
                        }
                    }

                    @Override
                    public void onItemSelected(String key, SpinnerItem item) {
                        if (editText != null) editText.setError(null);
                        listener.onItemSelected(key, item);
                    }
                }, "left");
        dialog.setInitialPosition(selectedIndex);
        dialog.show(getSupportFragmentManager(), title);
    }

    // ---- toolbar, fragments, screen ----

    public void setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Puts the fragment into R.id.container. replace swaps out the current fragment instead of
     * adding on top of it, clearOldFragments empties the back stack first, addToStack lets back
     * return to the previous fragment (the callers pass (true, false, true) to open a screen).
     */
    public void replaceFragment(Fragment fragment, boolean replace, boolean clearOldFragments,
                                boolean addToStack, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        if (clearOldFragments) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (replace || clearOldFragments) {
            transaction.replace(R.id.container, fragment, tag);
        } else {
            transaction.add(R.id.container, fragment, tag);
        }
        if (addToStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
