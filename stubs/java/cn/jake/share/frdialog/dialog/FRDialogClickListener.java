// Stand-in for FRDialog (not served by any registry): click callback for a view in the dialog.
package cn.jake.share.frdialog.dialog;

import android.view.View;

public interface FRDialogClickListener {
    /** Returns true to dismiss the dialog after the click. */
    boolean onDialogClick(View v);
}
