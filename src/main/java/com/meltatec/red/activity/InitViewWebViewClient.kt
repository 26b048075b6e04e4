/*
 * Routes navigation and errors of an X5 WebView for WebViewActivity, reading and updating that
 * activity's views. Links starting with tel: open the dialer, while Alipay or WeChat links raise a
 * confirmation dialog whose Open button is handled by OpenExternalAppClickListener. Any other link
 * gets the default handling. Connection failures show the offline view, and page starts hide it
 * again. After each page finishes, the back button's visibility is set from the history position.
 */
package com.meltatec.red.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.meltatec.red.R
import com.meltatec.red.utlis.AppUtils
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.view.X5WebView
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import java.util.Locale


/**
 * All UI access goes through activity, which provides views, string resources, myTitle and
 * needExitBtn.
 */
internal class InitViewWebViewClient(private val activity: WebViewActivity) : WebViewClient() {

    /**
     * Prefixes are checked in order: tel: first, then the payment schemes. Returning true stops
     * the WebView from loading the URL itself, and the !! makes a null request throw.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request!!.url
        if (url.toString().startsWith("tel:")) {
            activity.startActivity(Intent(Intent.ACTION_DIAL).setData(url))
            return true
        }
        // Alipay / WeChat schemes: ask the user before handing over to the external app
        if (url.toString().lowercase(Locale.getDefault()).startsWith("alipays:")
            || url.toString()
            .lowercase(Locale.getDefault()).startsWith("alipay")
            || url.toString().lowercase(Locale.getDefault()).startsWith("weixin")) {
            // The app name and tip are wrapped in quotes so they stand out in the dialog message.
            val appName = "\"" + AppUtils.getAppName() + "\""
            var tip: String? = null
            var uri: Uri? = null
            // A URL starting with weixin but not weixin: matches neither branch, so tip and uri
            // stay null and are passed on as null.
            if (url.toString().lowercase(Locale.getDefault()).startsWith("alipays:")
                || url.toString().lowercase(Locale.getDefault())
                .startsWith("alipay")) {
                tip = "\"" + activity.resources.getString(R.string.string_alipay) + "\""
                uri = Uri.parse("https://d.alipay.com")
            } else if (url.toString().lowercase(Locale.getDefault()).startsWith("weixin:")) {
                tip = "\"" + activity.resources.getString(R.string.string_wechat) + "\""
                uri = Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.tencent.mm&info=E04FD3DEDFCE4F1893377017DF5E0921")
            }
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(appName + activity.resources.getString(R.string.string_want_to_open) + tip)
            // Because the dialog can't be cancelled, the user must choose a button. Cancel has a
            // null listener, so it only dismisses the dialog.
            builder.setCancelable(false)
            builder.setPositiveButton(activity.resources.getString(R.string.string_open), OpenExternalAppClickListener(activity, url, tip, uri))
            builder.setNegativeButton(R.string.face_cancel, null)
            val dialog = builder.create()
            dialog.show()
            // This returns true at once, before the user answers, so the scheme is never loaded
            // inside the page.
            return true
        }

        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * This string-URL overload handles only tel:, so payment schemes get no dialog on this path.
     */
    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
        return if (url!!.startsWith("tel:")) {
            activity.startActivity(Intent(Intent.ACTION_DIAL).setData(Uri.parse(url)))
            true
        } else {
            super.shouldOverrideUrlLoading(webView, url)
        }
    }

    /**
     * Every request passes through unchanged.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }

    override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
        super.onPageStarted(webView, url, bitmap)
        // The offline view is only ever hidden here; onReceivedError is what shows it.
        if (NetworkUtils.isConnected()) {
            activity.findViewById<View>(R.id.ll_not_network).visibility = View.GONE
        }
        // An empty myTitle leaves the current title text in place.
        if (activity.myTitle != "") {
            (activity.findViewById<View>(R.id.tv_title) as TextView).text = activity.myTitle
        }
    }

    override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(webView, errorCode, description, failingUrl)
        // host lookup, connect, timeout and unknown errors
        if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT || errorCode == ERROR_UNKNOWN) {
            val notNetwork: LinearLayout = activity.findViewById(R.id.ll_not_network)
            notNetwork.visibility = View.VISIBLE //让没有网络的视图显示出来
        }
        // The same fixed scene tag is set on load, HTTP and SSL errors alike.
        CrashReport.setUserSceneTag(activity, 160484)
    }

    override fun onReceivedHttpError(webView: WebView?, webResourceRequest: WebResourceRequest?, webResourceResponse: WebResourceResponse?) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse)

        CrashReport.setUserSceneTag(activity, 160484)
        // A null response throws here. Only a 404 changes the UI.
        val errorCode = webResourceResponse!!.statusCode
        if (errorCode == 404) {
            //在这里显示404页面提示
            val tvState: TextView = activity.findViewById(R.id.tv_state)
            // The slots are start, top, end and bottom, so the 404 image sits above the text.
            tvState.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                R.drawable.image_404,  //小图的资源id
                0, 0)
        }
    }

    override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError)

        CrashReport.setUserSceneTag(activity, 160484)
        // The load is cancelled rather than continuing past the certificate error.
        sslErrorHandler!!.cancel()
    }

    override fun onPageFinished(webView: WebView?, url: String?) {
        super.onPageFinished(webView, url)
        val webBackForwardList = activity.findViewById<X5WebView>(R.id.webView).copyBackForwardList()
        val currentIndex = webBackForwardList.currentIndex
        // Index 0 is the first page in history, so there is nothing to go back to.
        if (currentIndex == 0) {
            val textView = activity.findViewById<TextView>(R.id.btn_back)
            textView.visibility = View.GONE //隐藏返回键
        } else if (activity.needExitBtn == 1) {
            val backButton = activity.findViewById<TextView>(R.id.btn_back)
            backButton.visibility = View.VISIBLE
        } else {
            val backButton = activity.findViewById<TextView>(R.id.btn_back)
            backButton.visibility = View.GONE
        }
    }
}
