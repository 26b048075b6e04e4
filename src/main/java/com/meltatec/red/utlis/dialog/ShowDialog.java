/*
 * Builds and shows an AlertDialog whose two buttons report to an OnBottomClickListener, and makes
 * links in the message tappable.
 */
package com.meltatec.red.utlis.dialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A two-button dialog that the user must answer; links in the message can be tapped.
 */
public class ShowDialog {

    public interface OnBottomClickListener {
        void positive();

        void negative();
    }

    public void show(Context context, String title, CharSequence message, String yes, String no,
                     OnBottomClickListener listener) {
        // Not cancelable, so back or an outside tap cannot close it; only a button can. The
        // listener is called without a null check, so one must be given.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, (d, which) -> listener.positive())
                .setNegativeButton(no, (d, which) -> listener.negative())
                .create();
        dialog.show();
        // The message view is looked up after show(), once the dialog's content exists.
        // LinkMovementMethod makes spans such as URLSpan in the message respond to taps.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
