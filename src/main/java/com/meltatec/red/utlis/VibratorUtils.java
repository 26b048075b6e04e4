/*
 * Vibrates with one fixed waveform, and only when the device has a vibrator.
 */
package com.meltatec.red.utlis;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Vibrates the phone: a short double buzz, repeated from the given index (-1: once).
 */
public class VibratorUtils {

    public static void VibratorControl(Context context, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // The timings alternate off and on: wait 0, buzz 400 ms, pause 200 ms, buzz 400 ms.
            // repeat is an index into this array.
            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 400, 200, 400}, repeat));
        }
    }
}
