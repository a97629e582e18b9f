/*
 * Stand-in for play-services-basement's fix-it intents (obfuscated
 * com.google.android.gms.common.internal.zzg in basement 17.2.1): the Wear OS update screen, the
 * settings page of a package, and a package's Play Store page with a tracking id.
 */
package test.andrew.wow;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class IntentUtils {
    private IntentUtils() {}

    public static Intent createWearUpdateIntent() {
        return new Intent("com.google.android.clockwork.home.UPDATE_ANDROID_WEAR_ACTION")
                .setPackage("com.google.android.wearable.app");
    }

    public static Intent createAppSettingsIntent(String packageName) {
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                .setData(Uri.fromParts("package", packageName, null));
    }

    public static Intent createPlayStoreIntent(String packageName, String trackingId) {
        Uri.Builder uri = Uri.parse("market://details").buildUpon().appendQueryParameter("id", packageName);
        if (!TextUtils.isEmpty(trackingId)) {
            uri.appendQueryParameter("pcampaignid", trackingId);
        }
        return new Intent(Intent.ACTION_VIEW).setData(uri.build()).setPackage("com.android.vending")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    }
}
