/*
 * Abstract base activity that binds the toolbar views, shows badges for unsent records and unread
 * notifications, and handles toolbar taps. setupToolbar must run before any method that touches
 * the view fields. Tapping the unsent icon or count resends each stored record with its id as the
 * request id. onResponse matches those ids against pendingList and deletes the records the server
 * accepts. Tapping sync posts the user's id and token with request id -1, and a successful reply
 * is stored and broadcast locally. Dialog callbacks with id 101 reattach the unsent listeners, and
 * cancelling the dialog with id 422 clears stored user data and returns to the login screen.
 */
package test.andrew.wow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valletia.covid.R;
import com.valletia.covid.activities.LoginActivity;
import com.valletia.covid.constants.Globals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ToolbarActivity extends BaseActivity implements AlertListener {
    public static final String TAG = "ToolbarActivity";

    public Toolbar toolbar;
    public TextView pageTitle, countView, notificationText;
    public ImageButton menuButton, actionButton;
    public ImageView notificationIcon, syncIcon, extraIcon, unsentIcon, contactIcon, resetPwdIcon;
    public RelativeLayout notificationLayout, syncLayout, unsentLayout;
    /**
     * Shared state: resubmitPending fills it from the database and onResponse matches reply ids
     * against it.
     */
    public ArrayList<PendingRecord> pendingList = new ArrayList<>();
    /**
     * If the package lookup fails, app_version is left out while the other fields still go in; if
     * a put fails, the partly filled object is still returned.
     */
    private JSONObject buildRequestJson(int uid, String token) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("u_id", uid);
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
                jsonObject.put("app_version", pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonObject.put("mobile_access_token", token);
            jsonObject.put("platform", getString(R.string.android));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Tool_bar_req", jsonObject.toString());
        return jsonObject;
    }
    /**
     * Used both for the Toolbar's own title and for the pageTitle view in setupToolbar.
     */
    public abstract int getTitleResId();

    public int getLayoutResId() { return getLayoutId(); }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The notificationText badge is left as it is; only the action areas are hidden.
     */
    public void hideActionViews() {
        countView.setVisibility(View.GONE);
        contactIcon.setVisibility(View.GONE);
        resetPwdIcon.setVisibility(View.GONE);
        notificationLayout.setVisibility(View.GONE);
        syncLayout.setVisibility(View.GONE);
        unsentLayout.setVisibility(View.GONE);
    }
    public void invokeBackPress() {
        onBackPressed();
    }
    public void showActionViews() {
        // Shows or hides the count badge but does not set its text; updateCountBadge does that.
        if (LocalDatabaseManager.getInstance(this).getAllUnsentRecords().size() > 0)
            countView.setVisibility(View.VISIBLE);
        else countView.setVisibility(View.GONE);

        contactIcon.setVisibility(View.VISIBLE);
        resetPwdIcon.setVisibility(View.VISIBLE);
        notificationLayout.setVisibility(View.VISIBLE);

        syncLayout.setVisibility(View.VISIBLE);
        unsentLayout.setVisibility(View.VISIBLE);
    }

    public void updateCountBadge() {
        int count = LocalDatabaseManager.getInstance(this).getUnsentRecordCount();
        if (count > 0) {
            countView.setVisibility(View.VISIBLE);
            // Counts up to 99 show as digits; for example 42 shows "42", while 150 shows the
            // count_ string.
            if (count < 100)
                countView.setText(String.valueOf(count));
            else countView.setText(getString(R.string.count_));
        } else
            countView.setVisibility(View.GONE);
    }

    public void updateNotificationBadge() {
        int notification_count = LocalDatabaseManager.getInstance(this).getUnreadNotificationCount();
        if (notification_count > 0) {
            notificationText.setVisibility(View.VISIBLE);
            notificationText.setText(String.valueOf(notification_count));
        } else
            notificationText.setVisibility(View.GONE);
        Log.e("Notification_count", Integer.toString(notification_count));
    }

    public void resubmitPending() {
        // Reloaded on every call so that onResponse matches replies against the current records.
        pendingList = LocalDatabaseManager.getInstance(this).getAllUnsentRecords();
        // When offline nothing is sent and no dialog appears here; onClick checks the network
        // before calling this.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (pendingList != null && pendingList.size() > 0) {
                for (PendingRecord r : pendingList) {
                    //resend request
                    try {
                        JSONObject jsonObject = new JSONObject(r.getJsonObject());
                        // The record id is the request id, which is how onResponse links a reply
                        // to its record.
                        resendRequest(r.getUrl(), r.getId(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A record whose stored text is not valid JSON is never sent, so no reply
                        // will come back to reattach the detached listeners; they are reattached
                        // here.
                        unsentIcon.setOnClickListener(this);
                        countView.setOnClickListener(this);
                    }
                }
            }
        }
    }

    @Override
    public void setupToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        if (toolbar == null) {
            // Thrown at once, because every view lookup below goes through this toolbar.
            throw new IllegalArgumentException("ToolbarActivity| toolbar with layout id tool_bar is missing from the layout");
        }
        toolbar.setTitle(getTitleResId());
        setupActionBar(toolbar);

        pageTitle = toolbar.findViewById(R.id.tvPageTitle);
        menuButton = toolbar.findViewById(R.id.action_bar_menu_button);
        countView = toolbar.findViewById(R.id.tvCount);
        notificationText = toolbar.findViewById(R.id.tvNotification);
        notificationIcon = toolbar.findViewById(R.id.ivNotification);

        // The menu button works as back, going through triggerBack, goBack and invokeBackPress to
        // onBackPressed.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerBack(ToolbarActivity.this);
            }
        });
        syncIcon = toolbar.findViewById(R.id.ivSync);
        unsentIcon = toolbar.findViewById(R.id.ivUnsent);
        contactIcon = toolbar.findViewById(R.id.ivContact);
        resetPwdIcon = toolbar.findViewById(R.id.ivResetPwd);
        notificationLayout = toolbar.findViewById(R.id.rlNotification);
        syncLayout = toolbar.findViewById(R.id.rlSync);
        unsentLayout = toolbar.findViewById(R.id.rlUnsent);

        // The activity is the shared listener for these views, and onClick tells them apart by
        // view id.
        syncIcon.setOnClickListener(this);
        countView.setOnClickListener(this);
        unsentIcon.setOnClickListener(this);
        contactIcon.setOnClickListener(this);
        resetPwdIcon.setOnClickListener(this);
        notificationIcon.setOnClickListener(this);
        pageTitle.setText(getTitleResId());
        // Sets the unsent badge once at setup; later changes call updateCountBadge or set
        // countView directly.
        updateCountBadge();
    }
    public static void triggerBack(ToolbarActivity activity) {
        activity.goBack();
    }
    private void goBack() {
        invokeBackPress();
    }

    public Location getLocation() {
        return currentLocation;
    }

    public void setPageTitle(String pTitle) {
        pageTitle.setText(pTitle);
    }

    @Override
    public void onDialogOk(int requestId) {
        // Id 101 marks the unsent-record dialogs; dismissing one makes the unsent icon and count
        // tappable again.
        if (requestId == 101) {
            unsentIcon.setOnClickListener(this);
            countView.setOnClickListener(this);

        }
    }

    @Override
    public void onDialogCancel(int requestId) {
        if (requestId == 101) {
            unsentIcon.setOnClickListener(this);
            countView.setOnClickListener(this);
        } else if (requestId == 422){
            // Cancelling the 422 dialog clears the stored user info, id list, synced flag and
            // refresh time, then opens LoginActivity and finishes this activity.
            AppUtils.storeUserInfo("", this);
            AppUtils.saveIdList(new ArrayList<Integer>(), this);
            AppUtils.setSynced(false, this);
            AppUtils.setLastRefreshTime(this, "");
            Intent target = new Intent(ToolbarActivity.this, LoginActivity.class);
            startActivity(target);
            finish();
        }
    }

    @Override
    public void onResponse(String response, int requestId) {
        // responses that start with markup are ignored
        if (response != null && response.length() > 0 && !response.startsWith("<")) {
            // Id -1 marks the sync request; any other id is a resent record's id.
            if (requestId == -1) {
                Gson jsonParser = new Gson();
                MessageObject messageObject = jsonParser.fromJson(response, MessageObject.class);
                if (messageObject.isSuccess()) {
                    //success
                    AppUtils.setSyncDataJson(response, this);
                    // The success dialog uses id 1, which neither dialog callback acts on.
                    DialogHelper.showAlertDialog(this, getString(R.string.app_name), getString(R.string.data_synced_successfully), getString(R.string.ok), this, 1);

                    //broadcast
                    Intent sendIntent = new Intent("REC_DATA");
                    sendIntent.putExtra("type", "data");
                    sendIntent.putExtra("data", AppUtils.getSyncDataJson(getApplicationContext()));
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendIntent);
                } else {
                    // The error code text is parsed as an integer; only 422 gets a dialog with id
                    // 422, whose cancel logs the user out, while other errors use -1, which has no
                    // follow-up.
                    if (messageObject.getErrorCode() != null && messageObject.getErrorCode().length() > 0 && Integer.parseInt(messageObject.getErrorCode()) == 422)
                        DialogHelper.showAlertDialog(this, getString(R.string.app_name), messageObject.getMessage(), getString(R.string.ok), this, 422);
                    else
                        DialogHelper.showAlertDialog(this, getString(R.string.app_name), messageObject.getMessage(), getString(R.string.ok), this, -1);
                }
            } else {
                // The for-each keeps the list it started with, so reassigning pendingList inside
                // the loop does not change which records are visited; only the record whose id
                // equals requestId is acted on.
                for (PendingRecord r : pendingList) {
                    MessageObject reply = new Gson().fromJson(response, MessageObject.class);
                    // A refusal shows its dialog with id 101, so dismissing it reattaches the
                    // listeners.
                    if (requestId == r.getId() && !reply.isSuccess()) {
                        // a refused record stays stored, and the server's message says why
                        DialogHelper.showAlertDialog(this, getString(R.string.app_name), reply.getMessage(), getString(R.string.ok), this, 101);
                    } else if (requestId == r.getId()) {
                        LocalDatabaseManager.getInstance(this).deleteUnsentRecord(String.valueOf(r.getId()));
                        // Reloaded after the delete so the badge shows how many records remain,
                        // for example 3 before a success becomes 2.
                        pendingList = LocalDatabaseManager.getInstance(this).getAllUnsentRecords();
                        if (pendingList.size() > 0) {
                            countView.setText(String.valueOf(pendingList.size()));
                        } else {
                            countView.setVisibility(View.GONE);
                            // After the last record is deleted, the badge is hidden and a dialog
                            // with id 101 confirms the submission.
                            DialogHelper.showAlertDialog(this, getString(R.string.app_name), getString(R.string.activity_submitted), getString(R.string.ok), this, 101);
                        }
                    }
                }
            }
        } else if (requestId != -1) {
            // a failed or markup reply leaves the record stored and the unsent icons working
            unsentIcon.setOnClickListener(this);
            countView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tvCount:
            case R.id.ivUnsent:
                // Detached so that repeated taps cannot resend the same records. They come back
                // through a dialog callback with id 101, or when a record cannot be resent.
                unsentIcon.setOnClickListener(null);
                // Both views are detached together because either one starts the same resend.
                countView.setOnClickListener(null);
                // The database is checked first, so an empty store gets the no-activity dialog and
                // sends nothing.
                if (LocalDatabaseManager.getInstance(this).getAllUnsentRecords().size() > 0) {
                    if (NetworkUtils.isNetworkAvailable(this))
                        resubmitPending();
                    else
                        DialogHelper.showAlertDialog(this, getString(R.string.app_name), getString(R.string.check_internet_connection), getString(R.string.ok), this, 101);
                } else
                    DialogHelper.showAlertDialog(this, getString(R.string.app_name), getString(R.string.no_activity_found), getString(R.string.ok), this, 101);

                break;
            case R.id.ivNotification:
                // Local broadcasts reach only receivers inside this app; the type and notify
                // extras describe the request.
                intent = new Intent("notifications");
                intent.putExtra("type", "notifications");
                intent.putExtra("notify", "note");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;
            case R.id.ivSync:
                //check if ready to sync data
                String data = AppUtils.getUserData(this);
                Gson jsonParser = new Gson();
                // The stored user JSON gives the role, user id and mobile token used below.
                UserMainObject userMainObject = jsonParser.fromJson(data, UserMainObject.class);
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The role name is compared case-insensitively with the resolver_1 string to
                    // choose between the two sync endpoints. Each URL joins the Base64-decoded
                    // base URL and path from Globals, and request id -1 sends the reply to the
                    // sync branch of onResponse.
                    if (userMainObject.getData().getRoleName().equalsIgnoreCase(getString(R.string.resolver_1)))
                        sendRequest(new String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)) + new String(Base64.decode(Globals.getSyncDataResolverMobile(), Base64.DEFAULT)), -1, buildRequestJson(userMainObject.getData().getUserId(), userMainObject.getData().getMobileAccessToken()));
                    else
                        sendRequest(new String(Base64.decode(Globals.getBaseUrl(), Base64.DEFAULT)) + new String(Base64.decode(Globals.getSyncDataMobile(), Base64.DEFAULT)), -1, buildRequestJson(userMainObject.getData().getUserId(), userMainObject.getData().getMobileAccessToken()));
                } else {
                    // The offline dialog uses -1, so dismissing it changes nothing.
                    DialogHelper.showAlertDialog(this, getString(R.string.app_name), getString(R.string.check_internet_connection), getString(R.string.ok), this, -1);
                }

                break;
            case R.id.ivResetPwd:
                // Like the notification tap, this only sends a local broadcast; whatever receives
                // it opens the change-password screen.
                intent = new Intent("openChangePwd");
                intent.putExtra("type", "password");
                intent.putExtra("changePwd", "changePwd");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;
            case R.id.ivContact:
                // Sends a local broadcast for the contact-us screen, with extras in the same type
                // pattern as the other toolbar taps.
                intent = new Intent("openContactUs");
                intent.putExtra("type", "contactUs");
                intent.putExtra("contact", "contactUs");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostCreateHook() {

    }

    @Override
    public void onSyncStart() {

    }

    @Override
    public int getMenuResId() {
        // Returns 0 as the menu resource id.
        return 0;
    }

    @Override
    public String getCurrentTimestamp() {
        Date date = new Date();
        // The English locale keeps the formatted month and day names and digits the same whatever
        // the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(Globals.DATE_TIME_FORMAT, Locale.ENGLISH);
        return sdf.format(date);
    }

    public void onPostStartHook() {

    }
}
