package com.valletia.covid.constants;

import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * App-wide constants. The endpoint getters hand out Base64 text that the callers decode and join:
 * {@code decode(getBaseUrl()) + decode(getLoginParams())}.
 */
public final class Globals {

    /** The one server setting: the stand-in server (stubs/) on this machine; -Dcovid.server.url overrides it. */
    public static final String SERVER_URL = System.getProperty("covid.server.url", "http://localhost:8089/");

    /**
     * The paths have no leading slash, so the joined URL only comes out right when the server text
     * ends in "/", as the default does; an overriding property needs one too.
     */
    public static final String baseUrl = encode(SERVER_URL);
    public static final String syncDataMobile = encode("api/syncDataMobile");
    public static final String syncDataResolverMobile = encode("api/syncDataResolverMobile");

    /**
     * Each paired name carries the same pattern text, so either spelling formats alike;
     * TIMESTAMP_FORMAT is the same text as DATE_TIME_FORMAT.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String dateFormat = DATE_FORMAT;
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String dateTimeFormat = DATE_TIME_FORMAT;
    public static final String TIMESTAMP_FORMAT = DATE_TIME_FORMAT;
    public static final String timestampFormat = TIMESTAMP_FORMAT;
    public static final String TIME_FORMAT_WITH_ZONE = "yyyy-MM-dd HH:mm:ss Z";
    public static final String displayDateFormat = "dd MMM yyyy";
    /**
     * AppUtils.formatTimestamp recognises this id as a time zone and formats the moment in
     * Globals.TIMESTAMP_FORMAT for that zone.
     */
    public static final String TIME_ZONE_ID = "Asia/Karachi";
    public static final String logTag = "COVID";
    /**
     * A single shared object to synchronize on; only its identity matters, not its contents.
     */
    public static final Object DB_LOCK = new Object();

    /** The picture being taken: where the camera writes it, and the path of the copy that is sent. */
    public static File imageFile;
    /**
     * Both fields are static and start null, so they hold one picture at a time for the whole
     * process.
     */
    public static String imagePath;
    public static String imageUrl = "covid_capture.jpg";

    private Globals() {
    }

    /**
     * NO_WRAP keeps each encoded text on one line; the bytes are UTF-8, so decoding has to read
     * them as UTF-8 too.
     */
    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getBaseUrl() { return baseUrl; }
    /**
     * Unlike baseUrl and the sync paths, these getters build a new encoded text on each call; the
     * text is the same every time.
     */
    public static String getLoginParams() { return encode("api/login"); }
    public static String UpdateFCMToken() { return encode("api/updateFcmToken"); }
    public static String AdminInfo() { return encode("api/adminInfo"); }
    public static String Registration() { return encode("api/registration"); }
    public static String ResendPassword() { return encode("api/resendPassword"); }
    public static String getSyncDataMobile() { return syncDataMobile; }
    public static String getSyncDataResolverMobile() { return syncDataResolverMobile; }
    public static String LogOut() { return encode("api/logout"); }
    public static String postMobileActivities() { return encode("api/postMobileActivities"); }
    public static String postMobileResolverActivities() { return encode("api/postMobileResolverActivities"); }
    public static String UpdateUserInfo() { return encode("api/updateUserInfo"); }
    public static String CNICClaim() { return encode("api/cnicClaim"); }
    public static String PostIAmHome() { return encode("api/postIAmHome"); }
    public static String GetAPIContactUs() { return encode("api/getContactUs"); }
    public static String PostAPIContactUs() { return encode("api/postContactUs"); }
    public static String getChangePassword() { return encode("api/changePassword"); }
    public static String getPlaceVisitHistory() { return encode("api/placeVisitHistory"); }
    /**
     * Unlike the other paths this one already contains SERVER_URL, so joining it to getBaseUrl()
     * would repeat the server; AppUtils.qrSuffix gives the URL-encoded user id that follows it.
     */
    public static String QRCodeLink() { return encode(SERVER_URL + "volunteer/"); }

    /** JSON keys; the several names of one key carry the same value. */
    public static final class GlobalKeys {
        /**
         * Each alias is a constant with the same text, so JSON written under one name is read
         * under any other; changing a value here changes every alias built from it, including
         * those in Keys.
         */
        public static final String userIdKey = "u_id";
        public static final String USER_ID = userIdKey;
        public static final String placeNameKey = "place_name";
        public static final String PLACE_NAME = placeNameKey;
        public static final String KEY_PLACE_NAME = placeNameKey;
        public static final String ucIdKey = "uc_id";
        public static final String KEY_UC_ID = ucIdKey;
        public static final String addressKey = "address";
        public static final String address = addressKey;
        public static final String OTHER_PLACE_ID = "other_place_id";
        public static final String customPlaceKey = OTHER_PLACE_ID;
        public static final String PLACE_ID = "place_id";
        public static final String COMMENTS = "comments";
        public static final String statusFlag = "place_name_status";
        public static final String optionName = "option_name";

        private GlobalKeys() {
        }
    }

    /** The same keys under the names the other screens use. */
    public static final class Keys {
        /**
         * Most keys refer to GlobalKeys values so both classes stay in step; ID, place_type_id,
         * the remarks and action keys and the location, time and image keys exist only here.
         */
        public static final String USER_ID = GlobalKeys.USER_ID;
        public static final String ID = "id";
        public static final String PLACE_ID = GlobalKeys.PLACE_ID;
        public static final String PLACE_NAME = GlobalKeys.PLACE_NAME;
        public static final String placeNameKey = GlobalKeys.PLACE_NAME;
        public static final String PLACE_NAME_STATUS = GlobalKeys.statusFlag;
        public static final String placeTypeIdKey = "place_type_id";
        public static final String UC_ID = GlobalKeys.ucIdKey;
        public static final String OPTION_NAME = GlobalKeys.optionName;
        public static final String COMMENTS = GlobalKeys.COMMENTS;
        public static final String KEY_COMMENTS = GlobalKeys.COMMENTS;
        public static final String KEY_REMARKS = "remarks";
        public static final String KEY_ACTION = "action";
        public static final String ACTION_TAKEN = "action_taken";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String DATE_TIME = "date_time";
        public static final String IMAGE = "image";

        private Keys() {
        }
    }
}
