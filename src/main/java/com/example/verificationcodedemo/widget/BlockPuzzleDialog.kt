/*
 * A dialog that keeps one result listener, set through setOnResultsListener; nothing in this class
 * calls that listener.
 */
package com.example.verificationcodedemo.widget

import android.app.Dialog
import android.content.Context

/**
 * A slide-to-verify check; the app only sets its listener and never shows it.
 */
class BlockPuzzleDialog(context: Context) : Dialog(context) {

    interface OnResultsListener {
        fun onResultsClick(result: String)
    }

    private var listener: OnResultsListener? = null

    fun setOnResultsListener(listener: OnResultsListener) {
        this.listener = listener
    }
}
