/*
 * Converts dp to pixels using the system display density.
 */
package com.meltatec.red.utlis;

import android.content.res.Resources;

/**
 * Unit conversions.
 */
public class SizeUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
        // 0.5 = 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
