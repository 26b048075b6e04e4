/*
 * Shows toasts on the application context; a call from a background thread is posted to the main
 * thread's Handler.
 */
package com.meltatec.red.utlis;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meltatec.red.MyApplication;

/**
 * Shows toasts from any thread.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        show(StringUtils.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShort(String format, Object... args) {
        // String.format uses the default locale.
        show(String.format(format, args), Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence text, int duration) {
        // Null text shows nothing.
        if (text == null) {
            return;
        }
        Runnable toast = () -> Toast.makeText(MyApplication.Companion.getAppContext(), text, duration).show();
        // On the main thread the toast is shown at once, so it keeps its order with the caller's
        // other UI work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            MAIN.post(toast);
        }
    }
}
