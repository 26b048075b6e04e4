/*
 * Drives the login screen: it checks the account and password fields and agreement consent, then
 * signs in and hands the returned tokens on in a URL to MainActivity or
 * SelectOrganizationActivity. The login button calls login directly. A sticky WebModel event first
 * runs isOneLogin, which reaches login only on code 200. The fields etUserName, etPassword, lang,
 * langlast and areaCode carry state between these calls. onResume fills lang and langlast, which
 * the requests and built URLs carry. The class also wires Tencent QQ and WeChat callbacks, push
 * alias updates, an upgrade broadcast and a double-press exit.
 */
package com.meltatec.red.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.meltatec.red.MainActivity
import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.event.MessageEvent
import com.meltatec.red.model.BaseModels
import com.meltatec.red.model.CountryCodeModel
import com.meltatec.red.model.IsLoginModel
import com.meltatec.red.model.LoginModel
import com.meltatec.red.model.WebModel
import com.meltatec.red.model.WeiXinTokenModel
import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.service.TagAliasOperatorHelper
import com.meltatec.red.utlis.ActivityManages
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.GsonUtils
import com.meltatec.red.utlis.InitData
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.KeyboardUtils
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.MyTextWatcher
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.StatusBarUtil
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.utlis.UpgradeUtils
import com.tencent.connect.UserInfo
import com.tencent.connect.common.Constants
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_login3.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

import java.util.Random

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Tracks whether the password shows as plain text; the eye icon in onClick toggles it.
     */
    var isOpenEye: Boolean = false
    /**
     * Account name sent to the server: either the typed text or a prefixed form such as local:name
     * or enterprise:code:name built in onLoginMainThread.
     */
    var etUserName = ""
    var etPassword = ""
    var upShow: Boolean = false
    var upFShow: Boolean = false
    var defaultUser: String = "18888888888"
    /**
     * Time of the last back press in milliseconds; a second press within 2000 ms of it exits the
     * app.
     */
    private var backPressTime: Long = 0
    var upgradeReceiver: BroadcastReceiver? = null
    lateinit var api: IWXAPI
    /**
     * Set from the new intent in onNewIntent and read by getWxUserInfo; it stays null until such
     * an intent arrives.
     */
    private var weiXinTokenModel: WeiXinTokenModel? = null
    /**
     * Receives Tencent login results forwarded from onActivityResult; assigned in initData.
     */
    lateinit var loginListener: IUiListener
    /**
     * 登陆语言
     */
    var lang: String = ""
    /**
     * Selects the icon branch in the account field watcher: 0 uses the phone-number icon, any
     * other value the account icons.
     */
    var country: Int = 0
    /**
     * Resolved language code, en or zh_CN, sent as the language argument of isLogin and
     * ouathLogin, while lang may instead hold system.
     */
    var langlast = ""
    /**
     * Part of the submitted username after its first colon, set in onLoginMainThread and appended
     * to the bind-phone and first-login URLs.
     */
    var areaCode = ""
    /**
     * Shared bundle passed to checkDowmTime and then to DownTimeActvity when a down-time redirect
     * is needed.
     */
    val bundle = Bundle()

    /**
     * Takes a fresh WeiXinTokenModel from the new intent and fetches the WeChat user info with it;
     * setIntent keeps getIntent in step with the delivered intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        weiXinTokenModel = intent?.getParcelableExtra<WeiXinTokenModel>("weiXinTokenModel")
        getWxUserInfo()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_login3
    }

    /**
     * 广播注册
     */
    fun setBreoadcast() {
        // The stored receiver is the one onDestroy later unregisters.
        val upfilter = IntentFilter()
        upfilter.addAction(CommonVar.UPGRADE_CHECK_NOTIF)
        upgradeReceiver = UpgradeBroad()
        registerReceiver(upgradeReceiver, upfilter)
    }

    /**
     * 广播类
     */
    inner class UpgradeBroad : BroadcastReceiver() {
        /**
         * Any matching broadcast re-runs the online upgrade check against this activity.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            //软件更新
            UpgradeUtils().upgradeOnline(this@LoginActivity)

        }

    }

    /**
     * Sets up listeners, the consent text, the field watchers and the logo. Then, when
     * HttpsManager.loginmodel is login, it either signs in automatically or redirects to the
     * down-time screen.
     */
    override fun initView() {
        InitData.init(this)
        setBreoadcast()
        // Registered here so that sticky MessageEvent and WebModel events posted earlier are
        // delivered now; onDestroy unregisters.
        EventBus.getDefault().register(this)
        this.stb_login.setOnClickListener(this)
        this.iv_password_yes.setOnClickListener(this)
        this.tv_forget_password.setOnClickListener(this)
        this.iv_remove_phone.setOnClickListener(this)
        this.tv_enterprise_add.setOnClickListener(this)
        this.tv_login_agree_select.setOnClickListener(this)

        // The clickable spans in the consent text respond to taps only once LinkMovementMethod is
        // set.
        tv_login_agree!!.text = getLoginAgreeString()
        tv_login_agree!!.movementMethod = LinkMovementMethod.getInstance()

        // Keeps the consent text directly below the error line while that line is visible and
        // below the password field otherwise, checked again on every layout pass of tv_error.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val set = ConstraintSet()
            val constraintLayout = tv_login_agree.parent as ConstraintLayout
            set.clone(constraintLayout)
            var connected = false
            // GONE and INVISIBLE both count as hidden, so only a VISIBLE error line gets the link.
            if (tv_error == null || tv_error.visibility != View.GONE) {
                if (tv_error == null || tv_error.visibility != View.INVISIBLE) {
                    set.connect(tv_login_agree.id, ConstraintSet.TOP, tv_error.id, ConstraintSet.BOTTOM)
                    connected = true
                }
            }
            if (!connected) {
                set.connect(tv_login_agree.id, ConstraintSet.TOP, et_password.id, ConstraintSet.BOTTOM)
            }
            // Applying the set lays the screen out again: apply it only when the link moves.
            if ((tv_login_agree.layoutParams as ConstraintLayout.LayoutParams).topToBottom == (if (connected) tv_error.id else et_password.id)) return@OnGlobalLayoutListener
            val constraint = tv_login_agree.parent as ConstraintLayout
            set.applyTo(constraint)
        }
        // layoutListener is a lateinit field declared further down and must be assigned before
        // this registration.
        tv_error.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener)

        // Clears a shown error as soon as the user edits. The login button is enabled only when
        // the account has at least 11 characters and the password at least 6; for example, 11 and
        // 5 keep it disabled with the pale colour.
        iv_user.addTextChangedListener(object : MyTextWatcher(iv_user, 3, iv_remove_phone) {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (tv_error.visibility == View.VISIBLE) {
                    tv_error.visibility = View.GONE
                }
                if (iv_user.text.toString().length >= 11 && et_password.text.toString().length >= 6) {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimary))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimary))
                    stb_login.setEnabled(true)
                } else {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.setEnabled(false)
                }
            }
            // Swaps the leading icon by content. With country 0 only an empty field resets the
            // phone-number icon; otherwise the selected or default account icon follows whether
            // text is present.
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                if (country == 0) {
                    if (StringUtils.isEmpty(s)) {
                        val drawable = resources.getDrawable(R.drawable.ic_phonenumber_de)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        et_start_pic.setImageDrawable(drawable)
                    }

                } else {
                    if (iv_user.text.toString() != "" && iv_user.text != null) {
                        val drawable = resources.getDrawable(R.drawable.ic_logn_account_selected)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        et_start_pic.setImageDrawable(drawable)
                    } else {
                        val drawable = resources.getDrawable(R.drawable.ic_logn_account_default)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        et_start_pic.setImageDrawable(drawable)
                    }
                }
            }
        })

        // Same enabling rule as the account watcher, so editing either field re-checks both
        // lengths.
        et_password.addTextChangedListener(object : MyTextWatcher(et_password, 1) {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (tv_error.visibility == View.VISIBLE) {
                    tv_error.visibility = View.GONE
                }
                if (iv_user.text.toString().length >= 11 && et_password.text.toString().length >= 6) {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimary))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimary))
                    stb_login.setEnabled(true)
                } else {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.setEnabled(false)
                }
            }
        })

        this.tv_chang_login.setOnClickListener(this)

        // Picks the logo by saved language: english and chinese force a logo, system or unset
        // follows a zh check on the device language, and any other stored value keeps the layout's
        // logo.
        when (SPStaticUtils.getString("morelang")) {
            "english" -> {
                iv_logo.setImageResource(R.drawable.im_logoslogan)
            }
            "chinese" -> iv_logo.setImageResource(R.drawable.logo_slogan)
            "system", "" -> {
                val language = LanguageUtils.getLanguage(this)
                if (language.contains("zh")) {
                    iv_logo.setImageResource(R.drawable.logo_slogan)
                } else {
                    iv_logo.setImageResource(R.drawable.im_logoslogan)
                }
            }
        }

        // Auto sign-in path: checkdowntime is read right after checkDowmTime fills bundle and is
        // reset to 0 before redirecting. The down-time screen is therefore shown once, and every
        // other activity is finished.
        if (HttpsManager.loginmodel == "login") {
            HomeActivity.Static.checkDowmTime(bundle)
            if (HttpsManager.checkdowntime == 1) {
                HttpsManager.checkdowntime = 0
                IntentUtils.skipBundleActivity(this, DownTimeActvity::class.java, bundle)
                ActivityManages.getAppManager().finishAllActivity()
            } else {
                // In this mode login replaces the typed credentials with the stored name and
                // HttpsManager.loginPassword.
                login()
            }
        }
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        // A stored flag of exactly 1 starts an upgrade check at startup, in addition to the
        // broadcast route.
        if (SPStaticUtils.getString(CommonVar.CHECK_IS_UPGRADE).equals("1")) {
            //软件更新
            UpgradeUtils().upgradeOnline(this)
        }

    }

    fun getCountryID(context: Context): String {
        var tm: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // SIM 卡的国家码（大写）
        return tm.getSimCountryIso().toUpperCase()
    }

    /**
     * Refreshes lang and langlast on every resume, so a language chosen elsewhere applies to the
     * next request; stored values other than those listed leave both untouched.
     */
    override fun onResume() {
        super.onResume()
        when (SPStaticUtils.getString("morelang")) {
            "english" -> {
                lang = "en"
                langlast = "en"
            }
            "chinese" -> {
                lang = "zh_CN"
                langlast = "zh_CN"
            }
            "system", "" -> {
                lang = "system"
                val language = LanguageUtils.getLanguage(this)
                if (language.contains("zh")) {
                    langlast = "zh_CN"
                } else {
                    langlast = "en"
                }
            }
        }
    }

    /**
     * The QQ listener must store the token and open id first, because getUserInfo builds its
     * request from mTencent.qqToken.
     */
    override fun initData() {
        loginListener = object : BaseUiListener() {
            override fun doComplete(values: JSONObject) {
                initOpenidAndToken(values)
                getUserInfo()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_password_yes -> {
                // Toggles between plain and masked password display, with the icon's selected
                // state mirroring it.
                if (isOpenEye == false) {
                    isOpenEye = true
                    iv_password_yes.isSelected = isOpenEye
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    isOpenEye = false
                    iv_password_yes.isSelected = isOpenEye
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Puts the cursor back at the end after the transformation changes.
                et_password.setSelection(et_password.text.toString().length)

            }
            // Clearing the account also runs its watchers, which disable the login button and
            // reset the icon.
            R.id.iv_remove_phone -> {
                iv_user.setText("")
                iv_remove_phone.visibility = View.GONE
            }
            R.id.stb_login -> {
                KeyboardUtils.hideSoftInput(this)
                iv_user.clearFocus()
                et_password.clearFocus()

                // Consent comes first: if the agreement box is not selected, the attempt stops
                // with an inline message and no request is sent.
                if (!tv_login_agree_select.isSelected) {
                    tv_error.text = "请阅读并同意相关协议"
                    tv_error.visibility = View.VISIBLE
                    return
                } else {
                    etUserName = iv_user.text.toString()
                    etPassword = et_password.text.toString()
                    // Empty fields stop the attempt silently; only focusability is set.
                    if (StringUtils.isEmpty(etUserName)) {
                        iv_user.isFocusable = true
                        return
                    }
                    if (StringUtils.isEmpty(etPassword)) {
                        et_password.isFocusable = true
                        return
                    }

                    // Typed credentials go straight to login, skipping the isOneLogin pre-check
                    // used by the event path.
                    login()
                }
            }
            R.id.tv_chang_login, R.id.tv_enterprise_add -> {
                val bundle = Bundle()
                IntentUtils.skipBundleActivity(this, CheckPhoneActivity::class.java, bundle)
            }
            // Opens ResetPasswordActivity with activityType 0 in the bundle.
            R.id.tv_forget_password -> {
                val bundle = Bundle()
                var passwordUrl = HttpsManager.FORGET_PASSWORD_URL + "&lang=zh_CN"
                if (lang != "") {
                    passwordUrl = HttpsManager.FORGET_PASSWORD_URL + "&lang=" + lang
                }
                bundle.putInt("activityType", 0)
                IntentUtils.skipBundleActivity(this, ResetPasswordActivity::class.java, bundle)
            }
            // Toggling consent hides any error, including the consent prompt.
            R.id.tv_login_agree_select -> {
                tv_error.visibility = View.GONE
                tv_login_agree_select.isSelected = !tv_login_agree_select.isSelected
            }
            else -> {

            }
        }
    }

    fun showError() {
        AlertDialog.Builder(this).setTitle("提示").setMessage("功能暂未开发").setIcon(R.drawable.ic_error).create().show()
    }

    /**
     * Sticky main-thread subscription: a code of 200 clears both fields and the stored local
     * credentials and turns off the remembered-password flag; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMainThread(messageEvent: MessageEvent) {
        if (messageEvent.code == 200) {
            iv_user.setText("")
            et_password.setText("")
            SPStaticUtils.put(CommonVar.IS_USERP_PASSWORD, false)
            SPStaticUtils.put(CommonVar.USER_NAME, "")
            SPStaticUtils.put(CommonVar.USER_PASSWORD, "")
        }
    }

    /**
     * Sticky WebModel events start the pre-check path, with credentials taken from the event and
     * not from the fields. With companyCode C1 and username u the name becomes enterprise:C1:u;
     * with no company code it becomes local:u.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onLoginMainThread(webModel: WebModel) {
        val params = webModel.params
        etUserName = if (TextUtils.isEmpty(params.companyCode)) {
            "local:" + params.username
        } else {
            "enterprise:" + params.companyCode + ":" + params.username
        }
        etPassword = params.password
        // substringAfter keeps the whole username when it has no colon; for abc:xyz it yields xyz.
        areaCode = params.username.substringAfter(":")
        isOneLogin()
    }

    /**
     * Parallel lists filled by getCounCode: the same index in each describes one country, so
     * entries are always added together.
     */
    val countryCodeSum = ArrayList<String>()
    val countryNameSum = ArrayList<String>()
    val countryPhoneLenSum = ArrayList<Int>()

    /**
     * 获取国家id
     */
    fun getCounCode() {
        // HttpsManager.photo is set to 2 for the duration of this request and back to 0 on success
        // or error.
        if (NetworkUtils.isConnected()) {
            HttpsManager.photo = 2
            Observable.just(HashMapNull())
                    .concatMap(CountryCodeFunction)
                    .compose(RxHelper.observableIO2Main(this))
                    .subscribe(object : BaseObserver<String>(compositeDisposable) {
                        override fun onBaseNext(model: String?) {
                            HttpsManager.photo = 0
                            try {
                                // Only a code of 200 is parsed. resultData and then its list field
                                // are read as text and parsed again to reach the array.
                                if (GsonUtils.toJsonObject(model).getString("code").equals("200")) {
                                    val gson = Gson()
                                    val countryList: String = GsonUtils.toJsonObject(model).getString("resultData")
                                    val parsercountryList = JsonParser()
                                    val eleList = parsercountryList.parse(GsonUtils.toJsonObject(countryList).getString("list"))
                                    val listAll = eleList.asJsonArray
                                    // Every element is appended, so calling getCounCode twice
                                    // duplicates each country.
                                    for (s in listAll) {
                                        val country = gson.fromJson(s, CountryCodeModel::class.java)
                                        countryCodeSum.add(country.countryCode)
                                        countryNameSum.add(country.countryName)
                                        countryPhoneLenSum.add(country.phoneLength)
                                    }
                                } else {
                                    // Any other code is shown to the user as-is.
                                    ToastUtils.showShort(GsonUtils.toJsonObject(model).getString("code"))
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }

                        override fun onBaseError(msg: String) {
                            HttpsManager.photo = 0
                            ToastUtils.showShort(msg)
                        }

                    })
        } else {
            // When offline, no request is made and only a toast is shown.
            ToastUtils.showShort(resources.getString(R.string.string_country_code))
        }
    }

    /**
     * 得到微信信息
     */
    private fun getWxUserInfo() {
        // If weiXinTokenModel is null, the !! throws inside concatMap, and RxJava delivers that as
        // an error to onBaseError.
        Observable.just(HashMapNull())
                .concatMap {
                    it["access_token"] = weiXinTokenModel!!.access_token
                    it["openid"] = weiXinTokenModel!!.openid
                    HttpsManager.getInstance().apiService.getWxUserInfoToken("https://api.weixin.qq.com/sns/userinfo", it)
                }
                .compose(RxHelper.observableIO2Main(this))
                .subscribe(object : BaseObserver<String>(compositeDisposable) {
                    override fun onBaseError(msg: String?) {
                    }

                    override fun onBaseNext(userInfoTokenModel: String?) {
                    }
                })
    }

    /**
     * getString throws on a missing key, and the catch then drops the whole update. The token is
     * stored only when all three values are non-empty.
     */
    fun initOpenidAndToken(jsonObject: JSONObject) {
        try {
            val token = jsonObject.getString("access_token")
            val expires = jsonObject.getString("expires_in")
            val openId = jsonObject.getString("openid")
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires)
                mTencent.openId = openId
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Relies on initOpenidAndToken having set the token on mTencent; the result goes to
     * QQUserInfoListener.
     */
    fun getUserInfo() {
        val qqToken = mTencent.qqToken
        val userInfo = UserInfo(this, qqToken)
        userInfo.getUserInfo(QQUserInfoListener())
    }

    /**
     * Only Tencent login request codes are routed to loginListener; every result still reaches the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Tencent 登录回调的请求码
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Adapter for Tencent callbacks: onComplete expects a JSONObject and throws on null or any
     * other type. Subclasses override doComplete, the only hook with behaviour.
     */
    private open inner class BaseUiListener : IUiListener {
        override fun onComplete(response: Any?) {
            doComplete((response as JSONObject?)!!)

        }

        protected open fun doComplete(values: JSONObject) {

        }

        override fun onError(e: UiError) {

        }

        override fun onCancel() {

        }
    }

    /**
     * The first back press shows the exit hint and opens a 2000 ms window; a second press within
     * it finishes every activity and ends the process. The back key is always consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - backPressTime > 2000) {
                backPressTime = System.currentTimeMillis()
                ToastUtils.showShort(String.format(StringUtils.getString(R.string.press_again_to_exit), StringUtils.getString(R.string.app_name)))
            } else {
                ActivityManages.getAppManager().finishAllActivity()
                System.exit(0)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Undoes initView's registrations: the EventBus removal is guarded by isRegistered, while the
     * receiver is unregistered without a check.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        unregisterReceiver(upgradeReceiver)
    }

    /**
     * Builds the consent sentence with two clickable ranges, one opening the user agreement page
     * and one the privacy policy page in WebViewActivity, both drawn red with no underline.
     */
    private fun getLoginAgreeString(): SpannableString {
        var loginAgree = SpannableString(resources.getString(R.string.login_agree))
        val useAgree = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.btn_red)    //设置文字颜色
                ds.setUnderlineText(false)      //去掉下划线

            }

            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("webUrl", HttpsManager.WAP_URL + "/agreement.html")
                bundle.putBoolean("show", true)
                IntentUtils.skipBundleActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
            }

        }
        val privacyPolicy = object : ClickableSpan() {

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.btn_red)    //设置文字颜色
                ds.setUnderlineText(false)      //去掉下划线
            }

            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("webUrl", HttpsManager.WAP_URL + "/privacyPolicy.html")
                bundle.putBoolean("show", true)
                IntentUtils.skipBundleActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
            }
        }

        // Character offsets into login_agree for the two spans: English uses 8 to 27 and 30 to the
        // end, Chinese 7 to 13 and 14 to the end. Unlike onResume, an unknown stored language
        // counts as Chinese here.
        var len = 30
        var len1 = 27
        var len0 = 8
        var chinese = when (SPStaticUtils.getString("morelang")) {
            "english" -> {
                false
            }
            "chinese" -> {
                true
            }

            "system", "" -> {
                val language = LanguageUtils.getLanguage(this)
                language.contains("zh")
            }
            else ->
                true
        }

        if (chinese) {
            len = 14
            len1 = 13
            len0 = 7
        }
        // Trace: in English with a 25-character text, 25 is not above 27, so the fixed ranges 7 to
        // 13 and 14 to the end are used; the English offsets apply only to texts longer than 27.
        if (resources.getString(R.string.login_agree).length > len1) {
            loginAgree.setSpan(useAgree, len0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            loginAgree.setSpan(privacyPolicy, len, loginAgree.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            loginAgree.setSpan(useAgree, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            loginAgree.setSpan(privacyPolicy, 14, loginAgree.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return loginAgree
    }

    /**
     * Assigned in initView and registered on the view tree observer of tv_error.
     */
    lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * 判断是否是单点登录
     */
    fun isOneLogin() {
        // Same down-time check as in initView; when it fires, no credentials are sent.
        HomeActivity.Static.checkDowmTime(bundle)
        if (HttpsManager.checkdowntime == 1) {
            HttpsManager.checkdowntime = 0
            ActivityManages.getAppManager().finishAllActivity()
            IntentUtils.skipBundleActivity(this, DownTimeActvity::class.java, bundle)
        } else {
            // Pre-check with the name and password set by onLoginMainThread; its code decides
            // whether login runs.
            Observable.just(IsOneLoginParams())
                    .concatMap {
                        it.put("password", etPassword)
                        it.put("username", etUserName)
                        HttpsManager.getInstance().apiService.isLogin(langlast, it)
                    }
                    .compose(RxHelper.observableIO2Main(this))
                    .subscribe(object : BaseObserver<BaseModels<IsLoginModel>>(compositeDisposable) {
                        override fun onBaseNext(model: BaseModels<IsLoginModel>) {
                            // Handled codes: 1 and 2 give an inline error, 3 and 4 give toasts, 11
                            // and 12 open setup pages in WebViewActivity, and 200 continues to
                            // login. Any other code does nothing.
                            when (model.code) {
                                //提示用户名或密码错误
                                1, 2 -> {
                                    // The error is written only when it is not already shown, so
                                    // repeated failures do not rewrite it.
                                    if (!tv_error.isShown()) {
                                        tv_error.visibility = View.VISIBLE
                                        tv_error.setText(resources.getString(R.string.login_user_password_error))
                                    }
                                }
                                //3帐号停用 4帐号过期
                                3 -> {
                                    ToastUtils.showShort(R.string.software_is_disabled)
                                }
                                4 -> {
                                    ToastUtils.showShort(R.string.software_has_expired)
                                }
                                //跳转至绑定手机页面
                                11 -> {
                                    // Example result:
                                    // BIND_PHONE_URL?belongto=<usercenterUrl>&userId=<id>&source=mpmMobile&lang=en&areaCode=<areaCode>.
                                    var url = SpannableStringBuilder(HttpsManager.BIND_PHONE_URL)
                                    url.append("?belongto=")
                                    url.append(model.datas?.usercenterUrl)
                                    url.append("&userId=")
                                    url.append(model.datas?.id)
                                    url.append("&source=mpmMobile")
                                    url.append("&lang=$lang")
                                    url.append("&areaCode=$areaCode")
                                    val bundle = Bundle()
                                    bundle.putString("webUrl", url.toString())
                                    IntentUtils.skipBundleActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
                                }
                                //跳转至首次登录页面
                                12 -> {
                                    // Same pattern as the bind-phone link, with phone carrying the
                                    // mobile number in place of userId.
                                    var url = SpannableStringBuilder(HttpsManager.FIRST_LOGIN_URL)
                                    url.append("?belongto=")
                                    url.append(model.datas?.usercenterUrl)
                                    url.append("&phone=")
                                    url.append(model.datas?.mobile)
                                    url.append("&source=mpmMobile")
                                    url.append("&lang=$lang")
                                    url.append("&areaCode=$areaCode")
                                    val bundle = Bundle()
                                    bundle.putString("webUrl", url.toString())
                                    IntentUtils.skipBundleActivity(this@LoginActivity, WebViewActivity::class.java, bundle)
                                }
                                200 -> {
                                    login()
                                }
                            }
                        }

                        override fun onBaseError(msg: String) {
                            ToastUtils.showShort(msg)
                        }
                    })
        }
    }

    /**
     * Used by the QQ callbacks; it must be initialised before any of them runs, or the lateinit
     * access throws.
     */
    lateinit var mTencent: Tencent

    /**
     * 登录
     */
    fun login() {
        // The layout listener treats INVISIBLE as hidden, so the consent text moves under the
        // password field while the request runs.
        tv_error.visibility = View.INVISIBLE
        loginProgressBar.visibility = View.VISIBLE
        var admin = ""
        // admin is taken before the auto-login swap below, as the text from index 6 on; for
        // local:alice it is alice. Names without local: send an empty admin.
        if (etUserName.contains("local:")) {
            admin = etUserName.substring(6)
        }
        // Auto sign-in mode replaces the credentials once with the stored name and
        // HttpsManager.loginPassword, then clears loginmodel so later attempts use the fields.
        if (HttpsManager.loginmodel == "login" && SPStaticUtils.getString("name") != "") {
            etUserName = SPStaticUtils.getString("name")
            etPassword = HttpsManager.loginPassword
            HttpsManager.loginmodel = ""
        }
        loginProgressBar.visibility = View.VISIBLE
        Observable.just(LoginParams())
                .concatMap {
                    it.put("grant_type", "password")
                    it.put("password", etPassword)
                    // Names that already carry local: or enterprise: pass unchanged; a bare alice
                    // becomes local:alice:86.
                    it.put("username", if (etUserName.startsWith("local:") || etUserName.startsWith("enterprise:")) etUserName else "local:" + etUserName + ":86")
                    it.put("admin", admin)
                    HttpsManager.getInstance().apiService.ouathLogin(langlast, it)
                }
                .compose(RxHelper.observableIO2Main(this))
                .subscribe(object : BaseObserver<LoginModel>(compositeDisposable) {
                    override fun onBaseNext(model: LoginModel) {
                        loginProgressBar.visibility = View.GONE
                        // On success, push is resumed if stopped, then the device alias is deleted
                        // and set to user_id, each action with its own random sequence number.
                        if (JPushInterface.isPushStopped(this@LoginActivity)) {
                            JPushInterface.resumePush(this@LoginActivity) //恢复推送
                        }
                        //登陆时删除alias
                        var tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
                        val sequence = Random().nextInt()
                        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE
                        tagAliasBean.isAliasAction = true
                        TagAliasOperatorHelper.getInstance().handleAction(applicationContext, sequence, tagAliasBean)

                        //增加别名,alias
                        var tagAliasBeanS = TagAliasOperatorHelper.TagAliasBean()
                        val sequences = Random().nextInt()
                        tagAliasBeanS.action = TagAliasOperatorHelper.ACTION_SET
                        tagAliasBeanS.alias = model.user_id
                        tagAliasBeanS.isAliasAction = true
                        TagAliasOperatorHelper.getInstance().handleAction(applicationContext, sequences, tagAliasBeanS)

                        // The login type decides which credential slots are written: local fills
                        // the personal ones, enterprise the company ones plus its code. Tokens and
                        // ids are stored for both.
                        SPStaticUtils.put(CommonVar.IS_LOGIN, true)
                        SPStaticUtils.put(CommonVar.IS_USERP_PASSWORD, true)
                        if (model.login_type == "local") {
                            SPStaticUtils.put(CommonVar.USER_NAME, model.login_name)
                            SPStaticUtils.put(CommonVar.USER_PASSWORD, etPassword)
                        } else if (model.login_type == "enterprise") {
                            SPStaticUtils.put(CommonVar.FIRM_USER_NAME, model.login_name)
                            SPStaticUtils.put(CommonVar.FIRM_USER_PASSWORD, etPassword)
                            SPStaticUtils.put(CommonVar.FIRM_USER_CODE, model.company_code)
                        }
                        SPStaticUtils.put(CommonVar.USER_ID, model.user_id)
                        SPStaticUtils.put(CommonVar.LOGIN_TYPE, model.login_type)
                        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, model.access_token)
                        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, model.refresh_token)
                        // Builds the web entry URL, for example
                        // ORG_HOST_URL?access_token=a&refresh_token=r&login_name=n&login_type=local&name=&user_id=u&app_id=app_mpm_android&hideHeader=1&lang=en
                        // when name is empty.
                        var urlBuilder = SpannableStringBuilder()
                        urlBuilder.append(HttpsManager.ORG_HOST_URL)
                        urlBuilder.append("?access_token=")
                        urlBuilder.append(model.access_token)
                        urlBuilder.append("&refresh_token=")
                        urlBuilder.append(model.refresh_token)
                        urlBuilder.append("&login_name=")
                        urlBuilder.append(model.login_name)
                        urlBuilder.append("&login_type=")
                        urlBuilder.append(model.login_type)
                        urlBuilder.append("&name=")
                        if (!TextUtils.isEmpty(model.name)) {
                            urlBuilder.append(model.name)
                        }
                        urlBuilder.append("&user_id=")
                        urlBuilder.append(model.user_id)
                        urlBuilder.append("&app_id=app_mpm_android")
                        urlBuilder.append("&hideHeader=1")
                        //同步选择语言回传
                        urlBuilder.append("&lang=$lang")
                        // Non-local logins add company_code and open MainActivity; local logins
                        // pass the URL to SelectOrganizationActivity. Both store WEB_URL and
                        // finish this screen.
                        if (model.login_type != "local") {
                            urlBuilder.append("&company_code=")
                            urlBuilder.append(model.company_code)
                            SPStaticUtils.put(CommonVar.WEB_URL, urlBuilder.toString())
                            startSkipActivity(this@LoginActivity, MainActivity::class.java)
                            finish()
                        } else {
                            val bundle = Bundle()
                            bundle.putString("webUrl", urlBuilder.toString())
                            SPStaticUtils.put(CommonVar.WEB_URL, urlBuilder.toString())
                            IntentUtils.skipBundleActivity(this@LoginActivity, SelectOrganizationActivity::class.java, bundle)
                            finish()
                        }

                    }

                    // A failure clears both remembered-password flags before the error is read.
                    // msg is expected to be JSON with an error field, and unlisted values show
                    // nothing.
                    override fun onBaseError(msg: String) {
                        loginProgressBar.visibility = View.GONE
                        SPStaticUtils.put(CommonVar.IS_USERP_PASSWORD, false)
                        SPStaticUtils.put(CommonVar.IS_FIRM_USERP_PASSWORD, false)
                        val value = GsonUtils.toJsonObject(msg).getString("error")
                        //用户不存在或密码错误，统一提示用户名密码错误
                        when (value) {
                            "user_not_found" -> {
                                if (!tv_error.isShown()) {
                                    tv_error.visibility = View.VISIBLE
                                    tv_error.setText(resources.getString(R.string.login_user_password_error))
                                }
                            }
                            "invalid_grant" -> {
                                if (!tv_error.isShown()) {
                                    tv_error.visibility = View.VISIBLE
                                    tv_error.setText(resources.getString(R.string.login_user_password_error))
                                }
                            }
                            "company_not_found" -> {
                                ToastUtils.showShort(R.string.enterprise_code_error)
                            }
                            "company_expired" -> {
                                ToastUtils.showShort(R.string.software_has_expired)
                            }
                            "company_unavailable" -> {
                                ToastUtils.showShort(R.string.software_is_disabled)
                            }

                        }
                    }

                    override fun onComplete() {
                    }
                })
    }

}
