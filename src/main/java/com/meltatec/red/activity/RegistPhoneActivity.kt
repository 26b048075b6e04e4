/*
 * Drives the phone registration screen: the user asks for an SMS code for a phone number passed in
 * from the previous screen, sets a password, registers, and is then logged in automatically.
 * sendSMS asks the server for a code and, on success, starts a 60-second countdown that locks the
 * send button. registPhone posts the code, phone and password, and after a one-second delay the
 * flow goes beginLogin, then isOneLogin (a pre-login check keyed on result codes), then login
 * (token request). login stores tokens and credentials in shared preferences, registers the push
 * alias, and opens the next activity. etUserName and etPassword are fields shared along this
 * chain, so the methods must run in that order.
 */
package com.meltatec.red.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import cn.jpush.android.api.JPushInterface

import com.example.verificationcodedemo.widget.BlockPuzzleDialog
import com.meltatec.red.MainActivity
import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.BaseModels
import com.meltatec.red.model.IsLoginModel
import com.meltatec.red.model.LoginModel
import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.service.TagAliasOperatorHelper
import com.meltatec.red.utlis.ActivityManages
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.GsonUtils
import com.meltatec.red.utlis.InitData
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.MyTextWatcher
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.utlis.dialog.LoadingDialogUtil
import com.meltatec.red.utlis.json.JsonUtils
import com.meltatec.red.view.StateButton

import io.reactivex.Observable

import java.util.Random

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Registers itself as the click listener for the back, send-code, register and password-visibility
 * views, and routes each click by view id in onClick.
 */
class RegistPhoneActivity : BaseActivity(), View.OnClickListener {

    /**
     * Passed to HomeActivity.Static.checkDowmTime in isOneLogin, and forwarded to DownTimeActvity
     * when that check sets the downtime flag.
     */
    val bundle = Bundle()

    /**
     * Built lazily, so the dialog exists only once something touches it; here that happens only in
     * initView, which registers a listener on it.
     */
    private val blockPuzzleDialog: BlockPuzzleDialog by lazy {
        BlockPuzzleDialog(this)
    }
    /**
     * Filled from the launching intent in initData, then used as the mobile number for the SMS
     * request, the registration body and the login username.
     */
    var phoneNumber = ""
    /**
     * Set in beginLogin to the prefixed form used for login; login may overwrite it with the
     * stored name.
     */
    var etUserName: String = ""
    /**
     * Copied from the password field in beginLogin, sent to both login endpoints, and saved to
     * preferences after a successful token request.
     */
    var etPassword: String = ""
    /**
     * Passed as the language argument to isLogin and ouathLogin; registPhone instead uses
     * LanguageUtils.getLanguage.
     */
    var langlast = "zh_CN"
    /**
     * Only appended to the bind-phone and first-login web URLs; the SMS and registration requests
     * write their own fixed area code.
     */
    var areaCode = "86"

    override fun setLayoutId(): Int {
        return R.layout.activity_regist_phone
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<StateButton>(R.id.stb_send_sms).setOnClickListener(this)
        findViewById<StateButton>(R.id.r_stb_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_password_yes).setOnClickListener(this)
        // The register button is enabled only when iv_norm is visible (password at least 6
        // characters) and the code has at least 4 characters; for example, a 5-character password
        // with code 1234 leaves the button disabled and light-colored.
        findViewById<AppCompatEditText>(R.id.et_sms_code).addTextChangedListener(object : MyTextWatcher(findViewById<AppCompatEditText>(R.id.et_sms_code), 3) {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (findViewById<ImageView>(R.id.iv_norm).visibility == View.VISIBLE && findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().length >= 4) {
                    findViewById<StateButton>(R.id.r_stb_login).isEnabled = true
                    findViewById<StateButton>(R.id.r_stb_login).setNormalBackgroundColor(resources.getColor(R.color.colorPrimary))
                    findViewById<StateButton>(R.id.r_stb_login).setPressedBackgroundColor(resources.getColor(R.color.colorPrimary))
                } else {
                    findViewById<StateButton>(R.id.r_stb_login).isEnabled = false
                    findViewById<StateButton>(R.id.r_stb_login).setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(R.id.r_stb_login).setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                }
            }
        })

        // Both watchers repeat the same enable rule because a change in either field can flip it,
        // so any change to the rule must be made in both places.
        findViewById<AppCompatEditText>(R.id.et_set_new_password).addTextChangedListener(object : MyTextWatcher(findViewById<AppCompatEditText>(R.id.et_set_new_password), 3, findViewById<ImageView>(R.id.iv_password_yes)) {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows iv_norm once the password reaches 6 characters; the check above reads that
                // visibility, so it has to be set first.
                if (findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().length < 6) {
                    findViewById<ImageView>(R.id.iv_norm).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_norm).visibility = View.VISIBLE
                }
                if (findViewById<ImageView>(R.id.iv_norm).visibility == View.VISIBLE && findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().length >= 4) {
                    findViewById<StateButton>(R.id.r_stb_login).isEnabled = true
                    findViewById<StateButton>(R.id.r_stb_login).setNormalBackgroundColor(resources.getColor(R.color.colorPrimary))
                    findViewById<StateButton>(R.id.r_stb_login).setPressedBackgroundColor(resources.getColor(R.color.colorPrimary))
                } else {
                    findViewById<StateButton>(R.id.r_stb_login).isEnabled = false
                    findViewById<StateButton>(R.id.r_stb_login).setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    findViewById<StateButton>(R.id.r_stb_login).setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                }
            }
        })


        // The listener only logs the puzzle result and triggers nothing else.
        blockPuzzleDialog.setOnResultsListener(object : BlockPuzzleDialog.OnResultsListener {
            override fun onResultsClick(result: String) {
                Log.e("wuyan", "result:$result")
            }
        })
    }


    override fun initData() {
        // Reads the phone number passed in by the launching screen; every request below depends on
        // it.
        phoneNumber = intent.extras.getString("phoneNumber")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.stb_send_sms -> {
                sendSMS()
            }
            R.id.r_stb_login -> {
                registPhone()
            }
            // Toggles between masked and plain password text, using the selected state of the eye
            // icon as the flag.
            R.id.iv_password_yes -> {
                if (findViewById<ImageView>(R.id.iv_password_yes).isSelected) {
                    findViewById<ImageView>(R.id.iv_password_yes).isSelected = false
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).transformationMethod = PasswordTransformationMethod.getInstance()
                } else {
                    findViewById<ImageView>(R.id.iv_password_yes).isSelected = true
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                // Moves the cursor back to the end of the text after the display mode changes.
                findViewById<AppCompatEditText>(R.id.et_set_new_password).setSelection(findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().length)
            }
        }
    }

    fun sendSMS() {
        findViewById<ProgressBar>(R.id.rp_ProgressBar).visibility = View.VISIBLE
        // Builds a GET URL with a fixed area code and code type, appending the phone number
        // directly to the query string.
        val registerPhone: String = HttpsManager.API_HOST + "/odms/common/member/phonecodeNew?areaCode=86&phonecodeType=1" + "&mobile=" + phoneNumber;
        HttpsManager.getInstance().apiService.getUrl(registerPhone)
                .compose(RxHelper.observableIO2Main(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                    override fun onBaseNext(result: BaseModels<Any>) {
                        findViewById<ProgressBar>(R.id.rp_ProgressBar).visibility = View.GONE
                        // Only code 200 starts the countdown; any other code just shows the server
                        // message, so the button stays usable for a retry.
                        if (result.code == 200) {
                            ToastUtils.showShort(result.message)
                            downTime()
                        } else {
                            ToastUtils.showShort(result.message)
                        }
                    }

                    override fun onBaseError(message: String) {
                        findViewById<ProgressBar>(R.id.rp_ProgressBar).visibility = View.GONE
                        ToastUtils.showShort(message)
                    }
                })
    }

    /**
     * Kept in a field so that onDestroy can cancel a countdown that is still running.
     */
    private var timer: CountDownTimer? = null

    fun downTime() {
        // Counts 60 seconds in 1-second ticks; the label shows the whole seconds left, for example
        // 59400 ms remaining becomes 59400 / 1000 = 59, shown as "59s".
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(l: Long) {
                findViewById<StateButton>(R.id.stb_send_sms).setText((l / 1000).toString() + "s")
                // Keeps the button unclickable on every tick so no second code can be requested
                // before onFinish makes it clickable again.
                findViewById<StateButton>(R.id.stb_send_sms).isClickable = false
                findViewById<StateButton>(R.id.stb_send_sms).setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                findViewById<StateButton>(R.id.stb_send_sms).setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
            }

            override fun onFinish() {
                // Restores the button text, clickability and primary color, so another code can be
                // requested.
                findViewById<StateButton>(R.id.stb_send_sms).setText("重新获取")
                findViewById<StateButton>(R.id.stb_send_sms).isClickable = true
                findViewById<StateButton>(R.id.stb_send_sms).setNormalBackgroundColor(resources.getColor(R.color.colorPrimary))
                findViewById<StateButton>(R.id.stb_send_sms).setPressedBackgroundColor(resources.getColor(R.color.colorPrimary))
            }
        }.start()
    }

    fun registPhone() {
        // Sends area code, SMS code, phone and password as a JSON body; the field values are read
        // when the button is clicked.
        val registerPhone: String = HttpsManager.API_HOST + "/odms/common/member/activate/saveNew"
        val map = HashMap<String, String>()
        map["areaCode"] = "86"
        map["code"] = findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString()
        map["phone"] = phoneNumber
        map["pwd"] = findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString()
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(map))
        val apiService = HttpsManager.getInstance().apiService
        // The current app language goes with the request as its first argument.
        var lang = LanguageUtils.getLanguage(this)
        findViewById<ProgressBar>(R.id.rp_ProgressBar).visibility = View.VISIBLE
        apiService.postUrl(lang, registerPhone, requestBody)
                .compose(RxHelper.observableIO2Main(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                    override fun onBaseNext(result: BaseModels<Any>) {
                        findViewById<ProgressBar>(R.id.rp_ProgressBar).visibility = View.GONE
                        // On success, waits 1000 ms after the toast before starting the login
                        // chain; any other code shows the server message and stays on this screen.
                        if (result.code == 200) {
                            ToastUtils.showShort("注册成功，即将登陆")
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    beginLogin()
                                }
                            }, 1000)
                        } else {
                            ToastUtils.showShort(result.message)
                        }
                    }

                    override fun onBaseError(message: String) {
                        findViewById<ProgressBar>(R.id.rp_ProgressBar).visibility = View.GONE
                        ToastUtils.showShort(message)
                    }
                })
    }

    /**
     * Empty phone or password stops the chain with a toast before any network call.
     */
    fun beginLogin() {
        etUserName = phoneNumber
        etPassword = findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString()
        if (StringUtils.isEmpty(etUserName)
                || StringUtils.isEmpty(etPassword)
        ) {
            ToastUtils.showShort("请输入账号密码")
            return
        }
        // Builds the username format used for login, for example phone 123 becomes "local:123:86";
        // login later depends on the "local:" prefix.
        etUserName = "local:" + etUserName + ":86"
        isOneLogin()
    }

    fun isOneLogin() {
        // Lets the downtime check fill the bundle and set HttpsManager.checkdowntime before the
        // flag is read.
        HomeActivity.Static.checkDowmTime(bundle)
        if (HttpsManager.checkdowntime == 1) {
            // Resets the flag before leaving, so the next check does not reroute unless the
            // downtime check sets it again.
            HttpsManager.checkdowntime = 0
            ActivityManages.getAppManager().finishAllActivity()
            IntentUtils.skipBundleActivity(this, DownTimeActvity::class.java, bundle)
        } else {
            // The parameters are filled inside concatMap, so the current etUserName and etPassword
            // are read when the stream is subscribed.
            Observable.just(HashMapNull())
                    .concatMap { params ->
                        params["password"] = etPassword
                        params["username"] = etUserName
                        HttpsManager.getInstance().apiService.isLogin(langlast, params)
                    }
                    .compose(RxHelper.observableIO2Main(this))
                    .subscribe(object : BaseObserver<BaseModels<IsLoginModel>>(compositeDisposable) {
                        override fun onBaseNext(result: BaseModels<IsLoginModel>) {
                            // Code 200 goes on to the token request. Codes 1 and 2 mean bad
                            // credentials, 3 and 4 mean disabled or expired software, and 11 and
                            // 12 open web pages. Any other code is ignored silently.
                            when (result.code) {
                                200 -> login()
                                2 -> {
                                    // The toast is skipped when tv_error is already visible, so
                                    // the same error is not reported twice.
                                    if (!findViewById<TextView>(R.id.tv_error).isShown) ToastUtils.showShort(resources.getString(R.string.login_user_password_error))
                                }
                                1 -> {
                                    if (!findViewById<TextView>(R.id.tv_error).isShown) ToastUtils.showShort(resources.getString(R.string.login_user_password_error))
                                }
                                3 -> ToastUtils.showShort(R.string.software_is_disabled)
                                4 -> ToastUtils.showShort(R.string.software_has_expired)
                                11 -> //绑定手机
                                {
                                    // The bind-phone page receives the user-center host, the user
                                    // id, the language and the area code as query parameters; null
                                    // datas fields are appended as "null".
                                    val bindPhone = SpannableStringBuilder(HttpsManager.BIND_PHONE_URL)
                                    bindPhone.append("?belongto=").append(result.datas?.usercenterUrl).append("&userId=").append(result.datas?.id).append("&source=mpmMobile")
                                    bindPhone.append("&lang=" + HttpsManager.lang).append("&areaCode=" + areaCode)
                                    var bundle = Bundle()
                                    bundle.putString("webUrl", bindPhone.toString())
                                    IntentUtils.skipBundleActivity(this@RegistPhoneActivity, WebViewActivity::class.java, bundle)
                                }
                                12 -> //首次登陆
                                {
                                    val firstLogin = SpannableStringBuilder(HttpsManager.FIRST_LOGIN_URL)
                                    firstLogin.append("?belongto=").append(result.datas?.usercenterUrl).append("&phone=").append(result.datas?.mobile).append("&source=mpmMobile")
                                    firstLogin.append("&lang=" + HttpsManager.lang).append("&areaCode=" + areaCode)
                                    var bundle = Bundle()
                                    bundle.putString("webUrl", firstLogin.toString())
                                    IntentUtils.skipBundleActivity(this@RegistPhoneActivity, WebViewActivity::class.java, bundle)
                                }
                            }
                        }

                        override fun onBaseError(errorMsg: String?) {
                            if (errorMsg != null) {
                                ToastUtils.showShort(errorMsg)
                            }
                        }
                    })
        }
    }

    /**
     * Sends a password-grant token request, then saves the session and picks the next screen from
     * login_type.
     */
    fun login() {
        var adminId = ""
        if (etUserName.contains("local:")) {
            // Drops the 6-character "local:" prefix, so "local:123:86" gives adminId "123:86".
            adminId = etUserName.substring(6)
        }
        // In "login" mode with a saved name, the stored credentials replace the ones from this
        // screen, and the mode is cleared so this happens only once.
        if (HttpsManager.loginmodel == "login" && SPStaticUtils.getString("name") != "") {
            etUserName = SPStaticUtils.getString("name")
            etPassword = HttpsManager.loginPassword
            HttpsManager.loginmodel = ""
        }
        LoadingDialogUtil.getInstance().show(this)
        // Reset before the token request is sent.
        HttpsManager.photo = 0
        Observable.just(HashMapNull())
                .concatMap { params ->
                    params["grant_type"] = "password"
                    params["password"] = etPassword
                    params["username"] = etUserName
                    params["admin"] = adminId
                    HttpsManager.getInstance().apiService.ouathLogin(langlast, params)
                }
                .compose(RxHelper.observableIO2Main(this))
                .subscribe(object : BaseObserver<LoginModel>(compositeDisposable) {
                    override fun onBaseNext(result: LoginModel) {
                        InitData.init(this@RegistPhoneActivity)
                        // Resumes push if it was stopped, so the alias operations below can take
                        // effect.
                        if (JPushInterface.isPushStopped(this@RegistPhoneActivity)) {
                            JPushInterface.resumePush(this@RegistPhoneActivity)
                        }
                        //删除极光推送的别名
                        val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
                        // Random sequence numbers tag the two alias operations; the old alias is
                        // deleted first, then the alias is set to the new user_id.
                        val deleteSequence = Random().nextInt()
                        tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE
                        tagAliasBean.isAliasAction = true
                        TagAliasOperatorHelper.getInstance().handleAction(applicationContext, deleteSequence, tagAliasBean)

                        //极光推送设置别名
                        val tagAliasBeanBegin = TagAliasOperatorHelper.TagAliasBean()
                        val setSequence = Random().nextInt()
                        tagAliasBeanBegin.action = TagAliasOperatorHelper.ACTION_SET
                        tagAliasBeanBegin.alias = result.user_id
                        tagAliasBeanBegin.isAliasAction = true
                        TagAliasOperatorHelper.getInstance().handleAction(applicationContext, setSequence, tagAliasBeanBegin)
                        // These flags are written on every successful login, whatever the login
                        // type.
                        SPStaticUtils.put(CommonVar.IS_LOGIN, true)
                        SPStaticUtils.put(CommonVar.IS_USERP_PASSWORD, true)
                        // Local and enterprise accounts keep their credentials under separate
                        // keys, and only enterprise stores a company code; any other type stores
                        // neither.
                        if (result.login_type == "local") {
                            SPStaticUtils.put(CommonVar.USER_NAME, result.login_name)
                            SPStaticUtils.put(CommonVar.USER_PASSWORD, etPassword)
                        } else if (result.login_type == "enterprise") {
                            SPStaticUtils.put(CommonVar.FIRM_USER_NAME, result.login_name)
                            SPStaticUtils.put(CommonVar.FIRM_USER_PASSWORD, etPassword)
                            SPStaticUtils.put(CommonVar.FIRM_USER_CODE, result.company_code)
                        }
                        SPStaticUtils.put(CommonVar.USER_ID, result.user_id)
                        SPStaticUtils.put(CommonVar.LOGIN_TYPE, result.login_type)
                        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, result.access_token)

                        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, result.refresh_token)
                        SPStaticUtils.put(CommonVar.EXPIRES_IN, result.expires_in)

                        // expires_in is in seconds, so for example 7200 gives an expiry of now
                        // plus 7,200,000 ms.
                        val expireTime = System.currentTimeMillis() + (result.expires_in * 1000).toLong()
                        SPStaticUtils.put(CommonVar.EXPIRE_TIME, expireTime)
                        // Builds the web entry URL with the tokens, the identity and the language;
                        // the values are appended as they are, with no encoding.
                        val urlStr = SpannableStringBuilder()
                        urlStr.append(HttpsManager.ORG_HOST_URL)
                        urlStr.append("?access_token=").append(result.access_token)
                        urlStr.append("&refresh_token=").append(result.refresh_token)
                        urlStr.append("&login_name=").append(result.login_name)
                        urlStr.append("&login_type=").append(result.login_type)
                        // The name key is always present, and its value is empty when the server
                        // returns no name.
                        urlStr.append("&name=")
                        if (!TextUtils.isEmpty(result.name)) {
                            urlStr.append(result.name)
                        }
                        urlStr.append("&user_id=").append(result.user_id)
                        urlStr.append("&app_id=app_mpm_android")
                        urlStr.append("&hideHeader=").append("1")
                        urlStr.append("&lang=" + HttpsManager.lang)
                        // Non-local logins get a company_code parameter and go straight to
                        // MainActivity; local logins pass the URL to SelectOrganizationActivity.
                        // Both paths save WEB_URL and finish this screen.
                        if (result.login_type != "local") {
                            urlStr.append("&company_code=").append(result.company_code)
                            SPStaticUtils.put(CommonVar.WEB_URL, urlStr.toString())
                            this@RegistPhoneActivity.startSkipActivity(this@RegistPhoneActivity, MainActivity::class.java)
                            this@RegistPhoneActivity.finish()
                        } else {
                            var bundle = Bundle()
                            bundle.putString("webUrl", urlStr.toString())
                            SPStaticUtils.put(CommonVar.WEB_URL, urlStr.toString())
                            IntentUtils.skipBundleActivity(this@RegistPhoneActivity, SelectOrganizationActivity::class.java, bundle)
                            this@RegistPhoneActivity.finish()
                        }
                    }

                    override fun onBaseError(errorMsg: String?) {
                        // The raw error text is shown first, before any network check or parsing.
                        ToastUtils.showShort(errorMsg)
                        // Offline failures stop here, so the body is never parsed as JSON and the
                        // saved-password flags stay as they were.
                        if (!NetworkUtils.isConnected()) {
                            ToastUtils.showShort(R.string.please_open_the_network)
                            LoadingDialogUtil.getInstance().hide()
                            return
                        }
                        LoadingDialogUtil.getInstance().hide()
                        // Clears the saved-password flags so that a failed login does not leave
                        // credentials marked as usable.
                        SPStaticUtils.put(CommonVar.IS_USERP_PASSWORD, false)
                        SPStaticUtils.put(CommonVar.IS_FIRM_USERP_PASSWORD, false)
                        // Treats errorMsg as a JSON body and maps its "error" field to a message;
                        // values not listed show nothing more.
                        val error = GsonUtils.toJsonObject(errorMsg).getString("error")
                        if (error != null) when (error) {
                            "user_not_found",
                            "invalid_grant" -> if (!findViewById<TextView>(R.id.tv_error).isShown) {
                                ToastUtils.showShort(R.string.login_user_password_error)
                            }
                            "company_not_found" -> ToastUtils.showShort(R.string.enterprise_code_error)
                            "company_unavailable" -> ToastUtils.showShort(R.string.software_is_disabled)
                            "company_expired" -> ToastUtils.showShort(R.string.software_has_expired)
                        }
                    }

                    // Hides the loading dialog when the request completes; the error path hides it
                    // in onBaseError instead.
                    override fun onComplete() {
                        LoadingDialogUtil.getInstance().hide()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks no longer update views after the activity is
        // destroyed.
        timer?.cancel()
    }
}
