// Stand-in for FRDialog (not served by any registry): a Dialog showing one layout, optionally
// full width and at the bottom, with helpers to fill and wire its views by id.
package cn.jake.share.frdialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class FRDialog extends Dialog {

    FRDialog(Context context, int layoutId, boolean fullWidth, boolean fromBottom) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        Window window = getWindow();
        if (window == null) return;
        if (fullWidth) {
            // The theme's inset frame would keep margins, so the layout draws its own background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (fromBottom) window.setGravity(Gravity.BOTTOM);
    }

    /**
     * ImageView: its image. TextView: its icon, replacing the first compound drawable it has
     * (top if none). Other views: the background.
     */
    public void setImageDrawable(int viewId, Drawable drawable) {
        View view = findViewById(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            Drawable[] d = tv.getCompoundDrawablesRelative();
            int side = 1;
            for (int i = 0; i < d.length; i++) {
                if (d[i] != null) {
                    side = i;
                    break;
                }
            }
            d[side] = drawable;
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
        } else if (view != null) {
            view.setBackground(drawable);
        }
    }

    /** Sets the text of a TextView; other views are left alone. */
    public void setText(int viewId, CharSequence text) {
        View view = findViewById(viewId);
        if (view instanceof TextView) ((TextView) view).setText(text);
    }

    /** The dialog is dismissed when the listener returns true. */
    public void setOnClickListener(int viewId, FRDialogClickListener listener) {
        View view = findViewById(viewId);
        if (view == null) return;
        view.setOnClickListener(v -> {
            if (listener != null && listener.onDialogClick(v)) dismiss();
        });
    }

    public static class CommonBuilder {
        private final Context context;
        private int layoutId;
        private boolean fullWidth;
        private boolean fromBottom;

        public CommonBuilder(Context context) {
            this.context = context;
        }

        public CommonBuilder setContentView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public CommonBuilder setFullWidth() {
            this.fullWidth = true;
            return this;
        }

        public CommonBuilder setFromBottom() {
            this.fromBottom = true;
            return this;
        }

        /** Builds the dialog, shows it and returns it. */
        public FRDialog show() {
            FRDialog dialog = new FRDialog(context, layoutId, fullWidth, fromBottom);
            dialog.show();
            return dialog;
        }
    }
}
