/*
 * Writes info logs under the tag "MPM". Output is on until isDebug(false) is called.
 */
package com.meltatec.red.utlis;

import android.util.Log;

/**
 * The app's log, silent unless debugging is on.
 */
public class LogMpmUtils {

    private static boolean debug = true;

    public static void isDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(String msg) {
        if (debug) {
            Log.i("MPM", msg);
        }
    }
}
