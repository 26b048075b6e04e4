package com.example.verificationcodedemo.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * A slide-to-verify check: the user drags the bar to its end, and the listener hears the result.
 */
class BlockPuzzleDialog(context: Context) : Dialog(context) {

    interface OnResultsListener {
        fun onResultsClick(result: String)
    }

    private var listener: OnResultsListener? = null

    fun setOnResultsListener(listener: OnResultsListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 48, 48, 48)
        val hint = TextView(context)
        hint.text = "向右拖动滑块完成验证"
        val bar = SeekBar(context)
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seekBar.progress == seekBar.max) {
                    listener?.onResultsClick("success")
                    dismiss()
                } else {
                    seekBar.progress = 0
                }
            }
        })
        layout.addView(hint)
        layout.addView(bar)
        setContentView(layout)
    }
}
