/*
 * Keeps one shared instance that holds two independent spinner dialogs, one for native requests
 * and one for web-page requests, so hiding one never closes the other. Each show first dismisses
 * the dialog already in its slot, so a slot never holds two.
 */
package com.meltatec.red.utlis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * The spinning wait indicator, one for native requests and one a web page asks for.
 */
public class LoadingDialogUtil {

    private static LoadingDialogUtil instance;
    private Dialog dialog;
    private Dialog h5Dialog;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized LoadingDialogUtil getInstance() {
        if (instance == null) {
            instance = new LoadingDialogUtil();
        }
        return instance;
    }

    public void show(Context context) {
        hide();
        dialog = create(context);
        dialog.show();
    }

    public void hide() {
        dialog = dismiss(dialog);
    }

    public void showH5(Context context) {
        hideH5();
        h5Dialog = create(context);
        h5Dialog.show();
    }

    public void hideH5() {
        h5Dialog = dismiss(h5Dialog);
    }

    private static Dialog create(Context context) {
        Dialog loading = new Dialog(context);
        loading.setContentView(new ProgressBar(context));
        // Not cancelable, so back cannot close it; only hide or hideH5 does.
        loading.setCancelable(false);
        if (loading.getWindow() != null) {
            // A transparent window background leaves only the spinner visible.
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return loading;
    }

    /**
     * Always returns null, so callers clear their field in the same assignment. A dialog that is
     * not showing is left as it is.
     */
    private static Dialog dismiss(Dialog loading) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        return null;
    }
}
