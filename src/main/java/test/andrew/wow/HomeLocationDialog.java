/*
 * Shows a custom dialog in which the user ticks a box to say they are at home and then submits
 * their location. Ticking asks for confirmation with code 10. On submit, onClick requires the
 * tick, a non-zero fix and automatic date and time zone settings. It then either posts the JSON
 * from buildIAmHomeJson with request code -8 or, when offline, stores it as an unsent record.
 * requestLocation seeds location and subscribes locationListener, and onDetach unsubscribes it.
 * Alert results come back through onDialogCancel: code 1 marks the stored user as home and
 * dismisses, and code 2 opens location settings.
 */
package test.andrew.wow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.valletia.covid.R;
import com.valletia.covid.constants.Globals;

import java.util.Calendar;
import java.util.HashMap;

import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public final class HomeLocationDialog extends ServerDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AlertListener, AsyncHttpRequest.RequestCallback {
    /**
     * Maps view ids to views for findCachedView. It is created on the first lookup and emptied by
     * clearViews when the view is destroyed.
     */
    public HashMap viewCache = null;
    public AlertDialog.Builder dialogBuilder = null;
    /**
     * Set in bindViews. The offline branch of onClick uses it to queue unsent records.
     */
    public LocalDatabaseManager dbManager;
    public AlertListener listener;
    /**
     * Latest fix. requestLocation seeds it from the last known location, and every update replaces
     * it, null included. onClick and buildIAmHomeJson read it.
     */
    public Location location = null;
    public Button submitButton = null;
    public TextView titleView = null;
    public TextView messageView = null;
    public Button negativeButton = null;
    public CheckBox homeCheckBox = null;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public int requestCode;
    public boolean dismissed;
    public boolean cancelable;
    /**
     * Holds 1 while the box is ticked and 0 otherwise, and is sent as I_Am_Home. onCheckedChanged
     * sets it and onActionPerformed resets it.
     */
    public int homeStatus = 0;
    /**
     * One listener object for the fragment's whole life, so onDetach removes the same instance
     * that requestLocation registered.
     */
    public final LocationListener locationListener;

    @SuppressLint("ValidFragment")
    public HomeLocationDialog(String title, String message, String positiveText, String negativeText, int requestCode, AlertListener onDialogButtonClickListener, boolean cancelable) {
        super();
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.requestCode = requestCode;
        this.listener = onDialogButtonClickListener;
        this.cancelable = cancelable;
        this.locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The fix is stored before the null check, so a null update clears the previous
                // one.
                HomeLocationDialog.this.setLocation(location);
                if (HomeLocationDialog.this.getLocation() != null) {
                    Location latitudeSource = HomeLocationDialog.this.getLocation();
                    String latitude = String.valueOf(latitudeSource != null ? Double.valueOf(latitudeSource.getLatitude()) : null);
                    Location longitudeSource = HomeLocationDialog.this.getLocation();
                    String longitude = String.valueOf(longitudeSource != null ? Double.valueOf(longitudeSource.getLongitude()) : null);
                    // The two values are joined with no separator, so 51.5 and -0.1 are logged as
                    // 51.5-0.1.
                    Log.wtf("I_am_home_loct", latitude + "" + longitude);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
    }

    /**
     * Used by the system alone, when it recreates the shown dialog (rotation, process restart).
     * What the dialog was given is gone then, so BaseDialogFragment closes it.
     */
    public HomeLocationDialog() {
        this(null, null, null, null, 0, null, false);
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String s) {
        this.title = s;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(String s) {
        this.message = s;
    }

    public final String getPositiveText() {
        return this.positiveText;
    }

    public final void setPositiveText(String s) {
        this.positiveText = s;
    }

    public final String getNegativeText() {
        return this.negativeText;
    }

    public final void setNegativeText(String s) {
        this.negativeText = s;
    }

    public final int getRequestCode() {
        return this.requestCode;
    }

    public final void setRequestCode(int n) {
        this.requestCode = n;
    }

    public final AlertListener getListener() {
        return this.listener;
    }

    public final void setListener(AlertListener alertListener) {
        this.listener = alertListener;
    }

    public final boolean isDismissed() {
        return this.dismissed;
    }

    public final void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public final boolean isDialogCancelable() {
        return this.cancelable;
    }

    public final void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Seeds location from the last known fix and then subscribes to updates. With neither fine nor
     * coarse permission granted (0), it returns before reading or subscribing.
     */
    @SuppressLint(value={"MissingPermission"})
    public final void requestLocation() {
        Criteria criteria = new Criteria();
        Activity activity = this.getActivity();
        LocationManager locationManager = activity == null ? null : (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Empty Criteria with enabledOnly false, so the pick may be a disabled provider.
        // getLastKnownLocation then gives that provider's old fix or null.
        String bestProvider = locationManager == null ? null : locationManager.getBestProvider(criteria, false);
        Boolean gpsEnabledValue = locationManager == null ? null : Boolean.valueOf(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        boolean gpsEnabled = gpsEnabledValue;
        Boolean networkEnabledValue = locationManager == null ? null : Boolean.valueOf(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        boolean networkEnabled = networkEnabledValue;
        FragmentActivity hostActivity = this.getActivity();
        // Fine location is checked first. Coarse is checked only when fine is denied, and either
        // grant is enough to continue.
        if (ContextCompat.checkSelfPermission(hostActivity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            FragmentActivity hostActivity2 = this.getActivity();
            if (ContextCompat.checkSelfPermission(hostActivity2, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) return;
        }
        this.location = locationManager.getLastKnownLocation(bestProvider);
        // Prefer GPS updates, fall back to the network provider.
        if (gpsEnabled) {
            // A minimum interval of 100 ms and a minimum distance of 0 m, so updates arrive as
            // often as the provider reports them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100L, 0.0f, this.locationListener);
            return;
        }
        // With neither provider enabled no updates are requested.
        if (!networkEnabled) return;
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100L, 0.0f, this.locationListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity builderActivity = this.getActivity();
        this.dialogBuilder = new AlertDialog.Builder(builderActivity);
        Activity activity = this.getActivity();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated with no parent because the Dialog below takes it as its whole content view.
        View rootView = layoutInflater.inflate(R.layout.i_am_home_dialog_layout, null);
        // Binding also starts location updates, before the dialog exists.
        this.bindViews(rootView);
        FragmentActivity dialogActivity = this.getActivity();
        Dialog dialog = new Dialog(dialogActivity, R.style.AppCompatAlertDialogStylePrimary);
        // Must come before setContentView. The layout's own tvTitle view stands in for the window
        // title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        // A transparent window background, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private final void bindViews(View view) {
        this.requestLocation();
        LocalDatabaseManager localDatabaseManager = LocalDatabaseManager.getInstance(this.getActivity());
        this.dbManager = localDatabaseManager;
        this.titleView = view.findViewById(R.id.tvTitle);
        this.submitButton = view.findViewById(R.id.btnSubmit);
        this.homeCheckBox = view.findViewById(R.id.cbHome);
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setText(this.title);
        }
        // messageView is not looked up from the layout here, so the message is set only if
        // setMessageView supplied a view before this runs.
        if ((textView = this.messageView) != null) {
            textView.setText(this.message);
        }
        // Runs after the lookups it depends on. A view missing from the layout is skipped rather
        // than wired.
        this.setupListeners();
    }

    private final void setupListeners() {
        Button button = this.submitButton;
        if (button != null) {
            button.setOnClickListener(this);
        }
        CheckBox checkBox = this.homeCheckBox;
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    public void onActionPerformed(int n) {
        // Confirmation declined: clear the "I am home" choice.
        if (n == 10) {
            CheckBox checkBox = this.homeCheckBox;
            if (checkBox != null) {
                // Unticking fires onCheckedChanged with false, which already sets homeStatus to 0.
                // The next line sets it directly as well.
                checkBox.setChecked(false);
            }
            this.homeStatus = 0;
            return;
        }
    }

    @Override
    public void onDialogCancel(int n) {
        // Codes come from the alerts this class opens: 10 from the tick confirmation, 1 from the
        // success and saved alerts, 2 from the missing-location alert and 3 from the time setting
        // alert. Code 3 needs nothing here, and after the code 10 call the branches below do
        // nothing.
        if (n == 10) this.onActionPerformed(n);
        try {
            if (n != 1) {
                if (n == 2) {
                    // startActivity returns at once, so this requestLocation still sees the old
                    // provider state. Returning from settings runs onStart, which requests again.
                    this.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    this.requestLocation();
                }
            } else {
                // Marks the stored user as home and saves the profile again.
                FragmentActivity hostActivity = this.getActivity();
                String userJson = AppUtils.getUserData(hostActivity);
                UserMainObject userMainObject = new Gson().fromJson(userJson, UserMainObject.class);
                UserData userData = userMainObject.getData();
                userData.setIAmHome(1);
                new JSONObject();
                Gson gson = new Gson();
                // The Gson output is parsed into a JSONObject and printed again before storing. A
                // JSONException here is checked and leaves through sneakyThrow.
                AppUtils.storeUserInfo(new JSONObject(gson.toJson(userMainObject).toString()).toString(), this.getActivity());
                // The caller is told with the same code 1 before the dialog is dismissed.
                this.listener.onDialogOk(n);
                this.dismiss();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onClick(View view) {
        // All checks must pass in order: the box is ticked, the fix is non-zero, and automatic
        // date and automatic time zone both read 1. A failure shows the message or alert for the
        // check that failed.
        if (view.getId() == R.id.btnSubmit && this.validateHomeChecked()) {
            Location location = this.location;
            // Only a latitude and longitude other than 0 pass. A fix at 0 is treated
            // like no fix.
            if (location != null && location.getLatitude() != 0) {
                Location currentLocation = this.location;
                // Example: latitude 35.9 with longitude 0 fails here and falls through to the
                // location alert with code 2, as a null fix does.
                if (currentLocation.getLongitude() != 0) {
                    if (AppUtils.getAutoTimeSetting(this.getActivity()) == 1 && AppUtils.getAutoTimeZoneSetting(this.getActivity()) == 1) {
                        // The base URL and the path are kept Base64 encoded. Both are decoded as
                        // UTF-8 and joined to form the request URL.
                        byte[] baseUrlBytes = Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT);
                        String baseUrl = new String(baseUrlBytes, Charsets.UTF_8);
                        byte[] pathBytes = Base64.decode(Globals.PostIAmHome(), Base64.DEFAULT);
                        String url = baseUrl + new String(pathBytes, Charsets.UTF_8);
                        if (NetworkUtils.isNetworkAvailable(this.getActivity())) {
                            Button button = this.submitButton;
                            // Disabled before sending, so a second tap cannot post twice while the
                            // request runs.
                            button.setEnabled(false);
                            // Request code -8 routes the reply to handleServerResponse.
                            this.postJson(url, -8, this.buildIAmHomeJson());
                            return;
                        }
                        // Offline: keep the request for sending later.
                        int n = AppUtils.getNextRecordId(this.getActivity());
                        Button button = this.submitButton;
                        button.setEnabled(false);
                        LocalDatabaseManager localDatabaseManager = this.dbManager;
                        // insertUnsentRecord returning -1 means a failed insert: no alert is shown
                        // and the id counter is not advanced, so the same id is tried next time.
                        // Example: saving id 7 moves the counter to 8.
                        if (localDatabaseManager.insertUnsentRecord(n, url, this.buildIAmHomeJson()) > -1) {
                            // Code 1 makes the OK on this alert run the home-marking path in
                            // onDialogCancel, as the online success alert does.
                            DialogHelper.showAlertDialog(this.getActivity(), this.getString(R.string.app_name), this.getString(R.string.record_saved_successfully), this.getString(R.string.ok), this, 1);
                            AppUtils.setNextRecordId(n + 1, this.getActivity());
                            // Only a ToolbarActivity host has a count badge to refresh after a
                            // record is queued.
                            if (this.getActivity() instanceof ToolbarActivity) {
                                ((ToolbarActivity) this.getActivity()).updateCountBadge();
                            }
                        }
                        return;
                    }
                    // Code 3 is the alert asking for automatic date, time and time zone.
                    // onDialogCancel takes no action for it.
                    DialogHelper.showAlertDialog(this.getActivity(), this.getString(R.string.app_name), this.getString(R.string.date_time_time_zone), this.getString(R.string.ok), this, 3);
                    return;
                }
            }
            // Reached on a null fix or a zero coordinate. Code 2 sends the user to location
            // settings through onDialogCancel.
            DialogHelper.showAlertDialog(this.getActivity(), this.getString(R.string.app_name), this.getString(R.string.location), this.getString(R.string.ok), this, 2);
        }
    }

    /**
     * Returns true only when the box is ticked. Otherwise it shows the chek_my_location text and
     * returns false.
     */
    private final boolean validateHomeChecked() {
        CheckBox checkBox = this.homeCheckBox;
        Boolean checked = checkBox == null ? null : Boolean.valueOf(checkBox.isChecked());
        boolean showError = false;
        if (!checked.booleanValue()) {
            String text = this.getString(R.string.chek_my_location);
            this.showMessage(text);
            showError = true;
        }
        return !showError;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then neither window
        // set-up nor a location request happens.
        if (this.getDialog() == null) {
            return;
        }
        // Requested here as well as in bindViews, so coming back to the fragment, for example from
        // location settings, refreshes the fix.
        this.requestLocation();
        Dialog dialog = this.getDialog();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Back and outside touches are blocked, so the dialog closes only through the code 1 path
        // in onDialogCancel.
        this.getDialog().setCanceledOnTouchOutside(false);
        this.getDialog().setCancelable(false);
    }

    private final JSONObject buildIAmHomeJson() {
        // The calendar taken at call time supplies the timestamp, formatted with
        // Globals.TIMESTAMP_FORMAT.
        Calendar calendar = Calendar.getInstance();
        FragmentActivity hostActivity = this.getActivity();
        String userJson = AppUtils.getUserData(hostActivity);
        UserMainObject userMainObject = new Gson().fromJson(userJson, UserMainObject.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // The user id and access token come from the stored user JSON, which is read again on
            // each call.
            jsonObject.put("user_idFk", userMainObject.getData().getUserId());
            jsonObject.put("timestamp", AppUtils.formatTimestamp(calendar.getTimeInMillis(), Globals.TIMESTAMP_FORMAT));
            try {
                Activity activity = this.getActivity();
                PackageManager packageManager = activity.getPackageManager();
                activity = this.getActivity();
                jsonObject.put("app_version", packageManager.getPackageInfo(activity.getPackageName(), 0).versionName);
            }
            catch (PackageManager.NameNotFoundException nameNotFoundException) {
                // A NameNotFoundException only drops app_version, and the remaining keys are still
                // added.
                nameNotFoundException.printStackTrace();
            }
            Location location = this.location;
            // org.json removes a key when put is given null, so with no fix latitude and longitude
            // are left out of the payload.
            jsonObject.put("latitude", location == null ? null : Double.valueOf(location.getLatitude()));
            location = this.location;
            jsonObject.put("longitude", location == null ? null : Double.valueOf(location.getLongitude()));
            // Normally 1 on submit, since onClick requires the box to be ticked and ticking sets
            // 1.
            jsonObject.put("I_Am_Home", this.homeStatus);
            jsonObject.put("mobile_access_token", userMainObject.getData().getAccessToken());
            jsonObject.put("platform", this.getString(R.string.android));
        }
        catch (JSONException jsonException) {
            // A JSONException stops the remaining puts, and the partly filled object is still
            // returned and sent.
            jsonException.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void handleServerResponse(String response, int code) {
        // -8 is the request code that onClick passed to postJson. Other codes are ignored.
        if (code == -8) {
            MessageObject messageObject = new Gson().fromJson(response, MessageObject.class);
            if (messageObject.isSuccess()) {
                // Success uses code 1, so confirming this alert marks the stored user as home and
                // dismisses the dialog.
                DialogHelper.showAlertDialog(this.getActivity(), this.getString(R.string.app_name), messageObject.getMessage(), this.getString(R.string.ok), this, 1);
            } else {
                response = messageObject.getMessage();
                this.showMessage(response);
            }
            return;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // Ticking sets the status at once and asks for confirmation with code 10.
            // onDialogCancel and onActionPerformed treat code 10 as declined: they untick the box
            // and reset the status.
            this.homeStatus = 1;
            DialogHelper.showConfirmDialog(this.getActivity(), this.getString(R.string.home), this.getString(R.string.confirm_location), this.getString(R.string.ok), this.getString(R.string.cancel), this, 10);
            return;
        }
        this.homeStatus = 0;
        return;
    }

    public final CheckBox getHomeCheckBox() {
        return this.homeCheckBox;
    }

    public final TextView getMessageView() {
        return this.messageView;
    }

    public final Button getNegativeButton() {
        return this.negativeButton;
    }

    public final void setNegativeButton(Button button) {
        this.negativeButton = button;
    }

    public final Button getSubmitButton() {
        return this.submitButton;
    }

    public final void setDialogBuilder(AlertDialog.Builder builder) {
        this.dialogBuilder = builder;
    }

    public final void setHomeCheckBox(CheckBox checkBox) {
        this.homeCheckBox = checkBox;
    }

    public final void setMessageView(TextView textView) {
        this.messageView = textView;
    }

    public final void setSubmitButton(Button button) {
        this.submitButton = button;
    }

    public final TextView getTitleView() {
        return this.titleView;
    }

    public final void setTitleView(TextView textView) {
        this.titleView = textView;
    }

    public final LocalDatabaseManager getDbManager() {
        LocalDatabaseManager localDatabaseManager = this.dbManager;
        return localDatabaseManager;
    }

    public final void setDbManager(LocalDatabaseManager localDatabaseManager) {
        this.dbManager = localDatabaseManager;
    }

    public final AlertDialog.Builder getDialogBuilder() {
        return this.dialogBuilder;
    }

    public final Location getLocation() {
        return this.location;
    }

    public final void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public View findCachedView(int n) {
        if (this.viewCache == null) {
            // Created on first use, with view ids boxed as Integer keys.
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(n);
        // A miss, or an id cached with a null view, triggers a fresh findViewById. The result is
        // stored even when it is null.
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                // There is no view before onCreateView or after onDestroyView, so nothing is
                // looked up or cached.
                return null;
            }
            view = rootView.findViewById(n);
            this.viewCache.put(n, view);
        }
        return view;
    }

    @Override
    public void clearViews() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so they are dropped here.
        this.clearViews();
    }

    @Override
    public void onDetach() {
        // Stops the updates that requestLocation subscribed to.
        LocationManager locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this.locationListener);
        super.onDetach();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as unchecked at the call site, so the throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
