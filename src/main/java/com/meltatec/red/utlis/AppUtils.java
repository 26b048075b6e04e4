/*
 * Answers questions about this app and installed packages through the application context that
 * MyApplication provides, and looks up screens through ActivityManages. Lookups that fail because
 * a package is missing return "" or false rather than throwing.
 */
package com.meltatec.red.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.meltatec.red.MyApplication;

/**
 * Facts about this app and the apps beside it.
 */
public class AppUtils {

    private static Context app() {
        return MyApplication.Companion.getAppContext();
    }

    public static String getAppName() {
        return app().getApplicationInfo().loadLabel(app().getPackageManager()).toString();
    }

    public static String getAppVersionName() {
        try {
            String name = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, and "" is returned in that case
            // too.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // Only whether this lookup throws matters; the returned info is discarded.
            app().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens this app's page in the system settings. */
    public static void launchAppDetailsSettings() {
        NoticePermissionUtils.skipPermissionSetting(app());
    }

    /** Whether the newest open screen of the app is the named class. */
    public static boolean isActivityForeground(Context context, String className) {
        // className must be the fully qualified name that Class.getName returns, not the simple
        // name, or the comparison is always false.
        return ActivityManages.Companion.getAppManager().currentActivity().getClass().getName().equals(className);
    }

    /** The Activity behind a context, or null. */
    public static Activity scanForActivity(Context context) {
        return context == null ? null : ActivityManages.Companion.getAppManager().getActivityByContext(context);
    }
}
