/*
 * Maps the tapped position to a share target. If a QQ target is chosen while QQ is not installed,
 * it shows a toast instead; otherwise it builds the QQ bundle or calls WxShareUtils for WeChat. In
 * every case the page's callback is then run with "true" and the sheet is closed.
 */
package com.meltatec.red.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.meltatec.red.R
import com.meltatec.red.utlis.AppUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.utlis.WxShareUtils
import com.meltatec.red.view.X5WebView
import com.tencent.connect.share.QQShare
import com.tencent.connect.share.QzoneShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

/**
 * An item of the share sheet: sends the page to QQ, QQ zone, a WeChat friend or WeChat moments
 * (only QQ and a WeChat friend when the page gave no address), then tells the page and closes the
 * sheet.
 */
internal class ShareItemClickListener(private val activity: WebViewActivity, private val url: String?,
                                      private val title: String?, private val desc: String?,
                                      private val icon: String?, private val callback: String?) :
    AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // This list must match the order of the sheet's items. Without a url, position 1 is
        // WECHAT; with a url, position 1 is QZONE.
        val targets = if (url == null) listOf(QQ, WECHAT) else listOf(QQ, QZONE, WECHAT, MOMENTS)
        val target = targets[position]
        // QQ is 0 and QZONE is 1, so target <= QZONE covers both. For example, position 0 without
        // QQ installed becomes NO_QQ and only shows the toast.
        when (if (target <= QZONE && !AppUtils.isAppInstalled(QQ_PACKAGE)) NO_QQ else target) {
            NO_QQ -> ToastUtils.showShort("您还未安装QQ客户端")
            QQ -> {
                val params = Bundle()
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc)
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, icon)
                Tencent.createInstance(QQ_APP_ID, activity).shareToQQ(activity, params, IgnoredAnswer)
            }
            QZONE -> {
                val params = Bundle()
                params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT)
                params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title)
                params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, desc)
                params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url)
                // Qzone takes a list of image addresses. A null icon becomes "" so the list holds
                // a string.
                params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, arrayListOf(icon ?: ""))
                Tencent.createInstance(QQ_APP_ID, activity).shareToQzone(activity, params, IgnoredAnswer)
            }
            // WXSceneSession sends the page to a chat, and WXSceneTimeline sends it to moments. No
            // install check runs for these targets.
            WECHAT -> WxShareUtils.shareWeb(activity, WECHAT_APP_ID, url, title, desc, SendMessageToWX.Req.WXSceneSession)
            MOMENTS -> WxShareUtils.shareWeb(activity, WECHAT_APP_ID, url, title, desc, SendMessageToWX.Req.WXSceneTimeline)
        }
        // This runs even after the toast or a cancelled share, so the page gets "true" from every
        // tap.
        activity.findViewById<X5WebView>(R.id.webView).evaluateJavascript("$callback(\"true\")", EvaluateJsCallback)
        activity.shareDialog?.dismiss()
    }

    /** QQ's answer to a share; the page was already told. */
    private object IgnoredAnswer : IUiListener {
        override fun onComplete(response: Any?) {}

        override fun onError(error: UiError?) {}

        override fun onCancel() {}
    }

    companion object {
        /**
         * Fixed target codes. NO_QQ is -1, so it cannot match any position.
         */
        private const val QQ = 0
        private const val QZONE = 1
        private const val WECHAT = 2
        private const val MOMENTS = 3
        private const val NO_QQ = -1
        private const val QQ_PACKAGE = "com.tencent.mobileqq"
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
