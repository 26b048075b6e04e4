/*
 * Shows a web page inside an X5 web view, taken from the "webUrl" intent extra and passed through
 * StringUtils.formatSQURL before loading. initView wires everything in one pass. The custom back
 * control walks the page history before leaving for LoginActivity. Page-start, error and
 * page-finish callbacks drive a no-network panel, its state icon and the title text. A retry
 * button reloads the current page.
 */
package com.meltatec.red.activity

import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.view.CrowView
import com.meltatec.red.view.X5WebView
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_select_organization.*

class SelectOrganizationActivity : BaseActivity(), X5WebView.TitleShowCallBack {

    // Empty until initView stores the formatted URL; the same value is then loaded into the web
    // view.
    var webUrl: String = ""

    override fun setLayoutId(): Int {
        return R.layout.activity_select_organization
    }

    override fun initView() {

        // Registers this activity, as a TitleShowCallBack, with the web view.
        webView.setCallBack(this)

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.visibility = View.GONE


        val bundle = intent.extras
        // The intent must carry extras, or the !! throws. A missing "webUrl" key yields null,
        // which goes to formatSQURL as it is.
        val url = bundle!!.getString("webUrl")
        webUrl = StringUtils.formatSQURL(url)
        webView.loadUrl(webUrl)
        // The on-screen back control steps back through the web history first. It leaves for
        // LoginActivity only once no history is left.
        iv_back.setOnItemSelectListener(object : CrowView.OnItemSelectListener {
            override fun onItemSelect() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    IntentUtils.skipActivity(this@SelectOrganizationActivity, LoginActivity::class.java)
                }
            }
        })

        webView.setWebViewClient(object : WebViewClient() {
            //页面开始加载时调用
            override fun onPageStarted(webView: com.tencent.smtt.sdk.WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                // Connectivity is checked on every page start. Going online hides the panel again,
                // so a successful retry clears it.
                if (NetworkUtils.isConnected()) {
                    findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_nonet, 0, 0)
                }
            }

            //报错
            override fun onReceivedHttpError(view: com.tencent.smtt.sdk.WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only a 404 changes the state icon. It does not make the panel visible, and other
                // status codes leave the icon as it was.
                when (errorResponse!!.statusCode) {
                    404 -> findViewById<TextView>(R.id.tv_state).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
                    else -> {
                    }
                }
            }

            override fun onReceivedError(view: com.tencent.smtt.sdk.WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                // Other load errors are only printed to standard output.
                println("errorCode = $errorCode")
            }

            //页面加载完成
            override fun onPageFinished(webView: com.tencent.smtt.sdk.WebView?, url: String?) {
                super.onPageFinished(webView, url)
                val title = webView!!.title
                val weburl = webView.url
                if (title.contains(weburl)) {
                    return
                }
                tv_title.text = webView.title
            }
        })
        stb_retry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reloading fires onPageStarted again, which re-runs the network check.
                webView.reload()
            }
        })
    }

    override fun initData() {
    }

    override fun isShow(isShow: Boolean) {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The hardware back key always leaves for LoginActivity without walking the web history,
        // unlike iv_back.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            IntentUtils.skipActivity(this, LoginActivity::class.java)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
