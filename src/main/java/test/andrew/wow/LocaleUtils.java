package test.andrew.wow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: the one picked in the drawer, else the device's.
 */
public final class LocaleUtils {

    public static final String ENGLISH = "en";
    public static final String ARABIC = "ar";

    private static final String PREFS = "locale_prefs";
    private static final String KEY_LANGUAGE = "app_language";

    private LocaleUtils() {
    }

    /** The language code in use, e.g. "en". */
    public static String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * Stores the language and applies it to the context's resources.
     *
     * @return true if it differs from the one in use before
     */
    public static boolean setLanguage(Context context, String language) {
        boolean changed = !language.equals(getLanguage(context));
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply();
        applyLanguage(context);
        return changed;
    }

    /** Applies the stored language to the context's resources (nothing stored: the device's). */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Context context) {
        if (!context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_LANGUAGE)) return;
        Locale locale = new Locale(getLanguage(context));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
