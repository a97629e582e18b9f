package test.andrew.wow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's one preferences store plus the small date / bitmap / keyboard helpers the screens
 * share. Each stored value has one key, read and written by the methods of its group below.
 * Getters never return null: a missing text is "", a missing number 0, a missing flag false.
 */
public final class AppUtils {

    private static final String PREFS_NAME = "covid_preferences";

    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_SERVICE_IDS = "service_ids";
    private static final String KEY_SYNCED = "is_synced";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private static final String KEY_SYNC_DATA = "sync_data";
    private static final String KEY_CONTACT_US = "contact_us";
    private static final String KEY_RESEND_TIMESTAMP = "resend_timestamp";
    private static final String KEY_REGISTRATION_STATUS = "registration_status";
    private static final String KEY_APP_STATE = "app_state";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PENDING_CODE = "pending_code";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_LAST_LOGIN_TIME = "last_login_time";
    private static final String KEY_COUNTDOWN_SECONDS = "countdown_seconds";
    private static final String KEY_ACTIVITY_COUNT = "activity_count";
    private static final String KEY_ACTIVITY_DATE = "activity_date";
    private static final String KEY_UNSENT_RECORD_ID = "unsent_record_id";

    /** Set by initPreferences at launch, for the reads that have no Context (getSyncValue). */
    private static SharedPreferences preferences;

    private AppUtils() {
    }

    // ---- store access

    private static SharedPreferences prefs(Context context) {
        if (context == null) {
            return preferences;
        }
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        SharedPreferences store = prefs(context);
        String value = store == null ? null : store.getString(key, "");
        return value == null ? "" : value;
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences store = prefs(context);
        if (store != null) {
            store.edit().putString(key, value == null ? "" : value).apply();
        }
    }

    private static int getInt(Context context, String key) {
        SharedPreferences store = prefs(context);
        return store == null ? 0 : store.getInt(key, 0);
    }

    private static void putInt(Context context, String key, int value) {
        SharedPreferences store = prefs(context);
        if (store != null) {
            store.edit().putInt(key, value).apply();
        }
    }

    private static boolean getBoolean(Context context, String key) {
        SharedPreferences store = prefs(context);
        return store != null && store.getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences store = prefs(context);
        if (store != null) {
            store.edit().putBoolean(key, value).apply();
        }
    }

    /** Stored as a JSON array text, e.g. "[3,7]". */
    private static void putIdList(Context context, String key, ArrayList<Integer> ids) {
        putString(context, key, new JSONArray(ids == null ? new ArrayList<Integer>() : ids).toString());
    }

    /** Opens the store once at launch so getSyncValue can read it without a Context. */
    public static void initPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A stored text by its key name; "" when missing or before initPreferences ran. */
    public static String getSyncValue(String key) {
        return getString(null, key);
    }

    /** Day (Globals.DATE_FORMAT) the activity count belongs to; today when nothing was counted yet. */
    public static String getActivityDate(Context context) {
        String saved = getString(context, KEY_ACTIVITY_DATE);
        return saved.isEmpty() ? formatDate(System.currentTimeMillis(), com.valletia.covid.constants.Globals.DATE_FORMAT) : saved;
    }

    public static void setActivityDate(String value, Context context) {
        putString(context, KEY_ACTIVITY_DATE, value);
    }

    // ---- Stored login reply (UserMainObject JSON). Cleared with "" on logout.

    public static String getUserData(Context context) {
        return getString(context, KEY_USER_INFO);
    }

    public static void storeUserInfo(String value, Context context) {
        putString(context, KEY_USER_INFO, value);
    }

    // ---- Selected service / unsent ids of the session; emptied on logout.

    public static void saveIdList(ArrayList<Integer> ids, Context context) {
        putIdList(context, KEY_SERVICE_IDS, ids);
    }

    // ---- Whether the data of this session has been synced (false after logout, true after a sync).

    public static void setSynced(boolean value, Context context) {
        putBoolean(context, KEY_SYNCED, value);
    }

    public static boolean isSynced(Context context) {
        return getBoolean(context, KEY_SYNCED);
    }

    // ---- Time of the last sync, epoch milliseconds as text; "" = never (also cleared on logout).

    public static String getLastRefreshTime(Context context) {
        return getString(context, KEY_LAST_SYNC_TIME);
    }

    public static void setLastRefreshTime(Context context, String value) {
        putString(context, KEY_LAST_SYNC_TIME, value);
    }

    // ---- Reply of the last sync (SyncDataMainObject / ResolverResponse JSON).

    public static String getSyncDataJson(Context context) {
        return getString(context, KEY_SYNC_DATA);
    }

    public static void setSyncDataJson(String value, Context context) {
        putString(context, KEY_SYNC_DATA, value);
    }

    // ---- Last good contact-us reply, shown when offline.

    public static String getContactUs(Context context) {
        return getString(context, KEY_CONTACT_US);
    }

    public static void saveContactUs(String value, Context context) {
        putString(context, KEY_CONTACT_US, value);
    }

    // ---- Registration / resend-code state.

    /** Epoch ms (text) of the registration or the last code resend; "" = none. */
    public static String getResendTimestamp(Context context) {
        return getString(context, KEY_RESEND_TIMESTAMP);
    }

    public static void setResendTimestamp(Context context, String value) {
        putString(context, KEY_RESEND_TIMESTAMP, value);
    }

    /** "registered" once this device registered a user; "" before. */
    public static String getRegistrationStatus(Context context) {
        return getString(context, KEY_REGISTRATION_STATUS);
    }

    public static void setRegistrationStatus(Context context, String value) {
        putString(context, KEY_REGISTRATION_STATUS, value);
    }

    /** App state: "resnd" (set on every launch), "complete" after a login. */
    public static String getAppState(Context context) {
        return getString(context, KEY_APP_STATE);
    }

    public static void setAppState(Context context, String value) {
        putString(context, KEY_APP_STATE, value);
    }

    /** Full name entered at registration. */
    public static String getUserName(Context context) {
        return getString(context, KEY_USER_NAME);
    }

    public static void setUserName(Context context, String value) {
        putString(context, KEY_USER_NAME, value);
    }

    /** Code still to be confirmed; emptied after a login. */
    public static void setPendingCode(Context context, String value) {
        putString(context, KEY_PENDING_CODE, value);
    }

    /** Firebase messaging token; "" until MessagingService stores one. */
    public static String getFcmToken(Context context) {
        return getString(context, KEY_FCM_TOKEN);
    }

    public static void setFcmToken(Context context, String value) {
        putString(context, KEY_FCM_TOKEN, value);
    }

    // ---- Login time (Globals.DATE_TIME_FORMAT text) and the login countdown.

    public static String getLastLoginTime(Context context) {
        return getString(context, KEY_LAST_LOGIN_TIME);
    }

    public static void storeLoginTime(String value, Context context) {
        putString(context, KEY_LAST_LOGIN_TIME, value);
    }

    public static void setCountdownSeconds(int value, Context context) {
        putInt(context, KEY_COUNTDOWN_SECONDS, value);
    }

    // ---- Activities submitted today (the dashboard allows 4 a day); raised when a submitted / saved dialog is closed.

    public static int getActivityCount(Context context) {
        return getInt(context, KEY_ACTIVITY_COUNT);
    }

    public static void setActivityCount(int value, Context context) {
        putInt(context, KEY_ACTIVITY_COUNT, value);
    }

    // ---- Next id of a request kept offline in un_sent_record_table (one sequence for all forms, so ids never clash).

    public static int getNextRecordId(Context context) {
        return getInt(context, KEY_UNSENT_RECORD_ID);
    }

    public static void setNextRecordId(int value, Context context) {
        putInt(context, KEY_UNSENT_RECORD_ID, value);
    }

    // ---- Device clock settings. Records carry the phone's time, so forms are only sent when the
    // ---- date/time and the time zone are both set automatically: 1 = automatic, 0 = not.

    private static int globalSetting(Context context, String name) {
        if (context == null) {
            return 0;
        }
        return Settings.Global.getInt(context.getContentResolver(), name, 0);
    }

    /** 1 when the date and time come from the network (Settings.Global.AUTO_TIME). */
    public static int getAutoTimeSetting(Context context) {
        return globalSetting(context, Settings.Global.AUTO_TIME);
    }

    /** 1 when the time zone comes from the network (Settings.Global.AUTO_TIME_ZONE). */
    public static int getAutoTimeZoneSetting(Context context) {
        return globalSetting(context, Settings.Global.AUTO_TIME_ZONE);
    }

    // ---- Dates

    /** Epoch milliseconds as text in the given SimpleDateFormat pattern (device time zone). */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Like formatDate; a time zone id instead of a pattern (e.g. Globals.TIME_ZONE_ID) gives the
     * Globals.TIMESTAMP_FORMAT text of that moment in that zone.
     */
    public static String formatTimestamp(long millis, String patternOrZoneId) {
        if (Arrays.asList(TimeZone.getAvailableIDs()).contains(patternOrZoneId)) {
            SimpleDateFormat format = new SimpleDateFormat(
                    com.valletia.covid.constants.Globals.TIMESTAMP_FORMAT, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone(patternOrZoneId));
            return format.format(new Date(millis));
        }
        return formatDate(millis, patternOrZoneId);
    }

    /** A date as text in the pattern; {@code fallback} when there is no date. */
    public static String formatDate(Date date, String pattern, String fallback) {
        if (date == null) {
            return fallback;
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** The text read with the pattern, or null when it does not match. */
    public static Date parseDate(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Re-formats a date text from one pattern to another; {@code fallback} when it cannot be read. */
    public static String convertDateFormat(String text, String fromPattern, String toPattern, String fallback) {
        return formatDate(parseDate(text, fromPattern), toPattern, fallback);
    }

    /** Whole days from {@code start} to {@code end} (negative when end is earlier), in local time, so a
     *  daylight-saving change between them does not cost a day. */
    public static long daysBetween(Date start, Date end) {
        TimeZone zone = TimeZone.getDefault();
        return (end.getTime() + zone.getOffset(end.getTime()) - start.getTime() - zone.getOffset(start.getTime()))
                / (24L * 60L * 60L * 1000L);
    }

    /** Whole minutes from {@code start} to {@code end} (negative when end is earlier). */
    public static long getMinutesBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / (60L * 1000L);
    }

    // ---- Pictures, keyboard, names

    /**
     * Scales a picture down so it fits in maxWidth x maxHeight, keeping its proportions; a
     * picture that already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** Hides the soft keyboard of the screen. */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager manager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Makes each saved picture title unique: the current epoch milliseconds. */
    public static String getTitleSuffix() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The user id as it is appended to the QR-code link (URL-encoded). */
    public static String qrSuffix(String userId) {
        try {
            return URLEncoder.encode(userId == null ? "" : userId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
