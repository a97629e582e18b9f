/*
 * Runs the login screen: initViews binds the inputs and links, initState and onResume decide
 * whether the resend-code and register links show, and onClick dispatches taps. A login tap checks
 * connectivity and non-empty fields, then posts a JSON body built from the inputs with request
 * code 202. The 202 case in onServerResponse stores the reply and posts an FCM token update with
 * request code -16. That update's success, or having no network, leads through resumeCountdown to
 * MainActivity. While the screen is resumed, CountdownReceiver updates the timer and resend views
 * from broadcast countdown values; the Retrofit callbacks only log.
 */
package com.valletia.covid.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valletia.covid.R;
import com.valletia.covid.constants.Globals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import test.andrew.wow.AlertListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import test.andrew.wow.BaseActivity;
import kotlin.text.Charsets;
import test.andrew.wow.DialogHelper;
import com.google.gson.Gson;
import test.andrew.wow.NetworkUtils;
import test.andrew.wow.ResendCodeDialog;
import test.andrew.wow.MessageObject;
import kotlin.Unit;
import test.andrew.wow.UserMainObject;
import test.andrew.wow.AppUtils;

/**
 * Login screen: validates credentials, sends the login request
 * and registers the FCM token after a successful login.
 */
public final class LoginActivity extends BaseActivity
    implements AlertListener, Callback<UserMainObject> {

    /**
     * View references bound in initViews. findViewById gives null for an id missing from the
     * layout, which is why every use below checks for null first.
     */
    public EditText usernameInput;
    public EditText passwordInput;
    public Button loginButton;
    public TextView resendCodeView;
    public TextView registerView;
    public TextView forgotPasswordView;
    public TextView timerView;

    /**
     * initState builds countdownFilter from this action; onResume registers the receiver with its
     * own literal action string instead.
     */
    public final String countdownAction = "countDown";

    public IntentFilter countdownFilter;
    public CountdownReceiver countdownReceiver;
    /**
     * Map from view id to view, created on the first findCachedViewById call and emptied by
     * clearViewCache.
     */
    public HashMap viewCache;

    @Override
    public void initViews() {
        usernameInput = findViewById(R.id.etUserName);
        passwordInput = findViewById(R.id.etPassword);
        loginButton = findViewById(R.id.btnLogin);
        resendCodeView = findViewById(R.id.btnResendCode);
        timerView = findViewById(R.id.tvTimer);
        registerView = findViewById(R.id.btnRegister);
        forgotPasswordView = findViewById(R.id.tvForgotPassword);
    }

    @Override
    public void initState() {
        // onResume registers this instance and onPause unregisters it, so both calls must see the
        // same object.
        countdownReceiver = new CountdownReceiver();
        countdownFilter = new IntentFilter(countdownAction);

        // A stored registration status hides the register link; without one the link is shown.
        if (AppUtils.getRegistrationStatus(this).length() > 0) {
            if (registerView != null) registerView.setVisibility(View.GONE);
        } else {
            if (registerView != null) registerView.setVisibility(View.VISIBLE);
        }

        // Runs here and again in every onResume, so the resend link reflects the stored timestamp
        // and app state each time the screen returns.
        updateResendVisibility();
    }

    /**
     * Reads the stored resend timestamp as epoch milliseconds. Both times are formatted and parsed
     * back through Globals.DATE_FORMAT, so the day count ignores any fields that format leaves
     * out. Throws NumberFormatException if the stored value is not a number.
     */
    private void updateResendVisibility() {
        if (AppUtils.getResendTimestamp(this).length() > 0) {
            Calendar nowTime = Calendar.getInstance();
            String storedTimeStr = AppUtils.getResendTimestamp(this);
            String formattedDateStored =
                AppUtils.formatDate(Long.parseLong(storedTimeStr), Globals.DATE_FORMAT);
            String formattedDateNow =
                AppUtils.formatDate(nowTime.getTimeInMillis(), Globals.DATE_FORMAT);
            Date storedDate =
                AppUtils.parseDate(formattedDateStored, Globals.DATE_FORMAT);
            Date nowDate =
                AppUtils.parseDate(formattedDateNow, Globals.DATE_FORMAT);
            // The link shows only when this is more than 30; a result of exactly 30 hides it, as
            // does any smaller value.
            long diffDays = AppUtils.daysBetween(storedDate, nowDate);
            if (diffDays > 30 && resendCodeView != null)
                resendCodeView.setVisibility(View.VISIBLE);
            else if (resendCodeView != null)
                resendCodeView.setVisibility(View.GONE);
        } else {
            // With no stored resend timestamp, a stored app state hides the link; without one the
            // link stays visible.
            if (AppUtils.getAppState(this).length() > 0 && resendCodeView != null)
                resendCodeView.setVisibility(View.GONE);
            else if (resendCodeView != null)
                resendCodeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_screen_layout;
    }

    @Override
    public void setListeners() {
        // The activity is the click listener for all four views, so onClick tells them apart by
        // view id.
        if (loginButton != null) loginButton.setOnClickListener(this);
        if (resendCodeView != null) resendCodeView.setOnClickListener(this);
        if (registerView != null) registerView.setOnClickListener(this);
        if (forgotPasswordView != null) forgotPasswordView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateResendVisibility();
        // Registered here and unregistered in onPause, so countdown broadcasts reach the receiver
        // only while this screen is in the foreground.
        this.registerAppReceiver(countdownReceiver,
            new IntentFilter("com.valletia.covid.service.countdown_br"));
        Log.i("login", "Registered broacast receiver");
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(countdownReceiver);
        Log.i("", "Unregistered broacast receiver");
    }

    @Override
    public void onClick(View view) {
        // Only the resend and forgot-password cases fill this text; the login and register cases
        // leave it empty and unused.
        String resendOrForgotText = "";
        switch (view.getId()) {
            case R.id.btnResendCode:
                resendOrForgotText = getResources().getString(R.string.resend_code);
                showAlert(resendOrForgotText);
                break;

            case R.id.btnLogin:
                // Connectivity is checked before validation, so an offline tap shows only the
                // connection alert and marks no field errors.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (validateInputs()) {
                        // The base URL and login path are stored encoded and decoded on each tap;
                        // the request URL is simply their concatenation.
                        String baseUrl = new String(Base64.decode(Globals.getBaseUrl(),
                                Base64.DEFAULT), Charsets.UTF_8);

                        String endpoint = new String(Base64.decode(Globals.getLoginParams(),
                                Base64.DEFAULT), Charsets.UTF_8);
                        sendLoginRequest(baseUrl, endpoint);
                    }
                } else {
                    // Request code -1 comes back to this activity's onDialogOk and onDialogCancel,
                    // which do nothing, so the alert only informs.
                    DialogHelper.showAlertDialog(this,
                        getString(R.string.app_name),
                        getString(R.string.check_internet_connection),
                        getString(R.string.ok),
                        this, -1);
                }
                break;

            case R.id.tvForgotPassword:
                resendOrForgotText = getResources().getString(R.string.forgot_password_1);
                showAlert(resendOrForgotText);
                break;

            case R.id.btnRegister:
                // finish removes the login screen, so Back from registration does not return to
                // it.
                startActivity(new Intent(this, RegistrationActivity.class));
                this.finish();
                break;
        }
    }

    /**
     * The full URL is url followed by params with no separator added. Request code 202 selects the
     * login branch in onServerResponse when the reply arrives.
     */
    public final void sendLoginRequest(String url, String params) {
        JSONObject loginJson = buildLoginJson();

        String fullUrl = url + params;
        postJson(fullUrl, 202, loginJson);
    }

    /**
     * Builds the login body from the current field text. A missing input view sends the literal
     * text "null", because String.valueOf turns a null object into that string. A failed version
     * lookup leaves app_version out, and a JSONException stops filling and returns whatever was
     * put so far.
     */
    private JSONObject buildLoginJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("username", String.valueOf(usernameInput != null ? usernameInput.getText() : null));
            json.put("password", String.valueOf(passwordInput != null ? passwordInput.getText() : null));
            json.put("platform", getString(R.string.android));
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                json.put("app_version", pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads the user id and access token back from the stored user info, so it must run after
     * AppUtils.storeUserInfo in the 202 branch.
     */
    private JSONObject buildFcmJson() {
        String userInfo = AppUtils.getUserData(this);
        Gson parser = new Gson();
        UserMainObject userMainObject = parser.fromJson(userInfo, UserMainObject.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Globals.GlobalKeys.userIdKey, userMainObject.getData().getUserId());
            jsonObject.put("mobile_access_token", userMainObject.getData().getMobileAccessToken());
            jsonObject.put("platform", getString(R.string.android));
            jsonObject.put("fcm_token", AppUtils.getFcmToken(this));
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                jsonObject.put("app_version", pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    private void showAlert(String message) {
        // Cancelling this dialog hides the resend link until updateResendVisibility or the
        // countdown receiver shows it again.
        ResendCodeDialog dialog = new ResendCodeDialog(message, "", "", "", 2, new AlertListener() {
            @Override
            public void onDialogOk(int requestCode) {
                // not used
            }

            @Override
            public void onDialogCancel(int requestCode) {
                if (resendCodeView != null) resendCodeView.setVisibility(View.GONE);
            }
        }, false);
        dialog.show(getSupportFragmentManager(), "Alert");
    }

    /**
     * Checks both fields rather than stopping at the first, so each empty field gets its own
     * error. Example: both empty sets two errors and returns false. A null view counts as filled,
     * because its text becomes "null".
     */
    private boolean validateInputs() {
        boolean hasError = false;

        if (TextUtils.isEmpty(String.valueOf(usernameInput != null ? usernameInput.getText() : null))) {
            hasError = true;
            if (usernameInput != null) {
                usernameInput.setError(getString(R.string.enter_user_name));
            }
        }

        if (TextUtils.isEmpty(String.valueOf(passwordInput != null ? passwordInput.getText() : null))) {
            hasError = true;
            if (passwordInput != null) {
                passwordInput.setError(getString(R.string.enter_password));
            }
        }

        return !hasError;
    }

    /**
     * Updates the stored last-login time, then opens MainActivity on every path that does not
     * throw. An empty stored time is replaced with now. A stored time earlier than now is
     * reformatted and stored again, and the countdown seconds are reset to 0. A null stored
     * string, or a stored time that parses to null, throws NullPointerException before navigation.
     */
    private void resumeCountdown() {
        int seconds = 0;
        Calendar nowCalendar = Calendar.getInstance();
        String savedDateStr = AppUtils.getLastLoginTime(this);
        if (savedDateStr == null) throw new NullPointerException();
        if (savedDateStr.length() == 0) {
            AppUtils.storeLoginTime(
                AppUtils.formatDate(nowCalendar.getTimeInMillis(), Globals.DATE_TIME_FORMAT),
                this);
        } else {
            String todayStr = AppUtils.formatDate(nowCalendar.getTimeInMillis(), Globals.DATE_TIME_FORMAT);
            Date currentDate = AppUtils.parseDate(todayStr, Globals.DATE_TIME_FORMAT);
            Date savedDate = AppUtils.parseDate(savedDateStr, Globals.DATE_TIME_FORMAT);
            if (savedDate == null) throw new NullPointerException();
            if (savedDate.before(currentDate)) {
                String formattedSaved = AppUtils.formatDate(savedDate, Globals.DATE_TIME_FORMAT, "");
                AppUtils.storeLoginTime(formattedSaved, this);
                seconds = 0;
                AppUtils.setCountdownSeconds(seconds, this);
            }
        }
        navigateToMain();
    }

    /**
     * finish keeps Back from MainActivity from returning to the login screen.
     */
    private void navigateToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Request code 0 goes to this activity's dialog callbacks, which ignore it just as they ignore
     * -1.
     */
    public final void showMessage(String message) {
        DialogHelper.showAlertDialog(this,
            getString(R.string.app_name),
            message,
            getString(R.string.ok),
            this,
            0);
    }

    @Override
    public void onDialogOk(int requestCode) {
        // no-op
    }

    @Override
    public void onDialogCancel(int requestCode) {
        // no-op
    }

    @Override
    public void onServerResponse(String message, int code) {
        // A null or empty reply is dropped without any dialog.
        if (message == null || message.length() <= 0) return;

        // Not a JSON response: show the raw text
        if (message.contains("<")) {
            DialogHelper.showAlertDialog(this,
                getString(R.string.app_name),
                message,
                getString(R.string.ok),
                this, -1);
            return;
        }

        switch (code) {
            case -16:
                // FCM registration result
                Log.e("FCM_Token_Reg_Res", message);
                // If success is false, the server's message is shown and the user stays on this
                // screen. If it is true, the flow continues through resumeCountdown to
                // MainActivity.
                MessageObject fcmResponse = new Gson().fromJson(message, MessageObject.class);
                if (fcmResponse.isSuccess()) {
                    resumeCountdown();
                } else {
                    DialogHelper.showAlertDialog(this,
                        getString(R.string.app_name),
                        fcmResponse.getMessage(),
                        getString(R.string.ok),
                        this, -1);
                }
                break;

            case 202:
                // Login response
                MessageObject loginResponse = new Gson().fromJson(message, MessageObject.class);
                // A failed login shows the server's message and stores nothing, so the user can
                // edit the fields and tap again.
                if (!loginResponse.isSuccess()) {
                    DialogHelper.showAlertDialog(this,
                        getString(R.string.app_name),
                        loginResponse.getMessage(),
                        getString(R.string.ok),
                        this, -1);
                    break;
                }
                // The raw reply text becomes the stored user info. Setting a non-empty app state
                // makes updateResendVisibility hide the resend link whenever no resend timestamp
                // is stored.
                AppUtils.storeUserInfo(message, this);
                AppUtils.setAppState(this, "complete");
                AppUtils.setPendingCode(this, "");

                // Being offline right after login still reaches MainActivity through
                // resumeCountdown, skipping the token update.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    String baseUrl = new String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT), Charsets.UTF_8);
                    String suffix = new String(Base64.decode(Globals.UpdateFCMToken(), Base64.DEFAULT), Charsets.UTF_8);
                    String fcmUrl = baseUrl + suffix;
                    postJson(fcmUrl, -16, buildFcmJson());
                } else {
                    resumeCountdown();
                }
                break;
        }
    }

    @Override
    public void onResponse(Call<UserMainObject> call, Response<UserMainObject> response) {
        String resultText;
        if (response.isSuccessful()) {
            resultText = new Gson().toJson(response.body());
            Log.e("Success", resultText);
        } else {
            resultText = new Gson().toJson(response.errorBody());
            Log.e("unSuccess", resultText);
        }
    }

    @Override
    public void onFailure(Call<UserMainObject> call, Throwable throwable) {
        // Joins the message, localized message, stack trace, cause and Unit's text into one log
        // entry.
        String message = throwable.getMessage();
        String localized = throwable.getLocalizedMessage();
        String stack = Arrays.toString(throwable.getStackTrace());
        String cause = String.valueOf(throwable.getCause());
        throwable.printStackTrace();
        String info = Unit.INSTANCE.toString();
        String logLine = message + " \n  " + localized + " \n  " + stack + "\n" + cause + "\n" + info;
        Log.e("from failure", logLine);
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Looks up each id once and caches the result keyed by the boxed int. A cached null is looked
     * up again on the next call, because get returns null for it just as for a missing key.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Accessors used by CountdownReceiver. A setter replaces the reference that visibility and
     * input code use, but it attaches no click listener.
     */
    public final EditText getUsernameInput() {
        return usernameInput;
    }

    public final void setUsernameInput(EditText text) {
        this.usernameInput = text;
    }

    public final EditText getPasswordInput() {
        return passwordInput;
    }

    public final void setPasswordInput(EditText text) {
        this.passwordInput = text;
    }

    public final Button getLoginButton() {
        return loginButton;
    }

    public final void setLoginButton(Button button) {
        this.loginButton = button;
    }

    public final TextView getResendCodeView() {
        return resendCodeView;
    }

    public final void setResendCodeView(TextView view) {
        this.resendCodeView = view;
    }

    public final TextView getForgotPasswordView() {
        return forgotPasswordView;
    }

    public final void setForgotPasswordView(TextView view) {
        this.forgotPasswordView = view;
    }

    public final TextView getTimerView() {
        return timerView;
    }

    public final void setTimerView(TextView view) {
        this.timerView = view;
    }

    public final TextView getRegisterView() {
        return registerView;
    }

    public final void setRegisterView(TextView view) {
        this.registerView = view;
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation through showExitDialog; super is not called, so the default back
        // handling does not run.
        String exitMessage = getString(R.string.are_your_you_to_exit);
        showExitDialog(exitMessage);
    }

    /**
     * Turns countdown broadcasts into timer text. It reads the "countdown" extra as milliseconds
     * and uses integer division for whole seconds. Example: 45999 gives 45, shown as the
     * time_remaining text followed by ":45". Intents without extras are ignored.
     */
    public final class CountdownReceiver extends BroadcastReceiver {
        public CountdownReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                long millisUntilFinished = intent.getLongExtra("countdown", 0L);
                long seconds = millisUntilFinished / 1000;
                Log.i("login_Activity", "Countdown seconds remaining: " + seconds);
                // Only exactly 1 second swaps the timer for the resend link. Values under 1000 ms
                // give 0, which takes the else branch and keeps the timer visible showing ":0".
                if (seconds == 1L) {
                    TextView resendView = getResendCodeView();
                    if (resendView != null) {
                        resendView.setVisibility(View.VISIBLE);
                    }
                    TextView timerViewInstance = getTimerView();
                    if (timerViewInstance != null) {
                        timerViewInstance.setVisibility(View.GONE);
                    }
                } else {
                    TextView timerViewInstance = getTimerView();
                    if (timerViewInstance != null) {
                        timerViewInstance.setVisibility(View.VISIBLE);
                    }
                    TextView timerViewInstance2 = getTimerView();
                    if (timerViewInstance2 != null) {
                        String timeRemaining = getString(R.string.time_remaining);
                        timerViewInstance2.setText(timeRemaining + ":" + seconds);
                    }
                }
            }
        }
    }
}
