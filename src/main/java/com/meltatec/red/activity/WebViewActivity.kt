/*
 * Hosts a web page in an X5 WebView inside a native shell and connects it to device features:
 * location, text-to-speech, share sheets, image picking and cropping, QR scan results and upgrade
 * checks. initView reads the launch extras, loads the page, styles the title bar and wires the web
 * clients. initData prepares TTS and the share icon lists. Results go back to the page through
 * evaluateJavascript, calling a function whose name was passed into these methods as a callback
 * string. One-shot flags on HttpsManager carry state between activity instances and result
 * callbacks, and each flag is reset once it is used.
 */
package com.meltatec.red.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.TextUtils
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.jake.share.frdialog.dialog.FRDialog

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.meltatec.red.MyApplication
import com.meltatec.red.R
import com.meltatec.red.adapter.ShareAdapter
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.jswebview.AppWebJavascript
import com.meltatec.red.jswebview.MyAMapLocationListener
import com.meltatec.red.jswebview.NativeApis
import com.meltatec.red.model.GlideEngineModel
import com.meltatec.red.model.LocationModel
import com.meltatec.red.model.RightCornerModel
import com.meltatec.red.model.RightItemModel
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.GsonUtils
import com.meltatec.red.utlis.InitData
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.utlis.NoticePermissionUtils
import com.meltatec.red.utlis.RegexUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.SizeUtils
import com.meltatec.red.utlis.StatusBarUtil
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.utlis.UpgradeUtils
import com.meltatec.red.utlis.WxShareUtils
import com.meltatec.red.view.ProgressView
import com.meltatec.red.view.X5WebView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.yalantis.ucrop.UCrop

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.Locale


import kotlinx.android.synthetic.main.activity_webview.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban

class WebViewActivity : BaseActivity(), X5WebView.TitleShowCallBack, TextToSpeech.OnInitListener, AMapLocationListener {
    override fun setLayoutId(): Int {
        return R.layout.activity_webview
    }

    /**
     * Flipped by the minimise button in modeOne's bottom dialog; nothing else in this class reads
     * it.
     */
    private var isShowWindow = false

    var tts: TextToSpeech? = null

    var shareDialog: Dialog? = null

    /**
     * Registered in initView and unregistered in onDestroy, so both methods must stay paired or
     * the receiver leaks.
     */
    private var upgradeReceiver: BroadcastReceiver? = null
    var gridview: GridView? = null

    var gestureDetector: GestureDetector? = null
    /**
     * A thin bar placed inside the WebView by initProgress and driven by onProgressChanged.
     */
    var progressView: ProgressView? = null

    var shareGridView: GridView? = null
    /**
     * The container that receives the full-screen custom view (for example video) while the
     * WebView is hidden.
     */
    var mConsLayout: ConstraintLayout? = null
    var mrightItemAdapter: ShareAdapter? = null
    var shareAdapter: ShareAdapter? = null

    var mAmapLocationClient: AMapLocationClient? = null
    var mAmapLocationOption: AMapLocationClientOption? = null
    /**
     * Held between onShowFileChooser and onActivityResult (request 99); it is invoked exactly once
     * per picker launch.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    var mLocationListener = MyAMapLocationListener()

    /**
     * One-shot permission for onReceivedTitle to show a title it would normally ignore. It is set
     * when the page is inline HTML loaded with loadData, and cleared after the first title.
     */
    var loaddataTitle = false

    /**
     * Passed through StringUtils.formatSQURL before it is used; it can also be raw HTML when the
     * QR flag is set.
     */
    var webUrl = ""

    /**
     * Both colour extras are strings of three comma-separated integers such as "51, 51, 51". Both
     * must be non-empty before initView applies either of them.
     */
    var titleRGB = ""
    var bgRGB = ""
    var myTitle = ""
    /**
     * When non-empty, refreshWebview passes it to the page once and then clears it.
     */
    var refreshIdentifier = ""

    /**
     * modeTwo rebuilds this list on every call from the parallel name and image lists below, so
     * items never pile up.
     */
    var rightItemModelList: MutableList<RightItemModel> = ArrayList()
    /**
     * Display names for the right-corner menu; rightImageSum must be at least as long. An empty
     * image entry falls back to the "nav_rule" drawable.
     */
    var rightItemSum: MutableList<String> = ArrayList()
    /**
     * Actions for menu positions 2 and beyond: position p reads index p - 2, because positions 0
     * and 1 are the fixed close and reload items.
     */
    var rightItemSumFun: MutableList<String> = ArrayList()
    var rightImageSum: MutableList<String> = ArrayList()

    var shareItemModelList: MutableList<RightItemModel> = ArrayList()
    /**
     * Parallel to shareItemTitleSum; both are filled in initData with four entries at indices 0 to
     * 3.
     */
    var shareItemImageSum: MutableList<String> = ArrayList<String>()
    var shareItemTitleSum: MutableList<String> = ArrayList<String>()
    /**
     * Name of the page function that onLocationChanged calls with the location JSON; it must be
     * set before a fix arrives.
     */
    var locationCallBack = ""

    /**
     * Parsed from a string extra, so a non-numeric value throws in initView.
     */
    var needExitBtn = 0
    lateinit var mUploadCallbackAboveL: ValueCallback<Array<Uri>>
    /**
     * Builds a full-width bar 2dp tall and adds it as a child of the WebView, so it overlays the
     * top edge of the page. It starts at 0 and stays hidden until loading progresses.
     */
    private fun initProgress() {
        progressView = ProgressView(this)
        progressView!!.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            SizeUtils.dp2px(2f)
        )
        progressView!!.setColor(ContextCompat.getColor(this, R.color.colorPrimary))
        progressView!!.progress = 0
        webView.addView(progressView)
    }

    override fun initView() {
        initProgress()
        // Extras are read by key and every value is unwrapped with !!, so a key present with a
        // null value throws. Keys the loop does not know are ignored.
        mConsLayout = findViewById(R.id.webview_container)
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras
            for (key in bundle!!.keySet()) {
                if (key == null) {
                    continue
                }
                when (key) {
                    "show" -> if (bundle.getBoolean("show")) {
                        isTitleShow(View.VISIBLE)
                    }
                    "titleRGB" -> titleRGB = bundle.getString("titleRGB")!!
                    "bgRGB" -> bgRGB = bundle.getString("bgRGB")!!
                    "webUrl" -> {
                        webUrl = bundle.getString("webUrl")!!
                        webUrl = StringUtils.formatSQURL(webUrl)
                    }
                    "title" -> myTitle = bundle.getString("title")!!
                    "needExitBtn" -> needExitBtn = bundle.getString("needExitBtn")!!.toInt()
                }
            }
        }
        // The title view is handed to the WebView before loading, so the first title event already
        // has a target.
        webView.callBack = this
        webView.setTvTitle(tv_title)
        // The QR flag is a one-shot handoff from onActivityResult (request 1). It is cleared
        // before use so only this new instance takes the special path.
        if (HttpsManager.qrcode == 1) {
            HttpsManager.qrcode = 0
            if (RegexUtils.isURL(webUrl)) {
                // URL content is loaded with the stored access token as a Bearer Authorization
                // header.
                val map = HashMap<String, String>()
                map["Authorization"] =
                    "Bearer " + SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
                webView.loadUrl(webUrl, map)
            } else {
                val webSettings = webView.settings
                webSettings.defaultTextEncodingName = "UTF-8"
                // Non-URL content is treated as a whole HTML document. Setting the flag lets its
                // title replace the bar text even though a data page's title would usually be
                // skipped.
                loaddataTitle = true
                webView.loadData(webUrl, "text/html; charset=UTF-8", null)
            }
        } else {
            // Ordinary launches load the URL with no extra headers.
            webView.loadUrl(webUrl)
        }
        if (titleRGB != "" && bgRGB != "") {
            // Each part has its whitespace stripped and is parsed as an Int, so "255, 0, 10"
            // becomes Color.rgb(255, 0, 10). Fewer than three parts or a non-number throws.
            val titleRgb = titleRGB.split(",".toRegex()).toTypedArray()
            val t1 = titleRgb[0].replace("\\s".toRegex(), "").toInt()
            val t2 = titleRgb[1].replace("\\s".toRegex(), "").toInt()
            val t3 = titleRgb[2].replace("\\s".toRegex(), "").toInt()
            tv_title!!.setTextColor(Color.rgb(t1, t2, t3))
            val bgRGB = bgRGB.split(",".toRegex()).toTypedArray()
            val r = bgRGB[0].replace("\\s".toRegex(), "").toInt()
            val g = bgRGB[1].replace("\\s".toRegex(), "").toInt()
            val b = bgRGB[2].replace("\\s".toRegex(), "").toInt()
            // The background colour is shared by the status bar and every title-bar view so they
            // read as one band; the status bar icons are then switched for a dark background.
            window.statusBarColor = Color.rgb(r, g, b)
            tv_title!!.setBackgroundColor(Color.rgb(r, g, b))
            iv_back!!.setBackgroundColor(Color.rgb(r, g, b))
            aw_tv_right!!.setBackgroundColor(Color.rgb(r, g, b))
            view3.setBackgroundColor(Color.rgb(r, g, b))
            StatusBarUtil.setLightStatusBar(this, false, false)
        }
        // The on-screen back button first walks the page history and only closes the activity when
        // there is no history left.
        iv_back!!.setOnItemSelectListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }

        btn_back.setOnClickListener(View.OnClickListener { finish() })

        // Runs whatever script text HttpsManager.JSmethod currently holds inside the page.
        tv_title_right.setOnClickListener(View.OnClickListener { webView.loadUrl("javascript:" + HttpsManager.JSmethod) })

        stb_retry.setOnClickListener(View.OnClickListener { webView.reload() })

        webView.setOnLongClickListener(WebViewLongClickListener(this))

        // Location permission is requested only for pages whose URL starts with this prefix. A
        // denial shows a toast when the system would still show a rationale. Otherwise the user is
        // sent to the app's permission settings.
        if (webUrl.startsWith("https://kq")) {
            RxPermissions(this)
                .requestEach(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .subscribe {
                    if (!it.granted) {
                        if (it.shouldShowRequestPermissionRationale) {
                            ToastUtils.showShort("您拒绝定位权限申请")
                        } else {
                            NoticePermissionUtils.skipPermissionSetting(
                                this@WebViewActivity
                            )
                        }
                    }
                }
        }
        // Exposes AppWebJavascript to page scripts as the global "app" object.
        webView.addJavascriptInterface(AppWebJavascript(this), "app")
        webView.webViewClient = InitViewWebViewClient(this)
        webView.webChromeClient = object : WebChromeClient() {
            private var mCustomView: View? = null
            private var mCustomCallback: IX5WebChromeClient.CustomViewCallback? = null
            override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
                super.onShowCustomView(view, callback)

                // Only one custom view is shown at a time; a second request is dismissed at once
                // through its own callback.
                if (mCustomView != null) {
                    callback!!.onCustomViewHidden()
                    return
                }
                mCustomView = view
                if (mConsLayout != null) {
                    mConsLayout!!.addView(mCustomView)
                }
                mCustomCallback = callback
                // Hides the WebView and forces landscape while the custom view is on screen;
                // onHideCustomView undoes both.
                webView.visibility = View.GONE
                StatusBarUtil.transparencyBar(this@WebViewActivity)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun onHideCustomView() {
                // The WebView is made visible again even when no custom view is tracked, so a
                // stray hide call still restores the page.
                webView.visibility = View.VISIBLE
                if (mCustomView == null) {
                    return
                }
                mCustomView!!.visibility = View.GONE
                if (mConsLayout != null) {
                    mConsLayout!!.removeView(mCustomView)
                }
                if (mCustomCallback != null) {
                    mCustomCallback!!.onCustomViewHidden()
                }
                mCustomView = null
                requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                StatusBarUtil.setLightStatusBar(this@WebViewActivity, true, false)
                super.onHideCustomView()
            }

            // A title that appears in the URL or starts with "http" is usually a placeholder, not
            // a real title. It is shown only when loaddataTitle permits it once. Any other
            // non-empty title always replaces the bar text.
            override fun onReceivedTitle(webview: WebView?, title: String?) {
                super.onReceivedTitle(webview, title)
                if (!TextUtils.isEmpty(title)) {
                    if (webview!!.url.contains(title!!) || title
                            .startsWith("http")
                    ) {
                        if (loaddataTitle) {
                            loaddataTitle = false
                            tv_title!!.text = title
                        }
                    } else {
                        tv_title!!.text = title
                    }
                } else {
                    if (loaddataTitle) {
                        loaddataTitle = false
                        tv_title!!.text = title
                    }
                }
                // On releases below Marshmallow, a title containing "404" swaps the error-state
                // icon on tv_state.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (title!!.contains("404")) {
                        tv_state.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            R.drawable.image_404,
                            0,
                            0
                        )
                    }
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar is hidden. For any lower value it is made visible again, so a new
                // navigation brings it back.
                if (newProgress == 100) progressView!!.visibility =
                    View.GONE else {
                    if (!progressView!!.isShown) {
                        progressView!!.visibility = View.VISIBLE
                    }
                    progressView!!.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>?,
                acceptType: String?,
                capture: String?
            ) {
                super.openFileChooser(uploadMsg, acceptType, capture)
            }

            override fun onShowFileChooser(
                pWebview: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Opens the system image picker under request 99. Returning true tells the WebView
                // the callback will be answered later, from onActivityResult.
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, 99)
                fileChooserCallback = filePathCallback
                return true
            }
        }
        // The right-corner button opens the modeTwo bottom menu.
        aw_tv_right.setOnItemSelectListener {
            modeTwo()
        }

        val intentFilter = IntentFilter()

        intentFilter.addAction(CommonVar.UPGRADE_CHECK_NOTIF)
        upgradeReceiver = UpgradeBroad()
        registerReceiver(upgradeReceiver, intentFilter)
        // When the stored flag equals "1", an online upgrade starts right away; checkUpgrade runs
        // on every launch regardless.
        if (SPStaticUtils.getString(CommonVar.CHECK_IS_UPGRADE)!! == "1") {
            UpgradeUtils().upgradeOnline(this)
        }
        UpgradeUtils().checkUpgrade(this)
    }

    fun systemShareMiniProgram(
        title: String?,
        desc: String?,
        url: String?,
        icon: String?,
        userName: String?,
        path: String?,
        callback: String?
    ) {
        // Builds a bottom share sheet with a single entry: the loop keeps only index 2 of the
        // share lists, so grid position 0 is that entry.
        val contentView = LayoutInflater.from(this).inflate(R.layout.gl_share, null)
        // The dialog is created once and reused. A call made while it is showing is ignored, so
        // overlapping share requests cannot stack.
        if (shareDialog == null) {
            shareDialog = Dialog(this, R.style.DialogTheme1)
        }
        if (shareDialog!!.isShowing) {
            return
        }
        shareDialog!!.setContentView(contentView)
        // With no url, the sheet cannot be cancelled by tapping outside or pressing back; the user
        // must pick the entry or press cancel.
        if (url == null) {
            shareDialog!!.setCancelable(false)
        }
        shareGridView = contentView.findViewById(R.id.share_gride)
        val dismissTv = contentView.findViewById<TextView>(R.id.share_cancel)
        shareItemModelList.clear()
        for (i in shareItemImageSum!!.indices) {
            val imageName = shareItemImageSum!![i]
            val drawableId = resources.getIdentifier(imageName, "drawable", packageName)
            val drawable = resources.getDrawable(drawableId)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )
            val rightItemModel =
                RightItemModel(shareItemTitleSum!![i], drawable)
            if (i == 2) {
                shareItemModelList.add(rightItemModel)
            }
        }
        shareAdapter = ShareAdapter(this, shareItemModelList)
        shareGridView!!.adapter = shareAdapter
        // Both cancel and item taps call the page function named by callback with the string
        // "true". For callback "onShare" this runs onShare("true").
        dismissTv.setOnClickListener {
            webView.evaluateJavascript(
                "$callback(\"true\")",
                EvaluateJsCallback
            )
            shareDialog!!.dismiss()
        }
        shareGridView!!.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                when (position) {
                    0 -> WxShareUtils.shareMiniProgram(
                        this@WebViewActivity,
                        "YOUR_WECHAT_APP_ID",
                        url,
                        title,
                        desc,
                        icon,
                        userName,
                        path
                    )
                }
                webView.evaluateJavascript(
                    "$callback(\"true\")",
                    EvaluateJsCallback
                )
                shareDialog!!.dismiss()
            }
        // The dialog window is stretched to full width and anchored to the bottom before show();
        // with no window, the sheet is never shown.
        val window = shareDialog!!.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.BOTTOM
            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = lp
            shareDialog!!.show()
        }
    }

    fun systemShare(title: String?, desc: String?, url: String?, icon: String?, callback: String?) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.gl_share, null)
        // The theme is chosen only when the dialog is first created; later calls reuse it whatever
        // their url is.
        if (shareDialog == null) {
            shareDialog = if (url == null) {
                Dialog(this, R.style.DialogTheme0)
            } else {
                Dialog(this, R.style.DialogTheme)
            }
        }
        if (shareDialog!!.isShowing) {
            return
        }
        shareDialog!!.setContentView(contentView)
        if (url == null) {
            shareDialog!!.setCancelable(false)
        }
        shareGridView = contentView.findViewById(R.id.share_gride)
        val dismissTv = contentView.findViewById<TextView>(R.id.share_cancel)
        shareItemModelList.clear()
        for (i in shareItemImageSum!!.indices) {
            val imageName = shareItemImageSum!![i]
            val drawableId = resources.getIdentifier(imageName, "drawable", packageName)
            val drawable = resources.getDrawable(drawableId)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )
            val rightItemModel =
                RightItemModel(shareItemTitleSum!![i], drawable)
            // With no url, only indices 0 and 2 are kept, so the sheet shows two items at
            // positions 0 and 1. With a url, all four are shown in list order.
            if (url == null) {
                if (i == 0) {
                    shareItemModelList.add(rightItemModel)
                }
                if (i == 2) {
                    shareItemModelList.add(rightItemModel)
                }
            } else {
                shareItemModelList.add(rightItemModel)
            }
        }
        shareAdapter = ShareAdapter(this, shareItemModelList)
        shareGridView!!.adapter = shareAdapter
        dismissTv.setOnClickListener {
            webView.evaluateJavascript("$callback(\"true\")", EvaluateJsCallback)
            shareDialog!!.dismiss()
        }
        // Taps are handed to ShareItemClickListener together with the share data and the callback
        // name.
        shareGridView!!.onItemClickListener =
            ShareItemClickListener(
                this,
                url,
                title,
                desc,
                icon,
                callback
            )
        val window = shareDialog!!.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.gravity = Gravity.BOTTOM
            window.setWindowAnimations(R.style.main_menu_animStyle)
            window.attributes = lp
            shareDialog!!.show()
        }
    }

    private fun modeTwo() {
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog, null)
        // A new dialog is built on each call, unlike the share sheets, so nothing is reused
        // between opens.
        val alertDialog_two = Dialog(this, R.style.DialogTheme)
        alertDialog_two.setContentView(inflate)
        gridview = inflate.findViewById(R.id.gridview)
        val quxiao = inflate.findViewById<TextView>(R.id.cancel)
        rightItemModelList.clear()
        for (i in rightItemSum!!.indices) {
            var drawableId: Int
            // An empty image name falls back to the "nav_rule" drawable. Any other name must match
            // a drawable resource, or getDrawable fails on the zero identifier.
            drawableId = if (rightImageSum!![i] == "") {
                resources.getIdentifier("nav_rule", "drawable", packageName)
            } else {
                resources.getIdentifier(rightImageSum!![i], "drawable", packageName)
            }
            val drawable = resources.getDrawable(drawableId)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )
            val rightItemModel =
                RightItemModel(rightItemSum!![i], drawable)
            rightItemModelList.add(rightItemModel)
        }
        mrightItemAdapter = ShareAdapter(this, rightItemModelList)
        gridview!!.setAdapter(mrightItemAdapter)
        quxiao.setOnClickListener(ModeTwoClickListener(alertDialog_two))
        // Position 0 closes the activity and 1 reloads the page. Any later position p sends
        // rightItemSumFun[p - 2] to the page, but only when the entry contains "func". For
        // example, position 3 uses entry 1. The dialog is dismissed in every case.
        gridview!!.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            when (position) {
                0 ->
                    finish()
                1 ->
                    webView.reload()
                else ->
                    if (rightItemSumFun[position - 2].contains("func")) {
                        NativeApis(webView).postMessage(rightItemSumFun[position - 2])
                    }
            }
            alertDialog_two.dismiss()
        })
        val dialogWindow = alertDialog_two.window!!
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        val lp = dialogWindow.attributes
        lp.width =
            ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle)
        dialogWindow.attributes = lp
        alertDialog_two.show()
    }

    private fun modeOne() {
        // Shows a full-width bottom dialog with close, refresh, rules, settings and minimise
        // actions. Each click handler returns true after acting.
        val dialog = FRDialog.CommonBuilder(this).setContentView(R.layout.article_bottom_dialog).setFullWidth()
            .setFromBottom().show()
        dialog.setImageDrawable(R.id.common_rule, resources.getDrawable(R.drawable.logo))
        dialog.setText(R.id.commom_exit, "关闭")
        dialog.setText(R.id.commom_refresh, "刷新")
        dialog.setText(R.id.common_rule, RightCornerModel.Attendancerules)
        dialog.setOnClickListener(
            R.id.common_minisize
        ) { view: View? ->
            isShowWindow = !isShowWindow
            true
        }
        dialog.setOnClickListener(R.id.dialog_cancel) { view: View? ->
            NativeApis(webView).postMessage("{\"func\":\"goToSetting\",\"params\":{\"msg\":\"goToSetting\"},\"callback\":\"get_version\"}")
            true
        }
        dialog.setOnClickListener(
            R.id.commom_exit
        ) { view: View? ->
            finish()
            true
        }
        dialog.setOnClickListener(
            R.id.common_rule
        ) { view: View? ->
            webView.loadUrl("javascript:" + HttpsManager.JSmethod)
            true
        }
        dialog.setOnClickListener(
            R.id.commom_refresh
        ) { view: View? ->
            webView.reload()
            true
        }
    }

    /**
     * Shows or hides the divider, title and back button together; the "show" extra uses this to
     * reveal the bar.
     */
    fun isTitleShow(visible: Int) {
        view3.visibility = visible
        tv_title!!.visibility = visible
        iv_back!!.visibility = visible
    }

    /**
     * Maps WebViewClient error constants to a long toast with the code and a short description.
     * Unknown codes show the number alone.
     */
    private fun ToastErrCode(errorCode: Int) {
        when (errorCode) {
            WebViewClient.ERROR_AUTHENTICATION -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_AUTHENTICATION 服务器上的用户身份验证失败"
            )
            WebViewClient.ERROR_BAD_URL -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_BAD_URL URL格式不正确"
            )
            WebViewClient.ERROR_CONNECT -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_CONNECT 无法连接到服务器"
            )
            WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_FAILED_SSL_HANDSHAKE 无法执行SSL握手"
            )
            WebViewClient.ERROR_FILE -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_FILE 通用文件错误"
            )
            WebViewClient.ERROR_FILE_NOT_FOUND -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_FILE_NOT_FOUND 找不到文件"
            )
            WebViewClient.ERROR_HOST_LOOKUP -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_HOST_LOOKUP 服务器或代理主机名查找失败"
            )
            WebViewClient.ERROR_IO -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_IO 服务器读取失败"
            )
            WebViewClient.ERROR_PROXY_AUTHENTICATION -> ToastUtils.showLong(
                "webview加载接收的错误码："
                        + errorCode + "=ERROR_PROXY_AUTHENTICATION 代理上的用户身份验证失败"
            )
            WebViewClient.ERROR_REDIRECT_LOOP -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_REDIRECT_LOOP 重定向过多"
            )
            WebViewClient.ERROR_TIMEOUT -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_TIMEOUT 连接超时"
            )
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> ToastUtils.showLong(
                "webview加载接收的错误码："
                        + errorCode + "=ERROR_TOO_MANY_REQUESTS 在此加载过程中请求太多"
            )
            WebViewClient.ERROR_UNKNOWN -> ToastUtils.showLong(
                "webview加载接收的错误码：" + errorCode
                        + "=ERROR_UNKNOWN 一般错误"
            )
            WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> ToastUtils.showLong(
                "webview加载接收的错误码："
                        + errorCode + "=ERROR_UNSUPPORTED_AUTH_SCHEME 不支持的身份验证方案（不是基本或摘要）"
            )
            WebViewClient.ERROR_UNSUPPORTED_SCHEME -> ToastUtils.showLong(
                "webview加载接收的错误码："
                        + errorCode + "=ERROR_UNSUPPORTED_SCHEME 不支持的URI方案"
            )
            else -> ToastUtils.showLong("webview加载接收的错误码：" + errorCode)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground asks the page to refresh. A pending script in
        // HttpsManager.lastjs is then replayed once and its flag cleared.
        refreshWebview()
        if (HttpsManager.IS_REFRESH_JS == 1) {
            webView.evaluateJavascript(HttpsManager.lastjs, EvaluateJsCallback)
            HttpsManager.IS_REFRESH_JS = 0
        }
    }

    override fun initData() {
        // The application context is used so the engine is not tied to this activity; onInit
        // receives the outcome.
        tts = TextToSpeech(MyApplication.appContext, this)
        tts!!.setPitch(1.0f)
        tts!!.setSpeechRate(0.8f)
        // Indices must stay aligned with shareItemTitleSum. Index 2 is the WeChat-friend entry
        // that systemShareMiniProgram relies on; indices 0 and 2 are the ones systemShare keeps
        // when there is no url.
        shareItemImageSum.add(0, "share_qq")
        shareItemImageSum.add(1, "share_qqz")
        shareItemImageSum.add(2, "share_wx")
        shareItemImageSum.add(3, "share_wxf")
        shareItemTitleSum.add(0, "QQ好友")
        shareItemTitleSum.add(1, "QQ空间")
        shareItemTitleSum.add(2, "微信好友")
        shareItemTitleSum.add(3, "微信朋友圈")
    }

    fun setNavTitle(title: String?) {
        tv_title!!.setText(title)
    }

    /**
     * Back walks the web history first. With no history, a visible back button closes the
     * activity. Otherwise the home screen is opened and the activity keeps running.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            } else {
                if (iv_back.visibility == View.VISIBLE) {
                    finish()
                    return true
                }
                val home = Intent(Intent.ACTION_MAIN)
                home.addCategory(Intent.CATEGORY_HOME)
                home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(home)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Title-visibility notifications from X5WebView are received but cause no change here.
     */
    override fun isShow(isShow: Boolean) {}
    override fun onDestroy() {
        // The WebView is removed from its parent before its children are cleared and it is
        // destroyed, so the view tree no longer holds it.
        webView?.let {
            if (webView != null) {
                (webView.parent as ViewGroup).removeView(webView)
                webView.removeAllViews()
                webView.destroy()
            }
        }
        tts?.shutdown()
        mAmapLocationClient?.onDestroy()
        super.onDestroy()
        // Runs after super.onDestroy; it relies on initView having registered the receiver.
        unregisterReceiver(upgradeReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful crop is resolved to a file path and compressed in the current app language.
        // A crop error shows its code.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri: Uri?
            resultUri = data?.let { UCrop.getOutput(it) }
            val imgPath = GlideEngineModel.getRealFilePath(this, resultUri)
            luban(Static.language(this), imgPath)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            val cropError = data?.let { UCrop.getError(it) }
            ToastUtils.showShort("剪切错误码：" + cropError)
        }


        // Answers the file chooser with the single picked Uri, or with an empty array on cancel,
        // so the page's input is released either way.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK && data != null) {
                val result = data.data
                fileChooserCallback!!.onReceiveValue(arrayOf(result!!))
            } else {
                fileChooserCallback!!.onReceiveValue(arrayOf())
            }
        }


        // The returning activity supplies ready-made script text in its "callback" extra, which is
        // run as is.
        if (666 == requestCode && data != null) {
            val callBack = data?.getStringExtra("callback")
            webView.evaluateJavascript(callBack, MapResultCallback)
        }

        // A QR result opens a new WebViewActivity with the QR flag set. A host that is parse-less
        // becomes "", so such text takes the HTML branch.
        if (requestCode == 1 && data != null) {
            val myUrl = data.getStringExtra("result")!!
            val bundle = Bundle()
            val host = Uri.parse(myUrl).host ?: ""
            // The configured host or any subdomain of it gets the stored postfix appended after
            // "?". Any other text is wrapped in the qrContent page instead.
            if (host == "company.example" || host.endsWith(".company.example")) {
                bundle.putString(
                    "webUrl",
                    myUrl + "?" + SPStaticUtils.getString(CommonVar.QRCODE_PODTFIX)
                )
                HttpsManager.qrcode = 1
            } else {
                bundle.putString("webUrl", qrContent(myUrl))
                HttpsManager.qrcode = 1
            }
            IntentUtils.skipBundleActivity(this, WebViewActivity::class.java, bundle)
            // Returning here keeps the request-777 branch from running for a QR result.
            return
        }
        // Builds callbackValue([finalValue]) and runs it, so "onFace" with "\"ok\"" becomes
        // onFace(["ok"]). finalValue is then cleared so the result is sent only once.
        if (777 == requestCode && HttpsManager.finalValue != "") {
            val finalValueMethod =
                (HttpsManager.callbackValue + "([" + HttpsManager.finalValue + "])").trimIndent()
            webView.evaluateJavascript(finalValueMethod, FaceCameraResultCallback)
            HttpsManager.finalValue = ""
        }
    }

    /**
     * Luban compresses the image in the background and skips files under about 100 KB.
     * CropLubanCompressListener receives the result together with the language.
     */
    fun luban(lang: String, imagePath: String?) {
        Luban.with(this)
                .load(imagePath)
                .ignoreBy(100)
                .setCompressListener(CropLubanCompressListener(this, lang))
                .launch()
    }

    /**
     * Clearing both references makes the next getLocation build a fresh client through initMap.
     */
    fun destroyMap() {
        mAmapLocationClient?.onDestroy()
        mAmapLocationClient = null
        mAmapLocationOption = null
    }

    fun initMap() {
        // The map configuration runs before the client is constructed. If construction throws, the
        // method returns and the client stays null.
        InitData().configGaode(this)
        try {
            mAmapLocationClient = AMapLocationClient(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        mAmapLocationClient!!.setLocationListener(this)
        mAmapLocationOption = AMapLocationClientOption()
        // Requests one high-accuracy fix with an address and allows mock locations. stop then
        // start restarts any fix already in progress.
        mAmapLocationOption!!.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
        mAmapLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mAmapLocationOption!!.isOnceLocationLatest = true
        mAmapLocationOption!!.interval = 1000
        mAmapLocationOption!!.isNeedAddress = true
        mAmapLocationOption!!.isMockEnable = true
        if (null != mAmapLocationClient) {
            mAmapLocationClient!!.setLocationOption(mAmapLocationOption)
            mAmapLocationClient!!.stopLocation()
            mAmapLocationClient!!.startLocation()
        }
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (null != aMapLocation) {
            // A successful fix is sent as JSON to the function named by locationCallBack, for
            // example setLoc({...}). Failures show and log the SDK's error text. A null location
            // is ignored.
            if (aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                val model = LocationModel()
                model.locationName = aMapLocation.address
                model.latitude = aMapLocation.latitude
                model.longitude = aMapLocation.longitude
                var onExecuteCallbackToJS = GsonUtils.toJson(model)
                onExecuteCallbackToJS = "$locationCallBack($onExecuteCallbackToJS)"
                webView.evaluateJavascript(onExecuteCallbackToJS, EvaluateJsCallback)
            } else {
                ToastUtils.showShort(aMapLocation.errorInfo)
                Log.e("高德定位", aMapLocation.errorInfo)
            }
        }
    }

    fun ttsh(gender: String?, text: String?) {
        // Only "male" gets the 0.01 pitch; any other value, including null, gets 0.1.
        if (gender == "male") {
            tts!!.setPitch(0.01f)
        } else {
            tts!!.setPitch(0.1f)
        }
        // QUEUE_FLUSH drops anything still being spoken before this text starts.
        tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utterance")

        // Repeats the text twice more after the first reading finishes
        tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            // Counts the extra readings: onDone speaks again while the count is below 2, so the
            // text is heard three times in total. Each ttsh call installs a new listener,
            // replacing the previous one and its count.
            var i = 0
            override fun onStart(utteranceId: String) {

                Log.i("", utteranceId)
            }

            override fun onDone(utteranceId: String) {
                Log.i("", utteranceId)

                if (i < 2) {
                    tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utterance")
                    i++
                }
            }

            override fun onError(utteranceId: String) {

                Log.i("", utteranceId)
            }
        })
    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Chinese is preferred. If its voice data is missing or the language is unsupported,
            // US English is used instead.
            val result = tts!!.setLanguage(Locale.CHINESE)
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.i("文本转语音", "没成功")
                tts!!.language = Locale.US
            }
        }
    }

    fun refreshWebview() {
        if (webView != null) {
            // A pending identifier is passed to homePageNeedRefresh once and then cleared.
            // Otherwise the function is called with no argument. Only one call happens per
            // invocation.
            if (refreshIdentifier != "") {
                webView.evaluateJavascript(
                    "javascript:homePageNeedRefresh('$refreshIdentifier')",
                    EvaluateJsCallback
                )
                refreshIdentifier = ""
                return
            }
            webView.evaluateJavascript("javascript:homePageNeedRefresh()", EvaluateJsCallback)
        }
    }

    private fun qrContent(myUrl: String): String {
        // The scanned text is escaped separately for the HTML body and for the script string literal
        val htmlUrl = TextUtils.htmlEncode(myUrl)
        val jsUrl = myUrl.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c")
            .replace("\n", "\\n").replace("\r", "\\r")
        // Returns a complete HTML page for text that is not a trusted link. The page shows the
        // escaped text between string resources, and the script holds the text in the variable
        // content.
        return "<!DOCTYPE html>\n" +
        "<html>\n" +
        "  <head>\n" +
        "    <meta http-equiv=\"Content-Language\" content=\"zh-CN\">\n" +
        "    <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n" +
        "    <meta id=\"viewport\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" />\n" +
        "    <meta content=\"telephone=no\" name=\"format-detection\" />\n" +
        "    <title>" + resources.getString(R.string.tips_content) + "</title>\n" +
        "    <style>\n" +
        "            html{-ms-text-size-adjust:100%;-webkit-text-size-adjust:100%}body{line-height:1.6;font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif}body,h1,h2,h3,h4,p,ul,ol,dl,dd,fieldset,textarea{margin:0}fieldset,legend,textarea,input,button{padding:0}button,input,select,textarea{font-family:inherit;font-size:100%;margin:0;*font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif}ul,ol{padding-left:0;list-style-type:none}a img,fieldset{border:0}a{text-decoration:none}\n" +
        "\n" +
        "            h1{font-size: 20px;}\n" +
        "            a,a:visited {color: #576b95;}\n" +
        "            .text_color{color:#888888}\n" +
        "            .title_color{color:#000000}\n" +
        "            .desc{color:#b2b2b2;margin-top:5px}\n" +
        "            .warn{color:#b71414}\n" +
        "            .tips{font-size:13px;color:#b2b2b2}\n" +
        "            html{height:100%;}\n" +
        "            body{background-color:#ffffff;font-size:14px;}\n" +
        "            .page_msg{padding:38% 12px 0;text-align:center}\n" +
        "            .icon_area{margin-bottom:19px}\n" +
        "            .text_area{margin-bottom:40px}\n" +
        "            .text_area.title{margin-bottom:12px}\n" +
        "            .opr_area{margin-bottom:25px}\n" +
        "            .extra_area{margin-bottom:20px}\n" +
        "            .extra_area li{display: inline-block;border-left: 1px solid #576b95;line-height: 12px;font-size: 12px;padding: 0 10px;}\n" +
        "            .extra_area li:first-child{border:none;}\n" +
        "            .icon_msg{width:100px;height:100px;vertical-align:middle;display:inline-block}\n" +
        "\n" +
        "            .btn {\n" +
        "              display: inline-block;\n" +
        "              margin-left: auto;\n" +
        "              margin-right: auto;\n" +
        "              padding-left: 60px;\n" +
        "              padding-right: 60px;\n" +
        "              font-size: 18px;\n" +
        "              text-align: center;\n" +
        "              text-decoration: none;\n" +
        "              overflow: visible;\n" +
        "              border-radius: 5px;\n" +
        "              -moz-border-radius: 5px;\n" +
        "              -webkit-border-radius: 5px;\n" +
        "              box-sizing: border-box;\n" +
        "              -moz-box-sizing: border-box;\n" +
        "              -webkit-box-sizing: border-box;\n" +
        "              color: #09bb07;\n" +
        "              line-height: 2.3em;\n" +
        "              -webkit-tap-highlight-color: rgba(255, 255, 255, 0);\n" +
        "            }\n" +
        "            .btn_primary {\n" +
        "              border:1px solid #09bb07;\n" +
        "            }\n" +
        "\n" +
        "            @media screen and (min-height:416px){\n" +
        "                .extra_area{position:fixed;left:0;bottom:0;width:100%}\n" +
        "            }\n" +
        "\n" +
        "            @media screen and (max-height:480px){\n" +
        "                .page_msg{padding-top:75px;}\n" +
        "            }\n" +
        "\n" +
        "            @media screen and (min-width:340px){\n" +
        "                .page_msg{padding-left:15px;padding-right:15px;}\n" +
        "            }\n" +
        "\n" +
        "            @media screen and (min-width:375px){\n" +
        "\n" +
        "            }\n" +
        "\n" +
        "            @media screen and (orientation : landscape){ \n" +
        "                .page_msg{padding-top:100px;}\n" +
        "            }\n" +
        "\n" +
        "            .link{color:#000;font-size:18px;padding:7px 10px;margin:12px 0;border:1px solid #ccc;word-wrap: break-word;word-break: break-all;}\n" +
        "            .minorLink{text-align: center;margin-top:40px;}\n" +
        "\n" +
        "        </style>\n" +
        "  </head>\n" +
        "  <body>\n" + "  <div class=\"page_msg\">\n" +
        "      <div class=\"text_area\">\n" +
        "          <p class=\"title\">" + resources.getString(R.string.one_content) + "</p>\n" +
        "          <div class=\"link\">" + htmlUrl + "</div>\n" +
        "          <p class=\"desc\">" + resources.getString(R.string.two_content) + "</p>\n" +
        "          <p class=\"desc\">" + resources.getString(R.string.three_content) + "</p>\n" +
        "      </div>\n" +
        "  </div>\n" + "\t<script>\n" + "\t\tvar content = \"" + jsUrl + "\";\n" +
        "        function reportURL(){\n" +
        "\t\t\twindow.location = \"http://jubao.qq.com/cn/jubao?appname=wireless&subapp=weixin&jubaotype=url&uin=0&originuin=&url=\" + encodeURIComponent(encodeURIComponent(content));\n" +
        "        }\n" + "\t</script>\n" + "\n" + "  </body>\n" + "</html>"
    }

    fun getLocation() {
        // The client is built lazily on first use; later calls restart it to get a new single fix.
        if (mAmapLocationClient == null) {
            initMap()
        } else {
            mAmapLocationClient!!.stopLocation()
            mAmapLocationClient!!.startLocation()
        }
    }

    inner class UpgradeBroad : BroadcastReceiver() {
        /**
         * Any broadcast matching the registered action starts an online upgrade for this activity.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            UpgradeUtils().upgradeOnline(this@WebViewActivity)
        }
    }

    class Static {
        companion object {
            /**
             * The stored "morelang" value "chinese" maps to "zh_CN" and "english" to "en". An
             * empty value or "system" follows the device language: for example, en_US gives "en".
             * Any other stored value keeps the "zh_CN" default.
             */
            fun language(context: Context): String {
                var language = "zh_CN"
                val state = SPStaticUtils.getString("morelang")
                when (state) {
                    "", "system" -> {
                        val string = LanguageUtils.getLanguage(context)
                        if (string.contains("zh")) {
                            language = "zh_CN"
                        } else {
                            language = "en"
                        }
                    }
                    "chinese" -> language = "zh_CN"
                    "english" -> language = "en"
                }
                return language
            }

            /**
             * Uploads the image only when a network is connected; offline, it hides the progress
             * bar and shows a toast.
             */
            fun faceupload(lang: String, file: File, context: Activity, uploadProgressBar: ProgressBar) {
                if (NetworkUtils.isConnected()) {
                    // The file is sent as an image/png part named "multipartFile", using the
                    // file's own name.
                    val requestBody =
                        RequestBody.create(MediaType.parse("image/png"), file)
                    val part = MultipartBody.Part.createFormData(
                        "multipartFile",
                        file.name,
                        requestBody
                    )
                    val compositeDisposable = CompositeDisposable()
                    // The upload runs as one emission passed through FaceUploadFunction. Work runs
                    // on IO and results come back on the main thread for FaceUploadObserver, which
                    // holds the progress bar and the disposable container.
                    HttpsManager.photo = 1
                    Observable.just(FaceUploadParams())
                        .concatMap(
                            FaceUploadFunction(
                                lang,
                                part
                            )
                        )
                        .compose(RxHelper.observableIO2Main(context))
                        .subscribe(
                            FaceUploadObserver(
                                context,
                                uploadProgressBar,
                                compositeDisposable
                            )
                        )
                } else {
                    uploadProgressBar.visibility = View.GONE
                    ToastUtils.showLong("网路状况太差，请检查网络后重试\n上传失败")
                }
            }
        }
    }
}
