/*
 * Shared dialog button handler whose click does nothing beyond the dialog's own dismissal.
 */
package com.meltatec.red.activity

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {

    }
}
