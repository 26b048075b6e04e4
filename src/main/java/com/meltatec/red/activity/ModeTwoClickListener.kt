/*
 * Dismisses the Dialog it was built with, whichever view was clicked.
 */
package com.meltatec.red.activity

import android.app.Dialog
import android.view.View

internal class ModeTwoClickListener(private val dialogtwo: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialogtwo.dismiss()
    }
}
