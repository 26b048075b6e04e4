/*
 * Long-press handler for WebViewActivity that reads the X5WebView hit test result. Only for an
 * image, or an image inside a link, does it show a confirm dialog. That dialog's OK button saves
 * the image through SaveImageClickListener, and its cancel button does nothing.
 */
package com.meltatec.red.activity

import android.app.AlertDialog
import android.view.View
import com.meltatec.red.R
import com.meltatec.red.view.X5WebView
import com.tencent.smtt.sdk.WebView

class WebViewLongClickListener constructor (private val activity: WebViewActivity) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {

        val webView = activity.findViewById<X5WebView>(R.id.webView)

        val result = webView.hitTestResult
        if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("提示")
            builder.setMessage("保存图片到本地")
            builder.setPositiveButton("确认", SaveImageClickListener(activity,result))
            builder.setNegativeButton("取消", CancelClickListener)
            builder.create().show()
            // Returning true consumes the long press; false lets the view's default long-press
            // handling run.
            return true
        }
        return false
    }

}
