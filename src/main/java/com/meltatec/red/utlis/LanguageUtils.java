/*
 * Returns the first locale of a context's configuration as language and country, such as "zh_CN",
 * or just the language, such as "en" for Locale.ENGLISH, when there is no country.
 */
package com.meltatec.red.utlis;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app's resources are shown in, as "zh_CN", "en_US" and the like.
 */
public class LanguageUtils {

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }
}
