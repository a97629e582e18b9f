/*
 * Routes the app at start. With stored user info and a network connection it posts an FCM token
 * update with request code -16. Otherwise it opens MainActivity if a user is stored, or
 * LoginActivity if not, after 1.5 seconds. onServerResponse handles the token reply: success opens
 * MainActivity after the same delay, and error code 422 shows a dialog whose cancel clears the
 * stored session and returns to login. Any other failure just shows the message, and OK on any
 * dialog finishes the splash.
 */
package com.valletia.covid.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.valletia.covid.R;
import com.valletia.covid.constants.Globals;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import test.andrew.wow.AlertListener;
import test.andrew.wow.BaseActivity;
import kotlin.text.Charsets;
import test.andrew.wow.DialogHelper;
import com.google.gson.Gson;
import test.andrew.wow.NetworkUtils;
import test.andrew.wow.MessageObject;
import test.andrew.wow.UserMainObject;
import test.andrew.wow.AppUtils;

/**
 * Shows the splash screen and routes users based on stored session state.
 */
public final class SplashActivity extends BaseActivity implements AlertListener {
    /**
     * Map from view id to view, created on the first findCachedViewById call and emptied by
     * clearViewCache.
     */
    public HashMap viewCache;

    private void skipInit() {
    }

    private void routeNext() {
        Class targetClass;

        String userInfo = AppUtils.getUserData(this);

        if (userInfo.length() > 0) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                String baseUrl = new String(Base64.decode(Globals.getBaseUrl(),
                        Base64.DEFAULT), Charsets.UTF_8);
                String endpoint = new String(Base64.decode(Globals.UpdateFCMToken(),
                        Base64.DEFAULT), Charsets.UTF_8);
                String fcmUrl = baseUrl + endpoint;
                // Returns early, so on this path the next screen opens only from onServerResponse,
                // and only on success.
                postJson(fcmUrl, -16, buildFcmJson());
                return;
            }
            targetClass = MainActivity.class;
        } else {
            targetClass = LoginActivity.class;
        }

        launchAfterDelay(this, targetClass);
    }

    private void launchAfterDelay(final Context context, final Class<?> target) {
        // The no-argument Handler posts to the calling thread's looper. After 1500 ms the runnable
        // starts target and finishes the splash, so Back does not return to it.
        new Handler().postDelayed(
            new Runnable() {
                @Override
                public final void run() {
                    startActivity(new Intent(context, target));
                    finish();
                }
            }, 1500L);
    }

    @Override
    public void initViews() {
        // no-op
    }

    @Override
    public void initState() {
        AppUtils.initPreferences(this);
        setupLayout();
        setupData();
        routeNext();

        // The delayed launch runs only after initState returns, so the next screen already sees
        // this app state. For example, LoginActivity then hides the resend link when no resend
        // timestamp is stored.
        AppUtils.setAppState(this, "resnd");
        String syncValue = AppUtils.getSyncValue("logout_mobile");
        Log.e("sync_resolver", syncValue);
    }

    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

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

    @Override
    public void setListeners() {
        // no-op
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onDialogOk(int requestCode) {
        finish();
    }

    @Override
    public void onDialogCancel(int requestCode) {
        // 422: session rejected by the server, clear stored state and log in again
        if (requestCode == 422) {
            // Clears the user info, saved id list, sync flag and refresh time before opening
            // LoginActivity. With empty user info, the next splash start also routes to login.
            AppUtils.storeUserInfo("", this);
            ArrayList<Integer> emptySelection = new ArrayList<Integer>();
            AppUtils.saveIdList(emptySelection, this);
            AppUtils.setSynced(false, this);
            AppUtils.setLastRefreshTime(this, "");
            startActivity(new Intent(this, LoginActivity.class));
        }
        // finish runs for every request code, so cancelling a -1 alert closes the splash without
        // opening another screen.
        finish();
    }

    @Override
    public void onServerResponse(String message, int code) {
        String dialogMessage;
        int dialogCode;

        Log.e("FCM_Token_Reg_Res", message);

        if (message != null && message.length() > 0) {
            MessageObject serverResponse = new Gson().fromJson(message, MessageObject.class);

            if (serverResponse.isSuccess()) {
                launchAfterDelay(this, MainActivity.class);
                return;
            }

            if (serverResponse.getErrorCode() != null) {

                // The error code must be a non-empty integer string, or Integer.parseInt throws
                // NumberFormatException. Example: "422" gives the session dialog with code 422,
                // while "500" falls through to the plain alert with code -1.
                if (serverResponse.getErrorCode().length() > 0
                    && Integer.parseInt(serverResponse.getErrorCode()) == 422) {
                    String title = getString(R.string.app_name);
                    dialogMessage = serverResponse.getMessage();
                    String okText = getString(R.string.ok);
                    dialogCode = 422;
                    DialogHelper.showAlertDialog(this, title, dialogMessage, okText, this, dialogCode);
                    return;
                }
            }

            String title2 = getString(R.string.app_name);
            dialogMessage = serverResponse.getMessage();
            String okText2 = getString(R.string.ok);
            dialogCode = -1;
            DialogHelper.showAlertDialog(this, title2, dialogMessage, okText2, this, dialogCode);
            return;
        }

        // Reached only for a null or empty reply; the alert shows that text as it is.
        String title3 = getString(R.string.app_name);
        dialogMessage = message;
        String okText3 = getString(R.string.ok);
        dialogCode = -1;
        DialogHelper.showAlertDialog(this, title3, dialogMessage, okText3, this, dialogCode);
    }

    /**
     * Builds the FCM registration body from the stored user id and access token. It needs stored
     * user info with non-null data; routeNext calls it only when the stored text is non-empty. A
     * failed version lookup leaves app_version out.
     */
    private JSONObject buildFcmJson() {
        String userInfo = AppUtils.getUserData(this);
        Gson parser = new Gson();
        UserMainObject userModel = parser.fromJson(userInfo, UserMainObject.class);
        JSONObject payload = new JSONObject();
        try {
            payload.put(Globals.GlobalKeys.userIdKey, userModel.getData().getUserId());
            payload.put("mobile_access_token", userModel.getData().getMobileAccessToken());
            payload.put("platform", getString(R.string.android));
            payload.put("fcm_token", AppUtils.getFcmToken(this));
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
                String versionName = pInfo.versionName;
                payload.put("app_version", versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (JSONException ignored) {
        }
        return payload;
    }
}
