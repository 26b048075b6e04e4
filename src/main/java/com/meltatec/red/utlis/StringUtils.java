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
        return s == null || s.trim().length() == 0;
    }

    public static String getString(int resId) {
        return MyApplication.Companion.getAppContext().getString(resId);
    }

    /**
     * Makes a page address loadable: null becomes "", surrounding blanks are dropped and inner
     * spaces are encoded.
     */
    public static String formatSQURL(String url) {
        if (url == null) {
            return "";
        }
        return url.trim().replace(" ", "%20");
    }
}
