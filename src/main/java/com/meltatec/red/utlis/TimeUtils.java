/*
 * Formats and compares times with the pattern "yyyy-MM-dd HH:mm:ss" in the default time zone, and
 * decides whether to refresh a token using a 6-hour margin.
 */
package com.meltatec.red.utlis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as text, and the token expiry rule: a token is renewed within 6 hours of its expiry.
 */
public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    private static final long REFRESH_BEFORE = 6 * 60 * 60 * 1000L;

    public static String millis2String(long millis) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe.
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(millis));
    }

    public static String getNowString() {
        return millis2String(System.currentTimeMillis());
    }

    /** Whole hours from the second time to the first; negative when the first is earlier. */
    public static int getHourNumber(String time, String from) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
        try {
            // Integer division truncates toward zero: 90 minutes gives 1, and -90 minutes gives
            // -1. Text that fails to parse gives 0.
            return (int) ((format.parse(time).getTime() - format.parse(from).getTime()) / (60 * 60 * 1000L));
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Like "GMT+08:00". */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Whether the token needs renewing: with fromServer, exp is the expiry the server gave in
     * seconds; otherwise the expiry stored at the last login or refresh is used.
     */
    public static boolean needRefreshToken(int exp, boolean fromServer) {
        // Multiplying exp by 1000L is done in long arithmetic, so it does not overflow. A missing
        // stored expiry reads as -1, which always leads to a refresh.
        long expireMillis = fromServer ? exp * 1000L : SPStaticUtils.getLong(CommonVar.EXPIRE_TIME);
        // With 5 hours left this is under the 6-hour margin and gives true; with 7 hours left it
        // gives false.
        return expireMillis - System.currentTimeMillis() < REFRESH_BEFORE;
    }
}
