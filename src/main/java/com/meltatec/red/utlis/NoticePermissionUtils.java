/*
 * Checks whether the app may post notifications and opens this app's settings pages. Every launch
 * adds NEW_TASK, so a non-Activity context can start it.
 */
package com.meltatec.red.utlis;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification permission, and the settings pages where the user grants what was refused.
 */
public class NoticePermissionUtils {

    /** Opens this app's page in the system settings. */
    public static void skipPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Whether notifications are on; when off, opens the app's notification settings. */
    public static boolean isNotificationEnabledStart(Context context) {
        if (isNotificationEnabled(context)) {
            return true;
        }
        // Opens the notification page of the app named by EXTRA_APP_PACKAGE.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // False comes back right after opening settings; what the user chooses there is known only
        // when the check runs again.
        return false;
    }
}
