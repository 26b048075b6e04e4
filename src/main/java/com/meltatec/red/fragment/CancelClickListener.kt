/*
 * Dialog button listener that does nothing; MessageFragment passes it as its negative button.
 */
package com.meltatec.red.fragment

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
