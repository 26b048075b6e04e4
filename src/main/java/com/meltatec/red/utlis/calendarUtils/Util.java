/*
 * Asks the clock app to set an alarm with a label and time, either through its own screen or
 * silently.
 */
package com.meltatec.red.utlis.calendarUtils;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * Sets an alarm in the phone's clock app.
 */
public class Util {

    /** skipUi 1: set it without opening the clock app. */
    public static void createAlarm(Context context, String message, long hour, int minutes, int skipUi) {
        // Only skipUi == 1 skips the clock app's screen; any other value opens it. The hour is
        // narrowed to int because EXTRA_HOUR is an int extra. The new-task flag lets a
        // non-activity context start it.
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_MESSAGE, message)
                .putExtra(AlarmClock.EXTRA_HOUR, (int) hour)
                .putExtra(AlarmClock.EXTRA_MINUTES, minutes)
                .putExtra(AlarmClock.EXTRA_SKIP_UI, skipUi == 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app handles the intent, nothing happens and no error is raised.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
