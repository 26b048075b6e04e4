/*
 * initData sets up a high-accuracy location client that also asks for addresses. The loaded page
 * reaches the client through AttendanceJs, and onDestroy releases it.
 */
package com.meltatec.red

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.jswebview.AttendanceJs
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.InitData
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.view.X5WebView

/**
 * The enterprise login's main screen: the stored web page, with the attendance bridge as the
 * page's `app` object, which reads the location client below.
 */
class MainActivity : BaseActivity() {

    var mAmapLocationClient: AMapLocationClient? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        // This runs before the client is built. If construction throws, the catch leaves
        // mAmapLocationClient null.
        InitData().configGaode(this)
        try {
            mAmapLocationClient = AMapLocationClient(applicationContext)
            val option = AMapLocationClientOption()
            option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            option.isNeedAddress = true
            // The client is only configured here; nothing in this class starts it.
            mAmapLocationClient!!.setLocationOption(option)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initView() {
        val webView = findViewById<X5WebView>(R.id.webView)
        // The interface is registered before loadUrl so the page's scripts find app from the first
        // load.
        webView.addJavascriptInterface(AttendanceJs(this), "app")
        webView.loadUrl(SPStaticUtils.getString(CommonVar.WEB_URL))
    }

    override fun onBackPressed() {
        val webView = findViewById<X5WebView>(R.id.webView)
        // Back moves through the page history first and closes the screen only when no history is
        // left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        mAmapLocationClient?.onDestroy()
        super.onDestroy()
    }
}
