/*
 * Shows a web page under a title bar, configured from string extras in the launching Intent.
 * onCreate registers the activity with ActivityManages and sets the layout. initView then reads
 * the extras into the fields, optionally recolors the title bar, wires the back view to finish()
 * and loads the URL. The status-bar calls in onCreate run after initView, so they are applied
 * last.
 */
package com.meltatec.red.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.red.R
import com.meltatec.red.utlis.ActivityManages
import com.meltatec.red.utlis.StatusBarUtil
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.view.CrowView
import com.meltatec.red.view.RightCornerView
import com.tencent.smtt.sdk.WebView

class WebviewAgreementActivity : AppCompatActivity() {
    /**
     * These fields are filled only by initView; an empty string means the extra was not supplied.
     */
    var myTitle = ""
    var webUrl = ""
    var titleRGB = ""
    var bgRGB = ""
    var needExitBtn = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //添加到栈中
        ActivityManages.getAppManager().addActivity(this)
        // The layout must be set before initView, because initView looks up its views with
        // findViewById.
        setContentView(setLayoutId())
        initData()
        initView()
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)

        StatusBarUtil.setLightStatusBar(this, true,false)
    }

    fun initView() {
        val bundle = intent.extras
        // The extras bundle must exist, or the !! throws. Each recognised key except "show" must
        // hold a String, read with getString!!. "needExitBtn" must be decimal text, or parseInt
        // throws NumberFormatException.
        for (s in bundle!!.keySet()) {
            when (s) {
                "webUrl" -> {
                    webUrl = StringUtils.formatSQURL(bundle.getString("webUrl")!!)
                }
                "needExitBtn" -> {
                    needExitBtn = Integer.parseInt(bundle.getString("needExitBtn")!!)
                }
                "titleRGB" -> {
                    titleRGB = bundle.getString("titleRGB")!!
                }
                "bgRGB" -> {
                    bgRGB = bundle.getString("bgRGB")!!
                }
                "title" -> {
                    myTitle = bundle.getString("title")!!
                }
                "show" -> if (bundle.getBoolean("show")) {
                    isTitleShow(View.VISIBLE)
                }
            }
        }
        // Colors apply only when both strings are present. Each string needs at least three
        // comma-separated integers, and extra parts are ignored. For example, "255, 128, 0" splits
        // into "255", " 128" and " 0", whitespace is stripped, and the result is Color.rgb(255,
        // 128, 0).
        if (titleRGB != "" && bgRGB != "") {
            val titleRGBList = titleRGB.split(",").toTypedArray()
            val red = titleRGBList[0].replace("\\s".toRegex(), "").toInt()
            val green = titleRGBList[1].replace("\\s".toRegex(), "").toInt()
            val blue = titleRGBList[2].replace("\\s".toRegex(), "").toInt()
            findViewById<TextView>(R.id.tv_title2).setTextColor(Color.rgb(red, green, blue))
            val bgRGBList = bgRGB.split(",").toTypedArray()
            val red1 = bgRGBList[0].replace("\\s".toRegex(), "").toInt()
            val green1 = bgRGBList[1].replace("\\s".toRegex(), "").toInt()
            val blue1 = bgRGBList[2].replace("\\s".toRegex(), "").toInt()
            // The background color goes to the status bar and every title-bar view so they form
            // one band; setLightStatusBar is then called with false.
            window.statusBarColor = Color.rgb(red1, green1, blue1)
            findViewById<TextView>(R.id.tv_title2).setBackgroundColor(Color.rgb(red1, green1, blue1))
            findViewById<CrowView>(R.id.iv_back2).setBackgroundColor(Color.rgb(red1, green1, blue1))
            findViewById<RightCornerView>(R.id.aw_tv_right2).setBackgroundColor(Color.rgb(red1, green1, blue1))
            findViewById<View>(R.id.view32).setBackgroundColor(Color.rgb(red1, green1, blue1))
            StatusBarUtil.setLightStatusBar(this, false,false)
        }
        // The back view closes this activity.
        findViewById<CrowView>(R.id.iv_back2).setOnItemSelectListener(object : CrowView.OnItemSelectListener {
            override fun onItemSelect() {
                finish()
            }
        })
        // The title is set after the loop, so it shows the "title" extra, or stays empty if none
        // was given.
        findViewById<TextView>(R.id.tv_title2).text = myTitle
        findViewById<WebView>(R.id.webView2).loadUrl(webUrl)
    }

    fun setLayoutId(): Int {
        return R.layout.activity_webview_agreement
    }

    fun initData() {}
    /**
     * Starts cls with an Intent that has no extras; the context is used only to build that Intent.
     */
    fun startSkipActivity(context: Context, cls: Class<*>) {
        val intent = Intent(context, cls)
        startActivity(intent)
    }

    /**
     * Toggles the divider, title and back views together; the right-corner view is not changed.
     */
    fun isTitleShow(visible: Int) {
        findViewById<View>(R.id.view32).visibility = visible
        findViewById<TextView>(R.id.tv_title2).visibility = visible
        findViewById<CrowView>(R.id.iv_back2).visibility = visible
    }
}
