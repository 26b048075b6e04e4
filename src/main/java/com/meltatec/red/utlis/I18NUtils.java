/*
 * Stores the chosen language type in the settings and applies it to a context's resources.
 * setLocale(context) applies the stored type, and toRestartMainActvity rebuilds the screen so
 * views pick up the new resources. Types other than 1 and 2 fall back to the system locale.
 */
package com.meltatec.red.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The app's own language choice: 0 follows the system, 1 English, 2 Chinese.
 */
public class I18NUtils {

    private static final String LANGUAGE_TYPE = "languageType";

    public static void setLocale(Context context) {
        // getInt gives -1 when nothing is stored, and Math.max turns that into 0, which means the
        // system locale.
        setLocale(context, Math.max(SPStaticUtils.getInt(LANGUAGE_TYPE), 0));
    }

    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, int type) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocales(new LocaleList(localeOf(type)));
        // Changes the configuration of this context's Resources in place, so strings loaded
        // afterwards come in the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isSameLanguage(Context context, int type) {
        Locale current = context.getResources().getConfiguration().getLocales().get(0);
        // Only language codes are compared, so a Traditional Chinese locale matches type 2 and a
        // British English locale matches type 1.
        return current.getLanguage().equals(localeOf(type).getLanguage());
    }

    public static void putLanguageType(Context context, int type) {
        SPStaticUtils.put(LANGUAGE_TYPE, type);
    }

    /** Starts the screen again in a new task, so every view is built in the new language. */
    public static void toRestartMainActvity(Context context) {
        Intent intent = new Intent(context, context.getClass());
        // CLEAR_TASK works only together with NEW_TASK; it removes the old screens that were built
        // in the previous language.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private static Locale localeOf(int type) {
        switch (type) {
            case 1:
                return Locale.ENGLISH;
            case 2:
                return Locale.SIMPLIFIED_CHINESE;
            default:
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }
}
