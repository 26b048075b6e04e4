/*
 * Bridges a web page's script to native Android features: a JSON message comes in through
 * postMessage, is turned into a WebModel off the main path, and is then dispatched by its func
 * name in workWebModel. Each branch either runs a native action (token checks, navigation,
 * permissions, camera, sharing, storage, push alias) or answers the page by evaluating
 * "callback(value)" in the same X5WebView. State is shared through the SPStaticUtils preference
 * store, static fields on HttpsManager and other classes, and this object's token timing fields
 * (lastGetToken, checkTokeTime, isFreshing, refreshTimes). Many branches cast the WebView's
 * context to WebViewActivity, HomeActivity or AppCompatActivity, so they depend on which activity
 * hosts the view.
 */
package com.meltatec.red.jswebview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import cn.jpush.android.api.JPushInterface

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.meltatec.red.FaceCertification.FaceCameraActivity
import com.meltatec.red.MyApplication
import com.meltatec.red.R
import com.meltatec.red.activity.ChangePasswordActivity
import com.meltatec.red.activity.CheckPasswordActivity
import com.meltatec.red.activity.HomeActivity
import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.activity.MapViewActivity
import com.meltatec.red.activity.MyUCropActivity
import com.meltatec.red.activity.PhotoSelectActivity
import com.meltatec.red.activity.SelectOrganizationActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.event.MessageEvent
import com.meltatec.red.event.ThirdSelectEvent
import com.meltatec.red.model.ChackTokenModel
import com.meltatec.red.model.GlideEngineModel
import com.meltatec.red.model.LoginModel
import com.meltatec.red.model.WebModel
import com.meltatec.red.model.WifiBssidModel
import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.service.MyReceiver
import com.meltatec.red.service.TagAliasOperatorHelper
import com.meltatec.red.utlis.ActivityManages
import com.meltatec.red.utlis.AppUtils
import com.meltatec.red.utlis.BadgeUtils
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.DataClearUtil
import com.meltatec.red.utlis.GsonUtils
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.utlis.NoticePermissionUtils
import com.meltatec.red.utlis.OrgMemberParseUtils
import com.meltatec.red.utlis.RequestWorksUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.StatusBarUtil
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.TimeUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.utlis.VibratorUtils
import com.meltatec.red.utlis.calendarUtils.CalendarEvent
import com.meltatec.red.utlis.calendarUtils.CalendarProviderManager
import com.meltatec.red.utlis.calendarUtils.Util
import com.meltatec.red.utlis.dialog.LoadingDialogUtil
import com.meltatec.red.view.CrowView
import com.meltatec.red.view.RightCornerView
import com.meltatec.red.view.X5WebView
import com.meltatec.red.zxing.CaptureActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebStorage
import com.yalantis.ucrop.UCrop

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Random

import org.greenrobot.eventbus.EventBus

/**
 * Holds one X5WebView and its context; every reply to the page is sent back through that same
 * view, so one instance serves exactly one page.
 */
@Suppress("UNCHECKED_CAST")
class NativeApis(webView: X5WebView) {

    /**
     * The constant values are the func strings that page scripts send; workWebModel matches on
     * them exactly, so renaming a value breaks the matching script call.
     */
    companion object {

        const val CHECK_TOKEN = "checkToken" //检查
        const val GET_WIFI = "getWiFi" //获取WiFi信号
        const val GET_TOKEN = "getToken" //获取token
        const val LISTEN_INTERNET = "listenInternet" //是否联网

        const val GO_TO_SETTING = "goToSetting" //去设置页面
        const val GO_TO_WIFI = "goToWifi" //去Wifi页面
        const val OUTAPP = "outApp" //推向后台
        const val WEBVIEW_CLOSED = "webviewClosed" //退出登录

        const val OPEN_MESSAGE = "openMessage" //是否推送消息
        const val GET_NOTIFICATION_OPENSTATE = "getNotificationOpenState" //推送权限状态

        const val GET_LOCATION = "getLocation" //获取精准定位信息
        const val OPEN_SYSTEM_MAP = "openSystemMap" //打开系统地图

        const val NOT_NETWORK = "noNetwork"//请求无网络
        const val REQUEST_FAIL = "requestFail"//请求失败

        const val GET_CACHE = "getCache"// 获取缓存的URL
        const val SAVE_URL_CACHE = "saveCache"// 保存缓存的值

        const val GET_RED_TOKEN = "getRedToken" //获取RedToken
        const val OPEN_HOME_PAGE = "openHomePage" // 打开首页


        const val GET_FONT_SIZE = "getFontSize" // 获取字体缩放比例

        /**
         * addCalendar
         */
        const val SET_ALARM_CLOCK = "setAlarmClock"//设置日历事件

        /**
         * imageChioce
         */
        const val OPEN_CAMERRA = "openCamera"//拍照
        const val GET_IMAGES = "getImages"//选择图片

        const val CONTROL_VIBRATION = "vibrate"//控制震动

        /**
         * 获取电话
         */
        const val GET_SIM_COUNTRYCODE = "getSIMCountryCode" //获取SIM卡国家代码
        const val GET_CALL_PHONE = "callPhone"//拨打电话

        /**
         * 内存存储
         */
        const val HANDLE_MEMORY = "handleMemory"//存储用户数据

        /**
         * 系统分享
         */
        const val SYSTEM_SHARE = "systemShare"//系统分享

        const val RECG_FACE_CAMERA = "recgFaceCamera"//人脸识别

        const val APP_CHECK_SERVICE = "appCheckService"

        /**
         * 改变状态栏
         */
        const val SET_STATUS_BAR_COLOR = "setStatusBarColor"
        /**
         * 打开原生H5
         */
        const val OPEN_NATIVE_H5_VIEW = "openNativeH5View"

        /**
         * Handled only when the host is a WebViewActivity, which receives the gender and text
         * parameters.
         */
        const val TEXT_TO_SPEECH = "TextToSpeech"

        /**
         * The two "pass" functions move script text between pages: the LAST variant posts it on
         * EventBus, while the NOW variant runs it in this page at once.
         */
        const val PASS_PRAM_TO_LAST_VIEW = "passPramToLastView"
        const val PASS_PRAM_TO_NOW_VIEW = "passPramToNowView"


        const val WEB_LOGIN = "webLogin"//网页登录

        const val SET_NAV_TITLE = "setNavTitle"//设置标题

        const val SET_NAV_RIGHT_BTN = "setNavRightBtn"//设置右上角按钮
        const val BACK = "back"//返回键

        const val OPEN_NAV_CONTROLLER = "openNavController"//创建新页面

        /**
         * 更改角标
         */
        const val SET_BADGE_NUM = "setBadgeNum"

        /**
         * 获取语系
         */
        const val GET_LANGUAGE = "getLanguage"

        /**
         * 获取qrCode
         */
        const val QR_CODE = "QRCode"

        /**
         * 获取时区
         */
        const val GET_TIME_ZONE = "getTimeZone"

        /**
         * 修改web地址
         */
        const val CHANGE_WEB_URL = "changeWebURL"

        /**
         * 刷新Token
         */
        const val REFRESH_TOKEN = "refreshToken"

        /**
         * 加载loading
         */
        const val LOADING_H5_HIDE = "loadingH5Hide"
        const val LOADING_H5_SHOW = "loadingH5Show"

        /**
         * 获取缓存大小
         */
        const val GET_CACHE_SIZE = "getCacheSize"

        /**
         * 清理缓存
         */
        const val CLEAN_CACHES = "cleanCaches"

        /**
         * 获取版本号
         */
        const val GET_VERSION = "getVersion"

        /**
         * 打开第三方应用
         */
        const val OPEN_THIRD_PARTY_APP = "openThirdPartyApp"

        /**
         * 退出登录
         */
        const val LOGOUT = "logout"


        /**
         * 小程序分享
         */
        const val SYSTEM_SHARE_MINIPROGRAM = "shareMiniProgram"

        /**
         * Answers the page by calling its callback with no arguments.
         */
        const val OPEN_H5_VC = "openH5Vc"


        /**
         * 設置消息角標
         */
        const val SET_MSG_BADGE_NUM = "setMsgBadgeNum"

        /**
         * 隐藏导航
         */
        const val CHANG_NAV_BAR_HIDDEN = "changeNavBarHidden"

        /**
         * 客服
         */
        const val CONSULTATION = "consultation"

        /**
         * Always answered with the string "false".
         */
        const val MESSAGE_SHELL_POP = "messageShellPop"
        /**
         * 高德地图
         */
        const val OPEN_GAOD_MAP = "openGaodMap"
        /**
         * No branch in workWebModel matches this value, so such a message falls into the else
         * branch and gets a no_func reply when it carries a callback.
         */
        const val GET_POSITION_MAP = "getPositionMap"

        /**
         * 获取app编号
         */
        const val GET_APP_CODE = "getAppCode"

        /**
         * No branch matches this value either, so it is answered with no_func like any unknown
         * function.
         */
        const val GET_H5_MSG_BADGE_NUM = "getH5MsgBadgeNum"
        /**
         * 打开应用市场
         */
        const val OPEN_APP = "openApp"

        /**
         * web关闭导航栏和导航按钮
         */
        const val WEB_GUIDANCE_SHOW = "webGuidanceShow"

        /** The text as the inside of a single-quoted script string. */
        fun quoted(text: String): String =
                text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
    }


    /**
     * 外部页面传过来的webview
     */
    var webView: X5WebView? = null
    /**
     * Taken from the WebView in init; branches cast it to specific activity classes, so the view
     * must be hosted by one of those activities.
     */
    var context: Context? = null

    /**
     * Starts in epoch seconds but REFRESH_TOKEN subtracts it from milliseconds and then stores
     * milliseconds; so the first REFRESH_TOKEN always sees a gap far above 30000 and passes the
     * timing window.
     */
    var lastGetToken: Long = System.currentTimeMillis() / 1000


    /**
     * Runs once per instance; after this webView and context stay fixed for the object's life.
     */
    init {
        this.webView = webView
        context = webView.context
    }

    /**
     * Millisecond time of the last server token check made by CHECK_TOKEN; starting at 0 makes the
     * first check always go to the server.
     */
    var checkTokeTime: Long = 0

    /**
     * Entry point exposed to page scripts: the raw string is mapped to a WebModel by
     * PostMessageFunction, moved through RxHelper.observableIO2Main, and handed to workWebModel in
     * onBaseNext.
     */
    @JavascriptInterface
    fun postMessage(msg: String) {
        // PostMessageFunction turns the message string into the WebModel that every branch below
        // reads (func, callback and params).
        Observable.just(msg).map(PostMessageFunction)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(object : BaseObserver<WebModel>() {
                    override fun onBaseNext(data: WebModel?) {
                        // The non-null assertion means a null model throws here, before any of the
                        // flag updates below.
                        workWebModel(data!!)
                        // Every message that has params rewrites IS_TITLE_VISIBLE: true only when
                        // navBarHidden equals 1, false for any other value.
                        if (data.params != null) {
                            if (data.params.navBarHidden == 1) {
                                SPStaticUtils.put(CommonVar.IS_TITLE_VISIBLE, true)
                            } else {
                                SPStaticUtils.put(CommonVar.IS_TITLE_VISIBLE, false)
                            }
                        }
                        // For LISTEN_INTERNET the callback name is also kept in preferences under
                        // CALL_BACK, after workWebModel has already sent the immediate "1" or "0"
                        // reply.
                        if (data.func == LISTEN_INTERNET) {
                            SPStaticUtils.put(CommonVar.CALL_BACK, data.callback)
                        }
                    }

                    // Failures in parsing or dispatching are dropped; the page gets no reply.
                    override fun onBaseError(message: String?) {}

                })
    }

    /**
     * 获取Red Token（红账号）
     *
     * @param token     公司Token
     * @param userId    用户id
     * @param webModel  传给js的值
     */
    @SuppressLint("CheckResult")
    fun getRedToken(token: String, userId: String, webModel: WebModel) {
        // A new CompositeDisposable is made on every call and handed to the observer; nothing in
        // this class keeps or clears it.
        val compositeDisposable = CompositeDisposable()
        // An empty HashMapNull seeds the chain; GetRedTokenFunction builds the request from the
        // user id and company token, and GetRedTokenObserver receives this bridge and the message.
        Observable.just(HashMapNull())
                .concatMap(GetRedTokenFunction(userId, token))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(GetRedTokenObserver(this, webModel, compositeDisposable))
    }

    /**
     * Number of refresh attempts in the current run; reset to 0 only on success, and it decides
     * both the loading display and the retry limit.
     */
    var refreshTimes: Int = 0
    /**
     * Guard for CHECK_TOKEN: while true, further CHECK_TOKEN messages are dropped with no reply;
     * every finishing path of a check or refresh sets it back to false.
     */
    var isFreshing: Boolean = false //是否正在获取token

    /**
     * 刷新Token
     */
    fun refreshToken(webModel: WebModel, context: Context) {
        // Worked trace of the retry rule: first call makes refreshTimes 1; an error with the
        // network up retries (2), another retries (3), and a third error sees 3 > 2 and logs the
        // user out. So at most three requests are made, and the "show" flag is false only for the
        // first.
        refreshTimes++
        var show = refreshTimes > 1
        // A fresh CompositeDisposable per attempt; the listener below decides what happens next.
        RequestWorksUtils.refreshToken(context, CompositeDisposable(), show, object : RequestWorksUtils.RequestWorksListener<LoginModel> {
            override fun onSuccess(data: LoginModel) {
                refreshTimes = 0
                isFreshing = false
                val callback = webModel.callback
                SPStaticUtils.put(CommonVar.ACCESS_TOKEN, data.access_token)//保存Token
                SPStaticUtils.put(CommonVar.REFRESH_TOKEN, data.refresh_token)//保存Token
                SPStaticUtils.put(CommonVar.EXPIRES_IN, data.expires_in)//保存时长
                // Expiry is stored as an absolute millisecond time: with expires_in 7200 it is now
                // plus 7,200,000.
                val expiresTime = System.currentTimeMillis() + data.expires_in * 1000 //数据上次保存时间戳和时长
                SPStaticUtils.put(CommonVar.EXPIRE_TIME, expiresTime)//保存Token
                // The new access token is passed to the page's callback as a double-quoted string
                // argument.
                val funcStr = "$callback(\"" + data.access_token + "\")"
                webView!!.evaluateJavascript(funcStr, ValueCallback<String> { })
            }

            override fun onError(message: String?) {
                // Without a network there is no retry: the no-network view is shown and
                // refreshTimes keeps its count.
                if (!NetworkUtils.isConnected()) {
                    isFreshing = false
                    webView!!.showNoNetWork(true)
                } else {
                    // Recursion keeps the same message and context, so a later success still
                    // answers the original callback.
                    if (refreshTimes <= 2) {
                        refreshToken(webModel, context)
                    } else {
                        // After the third failure the guard is lowered before the preferences are
                        // wiped.
                        isFreshing = false
                        // clear removes every stored key, including tokens; START_ISFIRST is
                        // written back as false right after so it is not left absent.
                        SPStaticUtils.clear()
                        SPStaticUtils.put(CommonVar.START_ISFIRST, false)
                        IntentUtils.skipActivity(context, LoginActivity::class.java)
                    }
                }
            }


        })
    }

    /**
     * @param phoneNumber 拨打的电话号码
     */
    fun callUp(phoneNumber: String) {
        // The MAIN action given to the constructor is replaced below by CALL, which dials at once
        // and needs CALL_PHONE; GET_CALL_PHONE asks for that permission before calling here.
        val intent = Intent("android.intent.action.MAIN")
        // Only the action changes; the intent keeps no other trace of MAIN.
        intent.action = "android.intent.action.CALL" //如果不再手机拨号界面页面，可以用这个action.CALL
        intent.data = Uri.parse("tel:$phoneNumber")

        //用intent启动拨打电话
        (context as WebViewActivity).startActivity(intent)
    }


    /**
     * Dispatches one parsed message. funcRes carries the reply text for some branches, and noFunc
     * makes the code after the when send "no_func" to the callback; a blank func returns early
     * with no reply at all.
     */
    fun workWebModel(webModel: WebModel) {
        // A blank or whitespace-only func means nothing to dispatch and no callback is called.
        if (StringUtils.isTrimEmpty(webModel.func)) {
            return
        }
        // Stays empty unless a branch fills it; GET_SIM_COUNTRYCODE sends it as is, so a failed
        // lookup answers with an empty string.
        var funcRes = ""
        // 未处理的方法回调no_func
        var noFunc = false
        // Branches that neither set noFunc nor call evaluateJavascript leave the page without any
        // reply.
        when (webModel.func) {
            // Maps the SIM's ISO country code to the first field of a matching CountryCodes
            // resource entry.
            GET_SIM_COUNTRYCODE -> {
                val tm: TelephonyManager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                //国家名称代码
                val CountryISO: String = tm.simCountryIso
                // Upper-casing makes a lower-case SIM value match upper-case codes in the
                // resource; an absent SIM gives an empty string that matches nothing.
                val upperCountryISO = CountryISO.toUpperCase()
                // Each entry is read as "first,second"; the second field is compared and the first
                // returned, so every entry needs at least one comma or item[1] throws.
                val mcc = context!!.resources.getStringArray(R.array.CountryCodes)
                for (value in mcc) {
                    var item = value.split(",").toTypedArray()
                    // Trimming removes spaces around the comma, so "x, CN" still compares as "CN".
                    var itemStr = item[1].trim { it <= ' ' }
                    if (itemStr == upperCountryISO.trim { it <= ' ' }) {
                        // The first matching entry wins; later duplicates of the same code are
                        // never reached.
                        funcRes = item[0]
                        break
                    }
                }
                // The result goes back as a double-quoted string; an empty string means no entry
                // matched.
                val simiCode = webModel.callback + "(\"" + funcRes + "\")"
                webView!!.evaluateJavascript(simiCode, ValueCallback<String> { })
            }
            // Answers "true" unconditionally, which lets a page detect that it runs inside the app
            // shell.
            APP_CHECK_SERVICE -> {//判断是否是APP
                val funcStr = webModel.callback + "(\"true\")"
                webView!!.evaluateJavascript(funcStr, ValueCallback<String> { })
            }
            // Opens MapViewActivity for a result; the page's callback name is carried in the
            // intent so the result can later be matched to it.
            OPEN_SYSTEM_MAP -> {
                val intent = Intent()
                intent.setClass(this.context, MapViewActivity::class.java)
                var bundle = Bundle()
                // Coordinates are passed only when both are present; a lone latitude or longitude
                // is dropped.
                if (webModel.params.latitude != null && webModel.params.longitude != null) {
                    intent.putExtra("latitude", webModel.params.latitude)
                    intent.putExtra("longitude", webModel.params.longitude)
                }
                intent.putExtra("callback", webModel.callback)
                // The cast requires a WebViewActivity host; the empty bundle is passed as launch
                // options.
                ActivityCompat.startActivityForResult(this.context as WebViewActivity, intent, 666, bundle)
            }
            // On other hosts the message is ignored and no reply is sent.
            TEXT_TO_SPEECH->{
                if (this.context is WebViewActivity)
              (this.context as WebViewActivity).ttsh(webModel.params.gender, webModel.params.text)
            }
            // The script text is posted on EventBus for other listeners; in a WebViewActivity it
            // is also kept in HttpsManager with IS_REFRESH_JS set to 1.
            PASS_PRAM_TO_LAST_VIEW -> {//两个js交互
                EventBus.getDefault().post(webModel.params.callLastViewJS)
                if (this.context is WebViewActivity) {
                    // Static fields outlive this page, so the stored script stays available after
                    // the current activity closes.
                    HttpsManager.IS_REFRESH_JS = 1
                    HttpsManager.lastjs = webModel.params.callLastViewJS
                }
            }
            // The whole model is posted on EventBus first, whatever the login mode.
            WEB_LOGIN -> {
                EventBus.getDefault().post(webModel)
                // Only the mode value "home", set by LOGOUT and WEBVIEW_CLOSED, opens the login
                // screen; the switch to "login" means later WEB_LOGIN messages only post the
                // event.
                if (HttpsManager.loginmodel.equals("home")) {
                    HttpsManager.loginmodel = "login"
                    // The user name is kept under the plain key "name" and the password in a
                    // static HttpsManager field before LoginActivity starts.
                    SPStaticUtils.put("name", webModel.params.username)
                    HttpsManager.loginPassword = webModel.params.password
                    val intent = Intent(context, LoginActivity::class.java)
                    context!!.startActivity(intent)
                }
            }
            // Runs the given script through a javascript: URL rather than evaluateJavascript; the
            // text is used as it arrives.
            PASS_PRAM_TO_NOW_VIEW -> {
                webView!!.loadUrl("javascript:" + webModel.params.callNowViewJS)
            }
            // All share fields are forwarded to WebViewActivity.systemShareMiniProgram; other
            // hosts ignore the message.
            SYSTEM_SHARE_MINIPROGRAM -> {
                val title = webModel.params.title
                val describe = webModel.params.desc
                val icon = webModel.params.icon
                val url = webModel.params.url
                val id = webModel.params.userName
                val path = webModel.params.path
                val callBack = webModel.callback
                if (this.context is WebViewActivity)
                (this.context as WebViewActivity).systemShareMiniProgram(title, describe, url, icon, id,path,callBack)
            }
            // Acts only when the map app package is missing: a toast is shown, then the store page
            // opens if any activity can handle the market URI. When the app is installed nothing
            // happens here.
            OPEN_GAOD_MAP -> {
                // The package name checked and the one in the market URI below must match.
                if (!AppUtils.isAppInstalled("com.autonavi.minimap")) {
                    ToastUtils.showShort("您尚未安装高德地图")
                    val uri = Uri.parse("market://details?id=" + "com.autonavi.minimap")
                    val it = Intent(Intent.ACTION_VIEW, uri)
                    // resolveActivity returning null means no store app is present, and then
                    // nothing is started.
                    if (it.resolveActivity(context!!.packageManager) != null) { //可以接收
                        context!!.startActivity(it)
                    }
                }
            }
            // The message badge is only updated in HomeActivity; other hosts ignore it.
            SET_MSG_BADGE_NUM -> {
                if (this.context is HomeActivity)
                (context as HomeActivity).setVisiBadge(webModel.params.num)
            }
            // Copies refreshIdentifier onto the hosting activity, then either opens a new
            // WebViewActivity (navBarHidden equal to 0) or loads the URL in this WebView.
            CONSULTATION -> {
                if (this.context is WebViewActivity) {
                    (this.context as WebViewActivity).refreshIdentifier = webModel.params.refreshIdentifier
                } else if (this.context is HomeActivity) {
                    (this.context as HomeActivity).refreshIdentifier = webModel.params.refreshIdentifier
                }
                // Any value of navBarHidden other than 0 loads the URL in place, keeping the
                // current page's chrome.
                if (webModel.params.navBarHidden == 0) {
                    val bundle = Bundle()
                    // If either color is missing the new page gets URL, needExitBtn and title;
                    // with both colors it gets URL and colors only.
                    if ((webModel.params.titleRGB) == null || (webModel.params.bgRGB) == null) {
                        bundle.putString("webUrl", webModel.params.url)
                        bundle.putString("needExitBtn", (webModel.params.needExitBtn).toString())
                        bundle.putString("title", webModel.params.title)
                        val url = webModel.params.url
                        // For URLs with this one host prefix the query is parsed and written to
                        // the log, and no activity is started.
                        if (url.startsWith("https://webchat.7moor.com")){
                            val uri = Uri.parse(webModel.params.url)
                            val pnames = uri.queryParameterNames
                            val accessId = uri.getQueryParameter("accessId")
                            val clientId = uri.getQueryParameter("clientId")
                            val otherParams = uri.getQueryParameter("otherParams")
                            // otherParams has braces and quotes removed, so a value like {"k":"v"}
                            // becomes k:v.
                            var params = (otherParams.replace("{", "").replace("}", "").replace("\"", ""))
                            // After removing whitespace the text is split on ':' and the second
                            // piece kept: k:v gives v; a value with no colon throws here.
                            var strs = params.replace("\\s".toRegex(), "").trim().split(":").toTypedArray()[1]
                            Log.i("", "$accessId$clientId$strs")
                        }else {
                            IntentUtils.skipBundleActivity(this.context, WebViewActivity::class.java, bundle)
                        }
                    }else{
                        // Both colors present: the colors go to the new page and the title and
                        // exit-button values are not passed.
                        bundle.putString("webUrl", webModel.params.url)
                        bundle.putString("titleRGB", (webModel.params.titleRGB))
                        bundle.putString("bgRGB", (webModel.params.bgRGB))
                        IntentUtils.skipBundleActivity(this.context, WebViewActivity::class.java, bundle)
                    }
                } else {
                    // Reuses this WebView, so the page history stays in the same view.
                    webView!!.loadUrl(webModel.params.url)
                }
            }
            // Opens this app's own store listing; NEW_TASK lets the store run in its own task.
            OPEN_APP -> {
                try {
                    val uri = Uri.parse("market://details?id=" + context!!.packageName)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context!!.startActivity(intent)
                } catch (e: Exception) {
                    // Starting an intent nobody can handle throws, which lands here and shows the
                    // toast.
                    e.printStackTrace()
                    ToastUtils.showShort("您尚未安装任何市场", 0)
                }

            }
            // The reply is fixed; nothing native is checked.
            MESSAGE_SHELL_POP -> {//返回一个false
                funcRes = "false"
                val messageShellPop = webModel.callback + "(\"" + funcRes + "\")"
                webView!!.evaluateJavascript(messageShellPop, ValueCallback<String> { })
            }
            // Key-value storage for the page: mode "get" (any letter case) reads a string, any
            // other mode writes params.value under params.key with no reply.
            HANDLE_MEMORY -> {//获取或存储用户的值
                var mode : String =webModel.params.mode
                // Lower-casing lets "GET" and "Get" both read.
                val lowerMode: String = mode.lowercase()
                if (lowerMode.equals("get")){
                val memoryData = SPStaticUtils.getString(webModel.params.key)

                    var callbackStr: String? = null
                    // Stored text is escaped by quoted() and wrapped in single quotes: a stored
                    // value It's reaches the page as 'It\'s'.
                    callbackStr = if (null != memoryData && "" != memoryData) {
                        webModel.callback + "('" + quoted(memoryData) + "')"
                    } else {
                        // An empty or missing value answers with the four-letter string 'null',
                        // not a script null.
                        webModel.callback + "('null')"
                    }
                    webView!!.evaluateJavascript(callbackStr, ValueCallback<String> { })
                }else{
                    // Any mode other than get writes, so a misspelled mode stores instead of
                    // reading.
                    SPStaticUtils.put(webModel.params.key,webModel.params.value)
                }

            }
            // Same reply format as HANDLE_MEMORY, reading the fixed SAVE_URL_CACHE_VALUE key.
            GET_CACHE -> {//获取缓存的值
                val memoryCacheData = SPStaticUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE)
                // Empty and missing both give the string 'null'.
                var callbackStr = if (null != memoryCacheData && "" != memoryCacheData){
                     webModel.callback + "('" + quoted(memoryCacheData) + "')"
                }else{
                    webModel.callback + "('null')"
                }
                webView!!.evaluateJavascript(callbackStr, ValueCallback<String> { })
            }
            // The value is parsed first and stored afterwards; GET_CACHE later returns exactly
            // this stored string.
            SAVE_URL_CACHE -> {//保存缓存的值
                // OrgMemberParseUtils reads the same value that is then stored below.
                OrgMemberParseUtils.parse(webModel.params.value)
                SPStaticUtils.put(CommonVar.SAVE_URL_CACHE_VALUE,webModel.params.value)
            }
            // Reply is the version name string, not the numeric version code.
            GET_VERSION -> {
                val versionNa = AppUtils.getAppVersionName()
                val funcStr = webModel.callback + "(\"" + versionNa + "\")"
                webView!!.evaluateJavascript(funcStr, ValueCallback<String> { })
            }
            // No value is passed; the callback is simply invoked.
            OPEN_H5_VC -> {
                val funcStr = webModel.callback + "()"
                webView!!.evaluateJavascript(funcStr, ValueCallback<String> { })
            }
            // Only the title view changes; navBarHidden 1 hides it and every other value shows it.
            // Non-WebViewActivity hosts are ignored.
            CHANG_NAV_BAR_HIDDEN -> {
                if (this.context is WebViewActivity) {
                    if (webModel.params.navBarHidden == 1) {
                        (this.context as WebViewActivity).findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    } else {
                        (this.context as WebViewActivity).findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                    }
                }
            }
            // Colors the title bar, status bar and back and right buttons with one RGB value, all
            // three channels being required.
            SET_STATUS_BAR_COLOR -> {
               // If any channel is missing nothing changes.
               if(webModel.params.rValue != null && webModel.params.gValue != null && webModel.params.bValue!= null){
                var r = webModel.params.rValue
                var g = webModel.params.gValue
                var b = webModel.params.bValue
                 // scanForActivity must find an activity; the views themselves are reached by
                 // casting to WebViewActivity.
                 if (AppUtils.scanForActivity(context) != null) {
                 // Exact white (255,255,255) selects black text and light status-bar icons and
                 // clears the static markers; (255,255,254) already takes the other path with
                 // white text.
                 if (webModel.params.rValue != null && webModel.params.rValue == 255 && webModel.params.gValue != null && webModel.params.gValue == 255&& webModel.params.bValue != null && webModel.params.bValue == 255) {
                         CrowView.rbg=""
                         RightCornerView.RightCorner = ""
                         (this.context as WebViewActivity).findViewById<TextView>(R.id.tv_title).setTextColor(Color.BLACK)
                         (this.context as WebViewActivity).findViewById<TextView>(R.id.btn_back).setTextColor(Color.BLACK)
                       StatusBarUtil.setLightStatusBar(this.context as Activity, true, false)
                 }else{
                     // The static markers on CrowView and RightCornerView are set so those views
                     // can tell a colored bar from the white one.
                     CrowView.rbg="change"
                     RightCornerView.RightCorner="changeRightCorner"
                     (this.context as WebViewActivity).findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
                     (this.context as WebViewActivity).findViewById<TextView>(R.id.btn_back).setTextColor(Color.WHITE)
                     // Dark icons are switched off for any non-white bar.
                     StatusBarUtil.setLightStatusBar(this.context as Activity, false, false)
                 }
                 (this.context as WebViewActivity).findViewById<TextView>(R.id.tv_title).setBackgroundColor(Color.rgb(r,g,b))
                 (this.context as WebViewActivity).findViewById<View>(R.id.view3).setBackgroundColor(Color.rgb(r,g,b))
                 (this.context as WebViewActivity).window.statusBarColor = Color.rgb(r,g,b)
                 (this.context as WebViewActivity).findViewById<CrowView>(R.id.iv_back).setBackgroundColor(Color.rgb(r,g,b))
                 (this.context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right).setBackgroundColor(Color.rgb(r,g,b))
                 (this.context as WebViewActivity).findViewById<TextView>(R.id.btn_back).setBackgroundColor(Color.rgb(r,g,b))
                 }
          }
                        }
            // Answers with LanguageUtils' language string for this context.
            GET_LANGUAGE -> {
                var funcResString = LanguageUtils.getLanguage(context)
                val lang = webModel.callback + "(\"" + funcResString + "\")"
                webView!!.evaluateJavascript(lang, ValueCallback<String> { })
            }
            // Opens the system WiFi settings screen; there is no reply.
            GO_TO_WIFI -> {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                context!!.startActivity(intent)
            }
            // Forwards title, description, URL, icon and callback to WebViewActivity.systemShare;
            // other hosts ignore it.
            SYSTEM_SHARE -> {
                val title = webModel.params.title
                val describe = webModel.params.desc
                val icon = webModel.params.icon
                val url = webModel.params.url
                val callBack = webModel.callback
                if (this.context is WebViewActivity)
                (this.context as WebViewActivity).systemShare(title, describe, url, icon, callBack)
            }
            // Clears app caches and the WebView cache, then answers "1"; both clears run before
            // the reply is sent.
            CLEAN_CACHES -> {
                val callbackStrCache = webModel.callback + "(\"1\")"
                // DataClearUtil works on the host context before the WebView cache is cleared.
                DataClearUtil.cleanAllCache(this.context)
                webView!!.clearCache(true)
                webView!!.evaluateJavascript(callbackStrCache, ValueCallback<String> { })

            }
            // Whatever getTotalCacheSize returns is sent as a string, unchanged.
            GET_CACHE_SIZE -> {
                var cacheSize = DataClearUtil.getTotalCacheSize(this.context)
                val sizeCache = webModel.callback + "(\"" + cacheSize + "\")"
                webView!!.evaluateJavascript(sizeCache, ValueCallback<String> { })
            }
            // Uses the application context instead of the host activity for display metrics.
            GET_FONT_SIZE -> {
                val context = MyApplication.context
                // scaledDensity is density times the user font scale: density 3.0 with font scale
                // 1.15 sends "3.45".
                val scale = context!!.resources.displayMetrics.scaledDensity
                val fontSize = webModel.callback + "(\"" + scale.toString() + "\")"
                webView!!.evaluateJavascript(fontSize, ValueCallback<String> { })
            }
            // Answers with the stored token when the timing window allows and no refresh is due;
            // otherwise starts refreshToken, which answers later.
            REFRESH_TOKEN -> {
                var isTime = false

                // With no context nothing runs and the page gets no reply.
                if (this.context != null) {
                    val currentT = System.currentTimeMillis()
                    // Passes when the last pass was over 30 s ago or under 3 s ago. Trace: pass at
                    // t=0; a call at t=1000 passes again; a call at t=10000 falls between 3 s and
                    // 30 s, skips this block, and goes to refreshToken.
                    if (currentT - lastGetToken > 30000 || currentT - lastGetToken < 3000) { //保证三秒或者30秒请求一次
                        // The stored token is answered only when TimeUtils reports no refresh is
                        // due.
                        if (!TimeUtils.needRefreshToken(0, false)) {//不需要刷新Token
                            val accessToken = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
                            val callbackStrRefresh = webModel.callback + "(\"" + accessToken + "\")"
                            webView!!.evaluateJavascript(callbackStrRefresh, ValueCallback<String> { })
                            isTime = true
                        }
                        // The window clock moves on every pass, including when a refresh is
                        // needed.
                        lastGetToken = currentT
                    }
                    // Reached both when a refresh is due and when the call falls between 3 s and
                    // 30 s after the last pass.
                    if (!isTime) {
                        refreshToken(webModel, this.context!!)
                    }
                }

            }
            // Shows the shared loading dialog on this context; LOADING_H5_HIDE hides it through
            // the same singleton.
            LOADING_H5_SHOW -> {
                LoadingDialogUtil.getInstance().showH5(context)
            }
            LOADING_H5_HIDE -> {
                LoadingDialogUtil.getInstance().hideH5()
            }
            // Maps the page's class names to native screens; any other name does nothing and gets
            // no reply.
            OPEN_NAV_CONTROLLER -> {
                val className = webModel.params.className
                val bundle = Bundle()
                // The cast requires a WebViewActivity host.
                if ((className == "RMPMCheckPasswordViewController")) {
                    IntentUtils.skipBundleActivity(this.context as WebViewActivity, CheckPasswordActivity::class.java, bundle)
                } else if ((className == "RMPMFixPasswordViewController")) {
                    // The stored user name is passed under the key "phone".
                    bundle.putString("phone", SPStaticUtils.getString(CommonVar.USER_NAME))
                    IntentUtils.skipBundleActivity(this.context as WebViewActivity, ChangePasswordActivity::class.java, bundle)
                }

            }
            // Title is set only in WebViewActivity.
            SET_NAV_TITLE -> {
                if (this.context is WebViewActivity)
                    (this.context as WebViewActivity).setNavTitle(webModel.params.title)
            }
            // Rebuilds the right-hand menu as three parallel lists (labels, icons, scripts) or
            // hides it, then always answers no_func.
            SET_NAV_RIGHT_BTN -> {
                if (this.context is WebViewActivity) {
                    // show must be an integer string; "1" shows the menu and any other number
                    // hides it.
                    if (Integer.parseInt(webModel.params.show) == 1) {
                        // The label and icon lists always start with the fixed close and refresh
                        // entries, while the script list starts empty, so script n pairs with
                        // label n+2.
                        val right = (this.context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right)
                        right.visibility = View.VISIBLE
                        (this.context as WebViewActivity).rightItemSum.clear()
                        (this.context as WebViewActivity).rightImageSum.clear()
                        (this.context as WebViewActivity).rightItemSumFun.clear()
                        (this.context as WebViewActivity).rightItemSum.add("关闭")
                        (this.context as WebViewActivity).rightImageSum.add("nav_exit")
                        (this.context as WebViewActivity).rightItemSum.add("刷新")
                        (this.context as WebViewActivity).rightImageSum.add("nav_refresh")
                        // A comma means several buttons: labels and icons are split on commas and
                        // scripts are read by index from the raw JSON.
                        if (webModel.params.titles!!.contains(",")) {
                            // Scripts come from WebModel.paramsString, the raw text of the
                            // message, because the parsed params carry only webString1.
                            val jsonObject = GsonUtils.toJsonObject(WebModel.paramsString).getJSONObject("params")
                            val titles = webModel.params.titles.split(",")
                            val images = webModel.params.images.split(",")
                            for (title in titles) {
                                (this.context as WebViewActivity).rightItemSum.add(title)
                            }
                            for (image in images) {
                                (this.context as WebViewActivity).rightImageSum.add(image)
                            }
                            // Keys are webString1 to webStringN for N labels: titles "A,B" reads
                            // webString1 and webString2, and every key must exist in the JSON.
                            for (i in 1..titles.size) {
                                val value = jsonObject.getString("webString$i")
                                (this.context as WebViewActivity).rightItemSumFun.add(value)
                            }
                        } else {
                            (this.context as WebViewActivity).rightItemSum.add(webModel.params.titles)
                            (this.context as WebViewActivity).rightItemSumFun.add(webModel.params.webString1)
                            // Trace for one button: images "" with title "考勤规则" fails the first
                            // test and gets nav_rule; title "批量通过" or "batch passed" gets
                            // nav_partagree; anything else uses the given image.
                            if ((webModel.params.images != "" || webModel.params.titles != "考勤规则") && webModel.params.titles != "批量通过" && webModel.params.titles.lowercase() != "batch passed") {
                                (this.context as WebViewActivity).rightImageSum.add(webModel.params.images)
                            } else if (webModel.params.titles == "考勤规则") {
                                (this.context as WebViewActivity).rightImageSum.add("nav_rule")
                            } else {
                                (this.context as WebViewActivity).rightImageSum.add("nav_partagree")
                            }
                        }
                    } else {
                        // Hiding also clears HttpsManager.JSmethod.
                        val right = (this.context as WebViewActivity).findViewById<RightCornerView>(R.id.aw_tv_right)
                        right.visibility = View.GONE
                        // The lists are not cleared when hiding; they are rebuilt on the next
                        // show.
                        HttpsManager.JSmethod = ""
                    }
                }
                // 设置右上角按钮后同样回调no_func
                noFunc = true
            }
            // Builds a query string from the message params for the scanner, then opens
            // CaptureActivity once the camera permission is granted.
            QR_CODE -> {//获取qrCode
                // Without raw message text the stored QR postfix is left as it was.
                if (WebModel.paramsString != "") {
                    // The params object is read back as its JSON text and then taken apart with
                    // string operations.
                    var params = GsonUtils.toJsonObject(WebModel.paramsString).getString("params")
                    // Trace: {"a":"1","b":"2"} loses braces and quotes to become a:1,b:2, which is
                    // split into pairs below.
                    var sribgs = (params!!.replace("{", "").replace("}", "").replace("\"", ""))
                    var sribgsAll = sribgs.split(",")
                    var sribgsPushStr = ""
                    for (item in sribgsAll) {
                        // Parts after the first colon are joined without it, so "k:x:y" becomes
                        // k=xy.
                        var item = item.split(":")
                        for (index in item.indices) {
                            if (index == 0) {
                                sribgsPushStr += ("&" + item[index] + "=")
                            } else {
                                sribgsPushStr += (item[index])
                            }
                        }
                    }
                    // The leading '&' is dropped: "&a=1&b=2" is stored as "a=1&b=2".
                    SPStaticUtils.put(CommonVar.QRCODE_PODTFIX, sribgsPushStr.substring(1, sribgsPushStr.length))
                }
                // requestEach calls the consumer once per permission; with only CAMERA it runs
                // once.
                val rxPermissions = RxPermissions(this.context as AppCompatActivity)
                rxPermissions
                        .requestEach(Manifest.permission.CAMERA)
                        .subscribe(object : Consumer<Permission> {
                            override fun accept(permission: Permission) {
                                // The scan result comes back to the host activity's
                                // onActivityResult, not to this class.
                                if (permission.granted) {
                                    // 用户已经同意该权限
                                    val intent = Intent(context, CaptureActivity::class.java)
                                    (context as AppCompatActivity).startActivityForResult(intent, 1)

                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                    ToastUtils.showShort("拒绝权限申请")
                                } else {
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    NoticePermissionUtils.skipPermissionSetting(context)
                                }
                            }
                        })
            }
            // "0" shows and "1" hides the bottom navigation in HomeActivity, or the back button
            // and title in WebViewActivity; any other value does nothing.
            WEB_GUIDANCE_SHOW -> {
                // show is compared as a string, so 0 and "0" must both arrive as the text "0".
                when (webModel.params.show) {
                    "" -> {
                    }
                    "0" -> {
                        if (this.context is HomeActivity) {
                            (this.context as HomeActivity).findViewById<BottomNavigationView>(R.id.bottomNaView).visibility = View.VISIBLE
                        } else if (this.context is WebViewActivity) {
                            (this.context as WebViewActivity).findViewById<CrowView>(R.id.iv_back).visibility = View.VISIBLE
                            (this.context as WebViewActivity).findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                        }
                    }
                    "1" -> {
                        if (this.context is HomeActivity) {
                            (this.context as HomeActivity).findViewById<BottomNavigationView>(R.id.bottomNaView).visibility = View.GONE
                        } else if (this.context is WebViewActivity) {
                            (this.context as WebViewActivity).findViewById<CrowView>(R.id.iv_back).visibility = View.GONE
                            (this.context as WebViewActivity).findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                        }
                    }
                }
            }
            // Shows the no-network layout of the host and returns from workWebModel at once, so
            // the no_func step at the end is never reached.
            REQUEST_FAIL -> {
                if (this.context is WebViewActivity){
                    (this.context as WebViewActivity).findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                    // The WebViewActivity check runs first; a host that is neither class falls
                    // through with no effect.
                    return
                }
                if (this.context is HomeActivity){
                    (this.context as HomeActivity).findViewById<LinearLayout>(R.id.ll_not_network).visibility = View.VISIBLE
                    return
                }
            }
            // Answers "1" when connected and "0" otherwise; the callback is stored for later in
            // postMessage.
            LISTEN_INTERNET -> {
                // funcRes here already holds the parentheses, so it is appended straight after the
                // callback name.
                funcRes = if (NetworkUtils.isConnected()) "(\"1\")" else "(\"0\")"
                var netRes = webModel.callback + funcRes
                webView!!.evaluateJavascript(netRes, ValueCallback<String> { })
            }
            // Same "1"/"0" format, based on whether notifications are enabled.
            GET_NOTIFICATION_OPENSTATE -> {
                funcRes = if (NoticePermissionUtils.isNotificationEnabled(this.context)) "(\"1\")" else "(\"0\")"

                var jpush = webModel.callback + funcRes
                webView!!.evaluateJavascript(jpush, ValueCallback<String> { })
            }
            // Starts the token request, then replaces the push alias with the user id: the delete
            // is issued before the set.
            GET_RED_TOKEN -> {
                //获取登录成功后公司返回的信息
                val token = webModel.params.token
                val userId = webModel.params.userId
                // getRedToken returns at once; the alias changes below do not wait for its result.
                getRedToken(token, userId, webModel)
                val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
                // Each alias operation gets its own random sequence number to tell the two
                // requests apart.
                val sequence = Random().nextInt()
                tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE
                tagAliasBean.isAliasAction = true
                // The delete action carries no alias value, only the alias flag.
                TagAliasOperatorHelper.getInstance().handleAction(this.context, sequence, tagAliasBean)

                val tagAliasBeans = TagAliasOperatorHelper.TagAliasBean()
                val sequences = Random().nextInt()
                tagAliasBeans.action = TagAliasOperatorHelper.ACTION_SET
                tagAliasBeans.alias = webModel.params.userId
                tagAliasBeans.isAliasAction = true
                // The new alias is the user id from the message.
                TagAliasOperatorHelper.getInstance().handleAction(this.context, sequences, tagAliasBeans)
            }
            // Answers with the stored access token, checking it against the server at most once
            // every 30 seconds and refreshing it when needed.
            CHECK_TOKEN -> {
                // A check already in progress causes later CHECK_TOKEN messages to be dropped
                // without any reply.
                if (!isFreshing) {
                    isFreshing = true
                    val timeMillis = System.currentTimeMillis()
                    val accessToken = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
                    var callbackStrToken = webModel.callback
                    // Within 30 s of the last server check the stored token is answered directly
                    // (the else branch below).
                    if (timeMillis - checkTokeTime > (30 * 1000)) {//保证30秒一次请求
                        checkTokeTime = timeMillis
                        // The token read when the request is built is the one sent to the server;
                        // the reply paths use the copy read above.
                        Observable.just(SPStaticUtils.getString(CommonVar.ACCESS_TOKEN))
                                .concatMap(object : Function<String, Observable<ChackTokenModel>> {
                                    override fun apply(accessToken: String): Observable<ChackTokenModel> {
                                        // The current language and the token are sent to the
                                        // checkToken endpoint.
                                        return HttpsManager.getInstance().apiService.checkToken(LanguageUtils.getLanguage(context), accessToken)
                                    }
                                })
                                .compose(RxHelper.observableIO2Main(context))
                                .subscribe(object : BaseObserver<ChackTokenModel>() {
                                    override fun onBaseNext(data: ChackTokenModel?) {
                                        val exp = data!!.exp
                                        // exp from the server decides; when a refresh is due,
                                        // refreshToken answers the page and clears isFreshing.
                                        val isTime = TimeUtils.needRefreshToken(exp, true)
                                        if (isTime) {
                                            // refreshToken sets isFreshing back to false on
                                            // success and on every terminal failure.
                                            refreshToken(webModel, context!!)
                                        } else {
                                            callbackStrToken = "$callbackStrToken(\"$accessToken\")"
                                            webView!!.evaluateJavascript(callbackStrToken, ValueCallback<String> { })
                                            isFreshing = false
                                        }

                                    }

                                    override fun onBaseError(message: String?) {
                                        // Only an error text containing "invalid_token" triggers a
                                        // refresh; any other error still answers with the stored
                                        // token.
                                        if (message!!.contains("invalid_token")) {
                                            refreshToken(webModel, context!!)
                                        } else {
                                            callbackStrToken = "$callbackStrToken(\"$accessToken\")"
                                            webView!!.evaluateJavascript(callbackStrToken, ValueCallback<String> { })
                                            isFreshing = false
                                        }

                                    }

                                })
                    } else {//返回Token
                        // Inside the 30-second window no request is made.
                        callbackStrToken = "$callbackStrToken(\"$accessToken\")"
                        webView!!.evaluateJavascript(callbackStrToken, ValueCallback<String> { })
                        isFreshing = false
                    }
                }
            }
            // The time zone text is wrapped in double quotes and passed as a single argument.
            GET_TIME_ZONE -> {
                funcRes = "\"" + TimeUtils.getCurrentTimeZone() + "\""
                var callbackStrTimeZ = webModel.callback + "(" + funcRes + ")"
                webView!!.evaluateJavascript(callbackStrTimeZ, ValueCallback<String> { })
            }
            // Unlike most replies, the token is passed in single quotes.
            GET_TOKEN -> {
                val accessToken = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
                var funcStr = webModel.callback + "('" + accessToken + "')"
                webView!!.evaluateJavascript(funcStr, ValueCallback<String> { })
            }
            // Starting the home screen sends the app to the background without finishing it.
            OUTAPP -> {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                (this.context as AppCompatActivity).startActivity(intent)
            }
            // Goes back only when the WebView has history; otherwise nothing happens and no reply
            // is sent.
            BACK -> {
                if (webView!!.canGoBack()) {
                    webView!!.goBack()
                }
            }
            // Replaces the current page in this WebView.
            CHANGE_WEB_URL -> {
                webView!!.loadUrl(webModel.params.url)
            }
            // Opens the bundled no-network page in a new WebViewActivity, choosing the Chinese or
            // English file.
            NOT_NETWORK -> {
                val bundleToLoad = Bundle()
                // "morelang" holds the user's language choice: "" and "system" follow the system
                // language, "chinese" and "english" are fixed.
                val language = SPStaticUtils.getString("morelang")
                when (language) {
                    "" -> {
                        var systemLanguage = LanguageUtils.getLanguage(context)
                        if (systemLanguage.contains("zh")) {
                            bundleToLoad.putString("webUrl", "file:///android_asset/NoNetwork.html")
                        } else {
                            bundleToLoad.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                        }
                    }
                    "system" -> {
                        var systemLanguage = LanguageUtils.getLanguage(context)
                        if (systemLanguage.contains("zh")) {
                            bundleToLoad.putString("webUrl", "file:///android_asset/NoNetwork.html")
                        } else {
                            bundleToLoad.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                        }
                    }
                    "chinese" -> {
                        bundleToLoad.putString("webUrl", "file:///android_asset/NoNetwork.html")
                    }
                    "english" -> {
                        bundleToLoad.putString("webUrl", "file:///android_asset/NoNetwork_EN.html")
                    }
                }
                // An unknown language value leaves webUrl unset, but the activity is still
                // started.
                IntentUtils.skipBundleActivity(this.context, WebViewActivity::class.java, bundleToLoad)
            }
            // Ends the session: removes the push alias of the stored user, stops push, and either
            // finishes this screen or wipes all state and returns to login.
            WEBVIEW_CLOSED -> {
                val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
                tagAliasBean.isAliasAction = true
                val aliasSequence = Random().nextInt()
                tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE
                tagAliasBean.alias = SPStaticUtils.getString(CommonVar.USER_ID)
                // The alias removed is the stored USER_ID, so it must be read before the
                // preferences are cleared below.
                TagAliasOperatorHelper.getInstance().handleAction(this.context, aliasSequence, tagAliasBean)

                // Notifications are cleared before push is stopped.
                JPushInterface.clearAllNotifications(this.context)
                JPushInterface.stopPush(this.context)

                // If the login screen is already in front, only this screen closes; a non-empty
                // password first posts MessageEvent(200) on EventBus.
                if (AppUtils.isActivityForeground(this.context, "com.meltatec.red.activity.LoginActivity")) {
                    // The event is posted before finish so listeners receive it while this screen
                    // is still open.
                    if (!StringUtils.isEmpty(webModel.params.password) ) {
                        EventBus.getDefault().post(MessageEvent(200))
                    }
                    (this.context as AppCompatActivity).finish()
                } else {
                    // Wipes every stored key, then rewrites three flags as false so they are
                    // present rather than missing.
                    SPStaticUtils.clear()
                    SPStaticUtils.put(CommonVar.IS_LOGIN, false)
                    SPStaticUtils.put(CommonVar.START_ISFIRST, false)
                    SPStaticUtils.put(CommonVar.IS_AGREE_AGREEMENT, false)
                    // Setting "home" lets the next WEB_LOGIN open LoginActivity.
                    HttpsManager.loginmodel="home"
                    // Clears the web storage of all pages, not just this one.
                    WebStorage.getInstance().deleteAllData()
                    // Other activities are finished before LoginActivity starts and this one
                    // finishes, leaving login as the only screen.
                    ActivityManages.getAppManager().finishAllActivitiesExceptNewest()
                    // LoginActivity is started before this activity finishes.
                    IntentUtils.skipActivity(this.context, LoginActivity::class.java)
                    (this.context as AppCompatActivity).finish()
                }
            }
            // Opens this app's details page in system settings.
            GO_TO_SETTING -> {
                AppUtils.launchAppDetailsSettings()
            }
            // badgeNum must be an integer string; the same number goes to MyReceiver's static
            // count and to the launcher badge.
            SET_BADGE_NUM -> {
                MyReceiver.count = webModel.params.badgeNum.toInt()
                BadgeUtils.setCount(webModel.params.badgeNum.toInt(), context)
            }
            // Answers "0" with no network, "1" on 2G/3G/4G, and a JSON object with SSID and BSSID
            // on WiFi.
            GET_WIFI -> {
                var webCallBackFun = ""
                // Any network type not listed gets "0", the same as no network.
                when (NetworkUtils.getNetworkType()) {
                    NetworkUtils.NetworkType.NETWORK_UNKNOWN -> {//无网络
                        webCallBackFun = webModel.callback + "(" + "\"0\"" + ")"
                    }
                    NetworkUtils.NetworkType.NETWORK_NO -> {//无网络
                        webCallBackFun = webModel.callback + "(" + "\"0\"" + ")"

                    }
                    NetworkUtils.NetworkType.NETWORK_WIFI -> {//wifi模式
                        // Both WiFi names are read from the host context.
                        val SSID = NetworkUtils.getSSID(this.context)
                        val bSSID = NetworkUtils.getWifiBSSID(this.context)
                        val wifiBssidModel = WifiBssidModel()
                        wifiBssidModel.BSSID = bSSID
                        wifiBssidModel.SSID = SSID

                        // The JSON is inserted without quotes, so on WiFi the callback receives an
                        // object instead of a string.
                        var wifiBssid = GsonUtils.toJson(wifiBssidModel)
                        webCallBackFun = webModel.callback + "(" + wifiBssid + ")"
                    }
                    NetworkUtils.NetworkType.NETWORK_2G -> {//有网络
                        webCallBackFun = webModel.callback + "(" + "\"1\"" + ")"
                    }
                    NetworkUtils.NetworkType.NETWORK_3G -> {//有网络
                        webCallBackFun = webModel.callback + "(" + "\"1\"" + ")"
                    }
                    NetworkUtils.NetworkType.NETWORK_4G -> {//有网络
                        webCallBackFun = webModel.callback + "(" + "\"1\"" + ")"
                    }
                    else -> {
                        // The else branch covers every type not named above.
                        webCallBackFun = webModel.callback + "(" + "\"0\"" + ")"
                    }
                }
                // One reply is sent whatever branch was taken.
                webView!!.evaluateJavascript(webCallBackFun, ValueCallback<String> { })
            }

            // Stores the upload parameters and resets HttpsManager.isface, then opens
            // FaceCameraActivity for a result after the camera permission is granted.
            RECG_FACE_CAMERA -> {
                // isface is set before the permission request, so it is reset even when permission
                // is refused.
                HttpsManager.isface = false
                SPStaticUtils.put("imgCount", webModel.params.imgCount)
                SPStaticUtils.put("orgId", webModel.params.orgId)
                SPStaticUtils.put("memberId", webModel.params.memberId)
                SPStaticUtils.put("appCode", webModel.params.appCode)
                SPStaticUtils.put("uploadImgUrl", webModel.params.uploadImgUrl)
                // The upload URL is kept both in preferences and in the static HttpsManager.camera
                // field.
                HttpsManager.camera= webModel.params.uploadImgUrl

                // A denied permission shows a toast or opens settings, and the page gets no reply.
                val rxPermissions = RxPermissions(this.context as AppCompatActivity)
                rxPermissions
                        .requestEach(Manifest.permission.CAMERA)
                        .subscribe(object : Consumer<Permission> {
                            override fun accept(permission: Permission) {
                                if (permission.granted) {
                                    // The callback is kept statically so the code handling the
                                    // face camera result can answer the page.
                                    HttpsManager.callbackValue = webModel.callback//人脸识别回调
                                    (context as AppCompatActivity).startActivityForResult(Intent(context, FaceCameraActivity::class.java), 777)
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                    ToastUtils.showShort("拒绝权限申请")
                                } else {
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    NoticePermissionUtils.skipPermissionSetting(context)
                                }
                            }
                        })
            }
            // Answers with the fixed CommonVar.APP_CODE value.
            GET_APP_CODE -> {
                val appCode = webModel.callback + "(\"" + CommonVar.APP_CODE + "\")"
                webView!!.evaluateJavascript(appCode, ValueCallback<String> { })
            }
            // Opens a bundled agreement page in a new WebViewActivity, in Chinese or English.
            OPEN_NATIVE_H5_VIEW -> {
                var bundle = Bundle()
                // "type_a" chooses the service agreement, "type_b" the privacy policy, and any
                // other type does nothing.
                when (webModel.params.type) {
                    "type_a"->{
                        val language = SPStaticUtils.getString("morelang")
                        // Same language rule as NOT_NETWORK: "" and "system" use the system
                        // language, and other unknown values leave webUrl unset.
                        when (language) {
                            "", "system" -> {
                                val systemLanguage = LanguageUtils.getLanguage(context)
                                if (systemLanguage.contains("zh")) {
                                    bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                                } else {
                                    bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                                }
                            }
                            "chinese" -> {
                                bundle.putString("webUrl", "file:///android_asset/ServiceAgreement.html")
                            }
                            "english" -> {
                                bundle.putString("webUrl", "file:///android_asset/ServiceAgreement_EN.html")
                            }
                        }
                      // The cast requires the host to be a BaseActivity.
                      IntentUtils.skipBundleActivity(context as BaseActivity,WebViewActivity::class.java,bundle)
                    }
                    "type_b"->{
                        // Same selection as type_a, using the privacy policy files.
                        val language = SPStaticUtils.getString("morelang")
                        when (language) {
                            "", "system" -> {
                                val systemLanguage = LanguageUtils.getLanguage(context)
                                if (systemLanguage.contains("zh")) {
                                    bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                                } else {
                                    bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                                }
                            }
                            "chinese" -> {
                                bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy.html")
                            }
                            "english" -> {
                                bundle.putString("webUrl", "file:///android_asset/PrivacyPolicy_EN.html")
                            }
                        }
                        IntentUtils.skipBundleActivity(context as BaseActivity,WebViewActivity::class.java,bundle)
                    }
                }


            }
            // Stores the three tab titles and URLs and the organisation id, then moves on
            // according to the host screen.
            OPEN_HOME_PAGE -> {
                SPStaticUtils.put(CommonVar.Title_HOME, webModel.params.homeName, true)
                SPStaticUtils.put(CommonVar.Title_MESSAGE, webModel.params.messageName, true)
                SPStaticUtils.put(CommonVar.Title_MY, webModel.params.myName, true)
                // URLs go through StringUtils.formatSQURL before they are stored.
                SPStaticUtils.put(CommonVar.WAP_HOME, StringUtils.formatSQURL(webModel.params.homeURL))
                SPStaticUtils.put(CommonVar.WAP_MESSAGE, StringUtils.formatSQURL(webModel.params.messageURL))
                SPStaticUtils.put(CommonVar.WAP_MY, StringUtils.formatSQURL(webModel.params.myURL))
                // Removing "#/" lifts a query out of the fragment: for ...#/?orgId=5 the parsed
                // URI becomes ...?orgId=5 and getQueryParameter finds 5; with the hash left in it
                // would find nothing.
                SPStaticUtils.put(CommonVar.ORG_ID, Uri.parse(webModel.params.homeURL.replace("#/", "")).getQueryParameter("orgId"))
                // From the organisation picker: other activities are finished, the cached URL is
                // moved to the home host, and HomeActivity opens.
                if (this.context is SelectOrganizationActivity) {
                    ActivityManages.getAppManager().finishAllActivitiesExceptNewest()
                    val webUrl = SPStaticUtils.getString(CommonVar.WEB_URL)
                    // The saved URL is WEB_URL with ORG_HOST_URL replaced by HOME_HOST_URL.
                    SPStaticUtils.put(CommonVar.SAVE_URL_CACHE, webUrl.replace(HttpsManager.ORG_HOST_URL, HttpsManager.HOME_HOST_URL))
                    IntentUtils.skipActivity(this.context, HomeActivity::class.java)
                } else if (this.context !is HomeActivity) {
                    HttpsManager.SELECT_ORGANIZATION_STATE = 1
                    // "zh_CN" maps to "zh", "en" stays "en", and every other value becomes
                    // "system".
                    when (webModel.params.lang) {
                        "zh_CN" -> HttpsManager.lang = "zh"
                        "en" -> HttpsManager.lang = "en"
                        else -> HttpsManager.lang = "system"
                    }
                    (this.context as WebViewActivity).finish()
                }
            }

            // Same steps as WEBVIEW_CLOSED: removes the push alias, stops push, then either closes
            // this screen or wipes state and returns to login.
            LOGOUT -> {
                val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
                tagAliasBean.isAliasAction = true
                val aliasSequence = Random().nextInt()
                tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE
                tagAliasBean.alias = SPStaticUtils.getString(CommonVar.USER_ID)
                TagAliasOperatorHelper.getInstance().handleAction(this.context, aliasSequence, tagAliasBean)
                JPushInterface.clearAllNotifications(this.context)
                JPushInterface.stopPush(this.context)
                // The foreground check decides whether the stored state is kept.
                if (AppUtils.isActivityForeground(this.context, "com.meltatec.red.activity.LoginActivity")) {
                    if (!StringUtils.isEmpty(webModel.params.password) ) {
                        EventBus.getDefault().post(MessageEvent(200))
                    }
                    (this.context as AppCompatActivity).finish()
                }else{
                    SPStaticUtils.clear()
                    SPStaticUtils.put(CommonVar.IS_LOGIN, false)
                    SPStaticUtils.put(CommonVar.START_ISFIRST, false)
                    SPStaticUtils.put(CommonVar.IS_AGREE_AGREEMENT, false)
                    HttpsManager.loginmodel="home"
                    WebStorage.getInstance().deleteAllData()
                    ActivityManages.getAppManager().finishAllActivitiesExceptNewest()
                    IntentUtils.skipActivity(this.context, LoginActivity::class.java)
                    (this.context as AppCompatActivity).finish()
                }


            }
            // Stores the upload parameters, takes a photo, then opens the cropper for that photo;
            // the crop result goes back to the host activity.
            OPEN_CAMERRA -> {//拍照
                SPStaticUtils.put("imgCount", webModel.params.imgCount)
                SPStaticUtils.put("orgId", webModel.params.orgId)
                SPStaticUtils.put("memberId", webModel.params.memberId)
                SPStaticUtils.put("appCode", webModel.params.appCode)
                SPStaticUtils.put("uploadImgUrl", webModel.params.uploadImgUrl)
                HttpsManager.camera= webModel.params.uploadImgUrl

                // Requires a WebViewActivity host; the authority must match the file provider
                // declared for the app.
                EasyPhotos.createCamera(this.context as WebViewActivity)
                        .setFileProviderAuthority("com.meltatec.red.file.provider")
                        .start(object : SelectCallback() {
                            // Runs after the camera returns a photo.
                            override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                                var filePath = ""
                                // The loop keeps only the last photo's URI.
                                for (photo in photos) {
                                    filePath = photo.uri.toString()
                                }
                                // The callback is kept statically so the crop result can later be
                                // passed to the page.
                                HttpsManager.CaIMcallBack = webModel.callback
                                // Every crop writes to the same uCrop.jpg in the cache folder,
                                // replacing any earlier result.
                                var Cropsource = Uri.fromFile(File((context as WebViewActivity).cacheDir, "uCrop.jpg"))
                                var options = UCrop.Options()
                                // Source is the captured photo and destination the fixed cache
                                // file.
                                var ucrop = UCrop.of(Uri.parse(filePath), Cropsource)
                                options.setToolbarTitle("")
                                options.setHideBottomControls(true)
                                //设置UCrop标题栏的样式
                                options.setToolbarWidgetColor(Color.parseColor("#ffffff"))
                                options.setToolbarColor(Color.parseColor("#ff282828"))
                                options.setStatusBarColor(Color.parseColor("#ff282828"))
                                ucrop.withOptions(options)
                                val optionsT = Bundle()
                                val intent = ucrop.getIntent(context as WebViewActivity)
                                // The class is swapped to MyUCropActivity while keeping UCrop's
                                // extras, so the app's subclass shows the crop screen.
                                intent.setClass(context as WebViewActivity, MyUCropActivity::class.java)
                                // UCrop.REQUEST_CROP is the request code the host matches in its
                                // activity result.
                                ActivityCompat.startActivityForResult(context as WebViewActivity, intent, UCrop.REQUEST_CROP, optionsT)

                            }
                        })
            }

            // Picks up to imgCount images; a single pick goes through the cropper, several go to
            // PhotoSelectActivity's LUban.
            GET_IMAGES -> {//选择图片
                if (this.context is WebViewActivity) {
                    SPStaticUtils.put("imgCount", webModel.params.imgCount)
                    // The trimmed count is kept statically and decides, after picking, between the
                    // crop and the multi-image path.
                    HttpsManager.imgcount = webModel.params.imgCount.trim()
                    HttpsManager.camera= webModel.params.uploadImgUrl
                    SPStaticUtils.put("orgId", webModel.params.orgId)
                    SPStaticUtils.put("memberId", webModel.params.memberId)
                    SPStaticUtils.put("appCode", webModel.params.appCode)
                    SPStaticUtils.put("uploadImgUrl", webModel.params.appCode)
                    // imgCount must be an integer string because setCount parses it.
                    EasyPhotos.createAlbum(this.context as WebViewActivity, false, GlideEngineModel.getInstance())//参数说明：是否显示相机按钮true显示 ,false是不显示
                            .setFileProviderAuthority("com.meltatec.red.file.provider")
                            .setCount(Integer.parseInt(webModel.params.imgCount))
                            //单选的时候不显示拼图按钮用 .setPuzzleMenu(false),单选的时候显示隐藏拼图按钮用.setPuzzleMenu(true),
                            .setPuzzleMenu(false)
                            .setOriginalMenu(true, true, null)
                            .start(object : SelectCallback() {
                                // Paths are gathered for the multi-image path; the single-image
                                // path uses the photo URI.
                                override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                                    var pathlist = ArrayList<String>()
                                    for (photo in photos) {
                                        pathlist.add(photo.path)
                                    }
                                    Log.i("file开始传的值", pathlist.toString())
                                    // Only a count of exactly "1" crops; other counts pass the
                                    // whole path list on.
                                    if (HttpsManager.imgcount.equals("1")) {
                                        HttpsManager.CaIMcallBack = webModel.callback
                                        var filePath = ""
                                        for (photo in photos) {
                                            filePath = photo.uri.toString()
                                        }

                                        var Cropsource = Uri.fromFile(File((context as WebViewActivity).cacheDir, "uCrop.jpg"))
                                        var options = UCrop.Options()
                                        var ucrop = UCrop.of(Uri.parse(filePath), Cropsource)
                                        options.setToolbarTitle("")
                                        //立即进入裁剪界面，则隐藏所有的控件
                                        options.setHideBottomControls(true)
                                        //设置UCrop标题栏的样式
                                        options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
                                        options.setToolbarColor(Color.parseColor("#ff282828"));
                                        options.setStatusBarColor(Color.parseColor("#ff282828"));
                                        ucrop.withOptions(options)
                                        val optionsT = Bundle()
                                        val intent = ucrop.getIntent(context as WebViewActivity)
                                        intent.setClass(context as WebViewActivity, MyUCropActivity::class.java)
                                        ActivityCompat.startActivityForResult(context as WebViewActivity, intent, UCrop.REQUEST_CROP, optionsT)

                                    } else {
                                        // LUban receives the path list, this WebView and the
                                        // message, so the page is answered from there.
                                        PhotoSelectActivity
                                                .photoselect
                                                .LUban(context as WebViewActivity, pathlist, webView, webModel)
                                    }


                                }

                            })
                }

            }

            // Shows a toast when NoticePermissionUtils.isNotificationEnabledStart returns true;
            // otherwise only that call runs.
            OPEN_MESSAGE -> {
                if (NoticePermissionUtils.isNotificationEnabledStart(this.context)) {
                    ToastUtils.showShort("消息通知权限已开启")
                }

            }

            // Asks for CALL_PHONE and dials params.phoneNumber only once it is granted.
            GET_CALL_PHONE -> {
                // Requires a WebViewActivity host, which callUp also casts to.
                val rxPermissions = RxPermissions(this.context as WebViewActivity)
                //申请权限
                rxPermissions
                        .requestEach(Manifest.permission.CALL_PHONE)
                        .subscribe(object : Consumer<Permission> {
                            override fun accept(permission: Permission) {
                                // Without the permission no call is made and the page gets no
                                // reply.
                                if (permission.granted) {
                                    // 用户已经同意该权限
                                    callUp(webModel.params.phoneNumber)
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                    ToastUtils.showShort("拒绝权限申请")
                                } else {
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    NoticePermissionUtils.skipPermissionSetting(context)
                                }
                            }
                        })

            }
            // Starts a location request in WebViewActivity and records the callback there.
            GET_LOCATION -> {
                val rxPermissions = RxPermissions(this.context as WebViewActivity)
                rxPermissions
                        .requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe {
                            // requestEach runs this block once for each of the two permissions, so
                            // granting both calls getLocation twice.
                            if (it.granted) {
                                (context as WebViewActivity).getLocation()
                                (context as WebViewActivity).locationCallBack = webModel.callback
                            } else if (it.shouldShowRequestPermissionRationale) {
                                // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                ToastUtils.showShort("拒绝权限申请")
                            } else {
                                // 用户拒绝了该权限，并且选中『不再询问』
                                NoticePermissionUtils.skipPermissionSetting(context)
                            }
                        }
            }
            // Passes -1 to VibratorUtils.VibratorControl; no reply is sent.
            CONTROL_VIBRATION -> {
                VibratorUtils.VibratorControl(this.context, -1)
            }

            // Writes a one-minute calendar event that starts now and, on success, sets an alarm
            // for the current hour and minute.
            SET_ALARM_CLOCK -> {
                val rxPermissions = RxPermissions(this.context as WebViewActivity)
                // requestEachCombined gives one combined result for both calendar permissions.
                rxPermissions.requestEachCombined(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                        .subscribe(object : Consumer<Permission> {
                            override fun accept(permission: Permission) {
                                if (permission.granted) {
                                    var title = webModel.params.taskTheme
                                    var desc = webModel.params.taskRemark
                                    var location = webModel.params.taskPlace
                                    // Start is now and end is now plus 60000 ms.
                                    val event = CalendarEvent(title, desc, location, System.currentTimeMillis(), System.currentTimeMillis() + 60000, 0, null)

                                    val result = CalendarProviderManager.addCalendarEvent(context, event)
                                    // 0 means written, -1 failed and -2 no permission; any other
                                    // result shows nothing.
                                    if (result == 0) {
                                        //日历写入成功，再设置一个闹钟
                                        val currentTime = System.currentTimeMillis()
                                        val curCal = Calendar.getInstance()
                                        curCal.setTimeInMillis(currentTime)
                                        // Hour of day is 0 to 23, read from the same instant used
                                        // for the event.
                                        val alarmHours = curCal.get(Calendar.HOUR_OF_DAY).toLong() // 闹钟设置的时
                                        val alarmMins = curCal.get(Calendar.MINUTE)
                                        // The alarm uses the event title.
                                        Util.createAlarm(context, title, alarmHours, alarmMins, 1)
                                        ToastUtils.showShort("日程写入成功")
                                    } else if (result == -1) {
                                        ToastUtils.showShort("写入失败")
                                    } else if (result == -2) {
                                        ToastUtils.showShort("没有权限")
                                    }
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                                    ToastUtils.showShort("拒绝权限申请")
                                } else {
                                    // 用户拒绝了该权限，并且选中『不再询问』
                                    NoticePermissionUtils.skipPermissionSetting(context)
                                }
                            }
                        })
            }
            // Stores the package name statically and posts the URL on EventBus for a listener to
            // open.
            OPEN_THIRD_PARTY_APP -> {
                HttpsManager.packageName = webModel.params.packageName
                // Both the package and the URL are taken from the message; no reply is sent.
                EventBus.getDefault().post(ThirdSelectEvent(webModel.params.url))

            }
            else -> {
                // Unknown functions fall here and are answered with no_func below.
                noFunc = true
            }
        }
        // no_func is sent only when the message has a non-empty callback; REQUEST_FAIL returns
        // before reaching this check.
        if (noFunc && webModel.callback != "") {
            funcRes = "no_func"
            val noFuncCallback = webModel.callback + "(\"" + funcRes + "\")"
            webView!!.evaluateJavascript(noFuncCallback, ValueCallback<String> { })
        }
    }

}
