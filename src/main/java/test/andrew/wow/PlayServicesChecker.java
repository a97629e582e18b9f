/*
 * Answers Play services availability questions, mostly by forwarding to
 * GooglePlayServicesUtilLight, and one call to GoogleApiAvailabilityLight.
 * isGooglePlayServicesAvailable turns an error seen while Play services may be updating into
 * SERVICE_UPDATING. For a resolvable error, getErrorIntent picks a store, settings or wearable
 * update intent, and getErrorPendingIntent wraps it for later launch. buildErrorId builds the
 * tracking id attached to the store intent from the library version, a caller tag and the app's
 * package name and version code.
 */
package test.andrew.wow;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.util.DeviceProperties;
import com.google.android.gms.common.wrappers.Wrappers;

/**
 * Single shared instance that forwards availability checks to GooglePlayServicesUtilLight. INSTANCE is
 * created when the class loads.
 */
public class PlayServicesChecker {
    public static final String DIALOG_TAG = "d";
    public static final String NOTIFICATION_TAG = "n";
    @RecentlyNonNull
    public static final String GMS_PACKAGE = "com.google.android.gms";
    @RecentlyNonNull
    public static final int clientVersion = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    @RecentlyNonNull
    public static final String VENDING_PACKAGE = "com.android.vending";
    public static final PlayServicesChecker INSTANCE = new PlayServicesChecker();

    @RecentlyNonNull
    public static PlayServicesChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Always yields four dash-separated parts, leaving a part empty when its input is missing.
     * Example: tag "n", package "org.sample.app", version code 12 gives "gcore_" + clientVersion +
     * "-n-org.sample.app-12"; a null context and null tag give "gcore_" + clientVersion + "---".
     */
    public static String buildErrorId(Context context, String tag) {
        StringBuilder builder = new StringBuilder();
        builder.append("gcore_");
        builder.append(clientVersion);
        builder.append("-");
        if (!TextUtils.isEmpty(tag)) {
            builder.append(tag);
        }

        builder.append("-");
        if (context != null) {
            builder.append(context.getPackageName());
        }

        builder.append("-");
        if (context != null) {
            try {
                // If the package can't be found, NameNotFoundException is swallowed and the
                // version part stays empty.
                builder.append(Wrappers.packageManager(context).getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return builder.toString();
    }

    @RecentlyNonNull
    public int isGooglePlayServicesAvailable(@RecentlyNonNull Context context, @RecentlyNonNull int minApkVersion) {
        int errorCode = GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context, minApkVersion);
        // An error while Play services may be updating is reported as SERVICE_UPDATING, replacing its own code.
        return GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(context, errorCode) ? ConnectionResult.SERVICE_UPDATING : errorCode;
    }

    @RecentlyNullable
    public PendingIntent getErrorPendingIntent(@RecentlyNonNull Context context, @RecentlyNonNull int errorCode, @RecentlyNonNull int requestCode) {
        // Same as the four-argument overload with no tag, so the tracking id's tag part is empty.
        return this.getErrorPendingIntent(context, errorCode, requestCode, (String) null);
    }

    @RecentlyNullable
    public PendingIntent getErrorPendingIntent(@RecentlyNonNull Context context, @RecentlyNonNull int errorCode, @RecentlyNonNull int requestCode, String tag) {
        Intent intent = this.getErrorIntent(context, errorCode, tag);
        // With FLAG_UPDATE_CURRENT an existing intent with the same
        // request code gets the new extras (immutable: Android 12+ requires saying so). No intent means no pending intent.
        return intent == null ? null : PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Deprecated
    @RecentlyNullable
    public Intent getErrorIntent(@RecentlyNonNull int errorCode) {
        // With no context, the wearable check is skipped and buildErrorId leaves the package and
        // version parts empty.
        return this.getErrorIntent((Context) null, errorCode, (String) null);
    }

    @RecentlyNullable
    public Intent getErrorIntent(Context context, @RecentlyNonNull int errorCode, String tag) {
        // Codes 1 and 2 open the store page with a tracking id, except on wearables, where the
        // Wear OS update screen is used. Code 3 opens the settings page of Play services. Every
        // other code gives null.
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return context != null && DeviceProperties.isWearableWithoutPlayStore(context) ? IntentUtils.createWearUpdateIntent() : IntentUtils.createPlayStoreIntent(GMS_PACKAGE, buildErrorId(context, tag));
            case ConnectionResult.SERVICE_DISABLED:
                return IntentUtils.createAppSettingsIntent(GMS_PACKAGE);
            default:
                return null;
        }
    }

    public void cancelAvailabilityErrorNotifications(@RecentlyNonNull Context context) {
        GooglePlayServicesUtilLight.cancelAvailabilityErrorNotifications(context);
    }

    @RecentlyNonNull
    public boolean isUninstalledAppPossiblyUpdating(@RecentlyNonNull Context context, @RecentlyNonNull String packageName) {
        // Unlike the other checks, this one goes through the GoogleApiAvailabilityLight singleton.
        return GoogleApiAvailabilityLight.getInstance().isUninstalledAppPossiblyUpdating(context, packageName);
    }

    @RecentlyNonNull
    public int getApkVersion(@RecentlyNonNull Context context) {
        return GooglePlayServicesUtilLight.getApkVersion(context);
    }

    public String getErrorName(@RecentlyNonNull int errorCode) {
        return GooglePlayServicesUtilLight.getErrorString(errorCode);
    }

    @RecentlyNonNull
    public boolean isPlayServicesPossiblyUpdating(@RecentlyNonNull Context context, @RecentlyNonNull int errorCode) {
        return GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(context, errorCode);
    }

    @RecentlyNonNull
    public int getClientVersion(@RecentlyNonNull Context context) {
        return GooglePlayServicesUtilLight.getClientVersion(context);
    }

    @RecentlyNonNull
    public boolean isUserResolvableError(@RecentlyNonNull int errorCode) {
        // Forwards to isUserRecoverableError; the name differs, but the answer is the same.
        return GooglePlayServicesUtilLight.isUserRecoverableError(errorCode);
    }

    @RecentlyNonNull
    public boolean isPlayStorePossiblyUpdating(@RecentlyNonNull Context context, @RecentlyNonNull int errorCode) {
        return GooglePlayServicesUtilLight.isPlayStorePossiblyUpdating(context, errorCode);
    }

    @RecentlyNonNull
    public int isGooglePlayServicesAvailable(@RecentlyNonNull Context context) {
        // Requires at least the version this app was built against.
        return this.isGooglePlayServicesAvailable(context, clientVersion);
    }

    public void verifyGooglePlayServicesIsAvailable(@RecentlyNonNull Context context, @RecentlyNonNull int minApkVersion) throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Reports a problem by throwing: the not-available exception, or the repairable one when
        // the user can fix it.
        GooglePlayServicesUtilLight.ensurePlayServicesAvailable(context, minApkVersion);
    }
}
