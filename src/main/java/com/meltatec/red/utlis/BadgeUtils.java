/*
 * Broadcasts the badge count to launchers that listen for the badge intent, naming this app's
 * launcher activity, which it finds from the package's launch intent.
 */
package com.meltatec.red.utlis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the launcher icon, through the badge broadcast launchers listen for.
 */
public class BadgeUtils {

    public static void setCount(int count, Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are sent as 0, so -3 becomes 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // When the package has no launch intent, the class name is sent as "".
        intent.putExtra("badge_count_class_name", launcher == null ? "" : launcher.getClassName());
        context.sendBroadcast(intent);
    }
}
