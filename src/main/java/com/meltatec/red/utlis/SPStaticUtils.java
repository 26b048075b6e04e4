/*
 * Every read and write opens the same private preferences file, "spUtils", through the application
 * context, so all callers share one store. Writes use apply unless stated otherwise: memory is
 * updated at once and the file is saved in the background.
 */
package com.meltatec.red.utlis;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltatec.red.MyApplication;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class SPStaticUtils {

    private static SharedPreferences sp() {
        return MyApplication.Companion.getAppContext().getSharedPreferences("spUtils", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * With isCommit, the value is on disk before the call returns, for values that must survive an
     * immediate process exit.
     */
    public static void put(String key, String value, boolean isCommit) {
        SharedPreferences.Editor editor = sp().edit().putString(key, value);
        if (isCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    /** "" when the key is absent. */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    /** -1 when the key is absent. */
    public static int getInt(String key) {
        // A stored -1 cannot be told apart from a missing key.
        return sp().getInt(key, -1);
    }

    /** -1 when the key is absent. */
    public static long getLong(String key) {
        return sp().getLong(key, -1L);
    }

    public static void clear() {
        // Uses commit, so the wipe is on disk when the call returns.
        sp().edit().clear().commit();
    }
}
