/*
 * Null-safe string checks, app strings looked up by resource id, and trimming of page addresses.
 */
package com.meltatec.red.utlis;

import com.meltatec.red.MyApplication;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isTrimEmpty(String s) {
        // Whitespace-only text such as "  " counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static String getString(int resId) {
        // Resolved against the application context, so the language applied to that context
        // decides the text.
        return MyApplication.Companion.getAppContext().getString(resId);
    }

    /** A page to load as given: null becomes "" and surrounding blanks are dropped. */
    public static String formatSQURL(String url) {
        return url == null ? "" : url.trim();
    }
}
