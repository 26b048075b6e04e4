/*
 * Resets a DragImageView's slider: it swaps the two tip animations, re-enables the seek bar, and
 * animates its progress from its current value back to zero over animeTime.
 */
package com.example.verificationcodedemo.widget

import android.animation.ValueAnimator
import com.meltatec.red.R

internal class ResetRunnable(private val dragImage: DragImageView) :
    Runnable {
    override fun run() {
        dragImage.tipsShowAnime(false)
        dragImage.tips2ShowAnime(true)
        //滑块状态恢复
        dragImage.sb!!.isEnabled = true
        val position = dragImage.sb!!.progress
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.setDuration(dragImage.animeTime).start()
        animator.addUpdateListener { animation ->
            val percent = animation.animatedValue as Float
            // Progress scales down with the animated fraction, for example position 80 at percent
            // 0.5 gives 40.
            dragImage.sb!!.progress = (position * percent).toInt()
            dragImage.setSbThumb(R.drawable.drag_btn_n)
            dragImage.sb!!.progressDrawable = dragImage.context.resources.getDrawable(R.drawable.drag_seek_progress)
        }
    }

}
