/*
 * Launch screen that picks the first screen to show and renews login tokens on the way. initData
 * reads the first-launch flag and starts push setup. onResume turns the stored language choice
 * into lang, used in web URLs, and langlast, sent with API calls. initView sets the environment
 * name from the base URL and clears cache when the stored version changes. It then routes to the
 * guide, to login or to checkToken. checkToken either renews tokens through refreshToken or sets
 * the push alias and opens the next screen. refreshToken tries the refresh_token grant first,
 * falls back once to a password grant, then builds and stores the web URL.
 */
package com.meltatec.red.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.meltatec.red.MainActivity
import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.ChackTokenModel
import com.meltatec.red.model.LoginModel
import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.service.TagAliasOperatorHelper
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.DataClearUtil
import com.meltatec.red.utlis.GsonUtils
import com.meltatec.red.utlis.InitData
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.NetworkUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.TimeUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.Random

import kotlinx.android.synthetic.main.activity_start.*

class StartActivity : BaseActivity() {

    // When true, refreshToken sends a password grant instead of the refresh_token grant. It is set
    // only after the server rejects the refresh token, and nothing here resets it.
    var isLoginType = false
    // Set while a password grant is built, so a failure of that request goes to the login screen
    // instead of starting another retry.
    var isMatchName = false
    var loginModel = LoginModel()
    // True means the guide screen is shown instead of login or token checking.
    var isFirst = true
    // Appended to the web URL as the lang parameter. It keeps the literal "system" when the user
    // follows the device language.
    var lang: String = ""
    // Language sent with each API call. It is always "zh_CN" or "en" once one of the onResume
    // cases has matched.
    var langlast: String = ""
    val bundle = Bundle()

    override fun setLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun initData() {
        // Defaults to true, so a fresh install with no stored flag counts as a first launch.
        isFirst = SPStaticUtils.getBoolean(CommonVar.START_ISFIRST, true)
        InitData.getH5VersionCode(this)
        InitData.initJiGuang(this)
        InitData.initGTPush(this)
    }

    override fun onResume() {
        super.onResume()
        // Values other than the three handled cases leave lang and langlast at their previous
        // values, which start as empty strings.
        val language: String? = SPStaticUtils.getString("morelang")
        if (language != null) {
            when (language) {
                "", "system" -> {
                    lang = "system"
                    // Any device language containing "zh" maps to Chinese. For example "zh_TW"
                    // gives "zh_CN" and "fr" gives "en".
                    langlast = if (LanguageUtils.getLanguage(this).contains("zh")) {
                        "zh_CN"
                    } else {
                        "en"
                    }
                }
                "english" -> {
                    lang = "en"
                    langlast = "en"
                }
                "chinese" -> {
                    lang = "zh_CN"
                    langlast = "zh_CN"
                }
            }
        }
    }

    override fun initView() {
        // "dev" is checked before "test", so a URL containing both counts as dev. A URL with
        // neither counts as prod.
        when {
            HttpsManager.BASE_URL.contains("dev") -> HttpsManager.enV = "dev"
            HttpsManager.BASE_URL.contains("test") -> {
                HttpsManager.enV = "test"
            }
            else -> {
                HttpsManager.enV = "prod"
            }
        }
        SPStaticUtils.put(CommonVar.DOWN_TIME_ENV, HttpsManager.enV)
        // All cache is cleared whenever the stored version name differs from "2.1.4", including a
        // first run where it is empty. Writing the version right after stops the clearing on later
        // starts.
        if ("2.1.4" != SPStaticUtils.getString(CommonVar.VERSION_NAME)
            || SPStaticUtils.getString(CommonVar.VERSION_NAME) == ""
        ) {
            DataClearUtil.cleanAllCache(this)
        }
        SPStaticUtils.put(CommonVar.VERSION_NAME, "2.1.4");
        //判断系统版本小于6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(resources.getString(R.string.string_Low_version))
            builder.setCancelable(false)
            builder.setPositiveButton(resources.getString(R.string.string_I_know)) { _, _ ->
                if (isFirst) {
                    val intent = Intent(this@StartActivity, GuideActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    if (SPStaticUtils.getBoolean(CommonVar.IS_LOGIN, false)) {
                        checkToken()
                    } else {
                        val intent = Intent(this@StartActivity, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
                // On this path the retry listener is attached only after the dialog button is
                // pressed. Retry does nothing while offline.
                stb_retry.setOnClickListener {
                    if (NetworkUtils.isConnected()) {
                        ll_not_network.visibility = View.GONE
                        checkToken()
                    }
                }
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        } else {
            // Each route except checkToken finishes this activity, so Back does not return to the
            // launch screen.
            if (isFirst) {
                startActivity(Intent(this@StartActivity, GuideActivity::class.java))
                finish()
            } else {
                if (SPStaticUtils.getBoolean(CommonVar.IS_LOGIN, false)) {
                    checkToken()
                } else {
                    startActivity(Intent(this@StartActivity, LoginActivity::class.java))
                    finish()
                }
            }
            // Retry hides the no-network panel and repeats the token check only when a connection
            // exists.
            stb_retry.setOnClickListener {
                if (NetworkUtils.isConnected()) {
                    ll_not_network.visibility = View.GONE
                    checkToken()
                }
            }
        }


    }

    // Checks the stored access token against the server and then either renews it or opens the
    // next screen. It is called again by the retry button.
    fun checkToken() {
        InitData.init(this@StartActivity)
        startProgressBar.visibility = View.VISIBLE
        // The token is read when the chain is built. The request itself goes out with langlast
        // inside concatMap.
        Observable.just(SPStaticUtils.getString(CommonVar.ACCESS_TOKEN))
            .concatMap {
                return@concatMap HttpsManager.getInstance()
                    .apiService
                    .checkToken(langlast, it)
            }.compose(RxHelper.observableIO2Main(this)).subscribe(object :
                BaseObserver<ChackTokenModel>(compositeDisposable) {
                // This replaces the base onSubscribe. When offline, it swaps the progress bar for
                // the no-network panel so the user can press retry.
                override fun onSubscribe(d: Disposable) {
                    if (!NetworkUtils.isConnected()) {
                        startProgressBar.visibility = View.GONE
                        ll_not_network.visibility = View.VISIBLE
                    }
                }

                override fun onBaseNext(data: ChackTokenModel) {
                    // exp is in seconds and is scaled to milliseconds for TimeUtils. For example,
                    // exp 1700000000 gives 1700000000000.
                    val millis: Long = data.exp * 1000L
                    // Count returned by getHourNumber between the expiry time and now. Any value
                    // below 6, including a negative one for an expired token, renews the token
                    // first.
                    val day = TimeUtils.getHourNumber(
                        TimeUtils.millis2String(millis),
                        TimeUtils.getNowString()
                    )
                    if (day < 6) {
                        refreshToken()
                    } else {
                        val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
                        // A random sequence number tags this alias request. The alias is the
                        // stored user id.
                        val sequence = Random().nextInt()
                        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET
                        tagAliasBean.alias = SPStaticUtils.getString(CommonVar.USER_ID)
                        tagAliasBean.isAliasAction = true
                        TagAliasOperatorHelper.getInstance()
                            .handleAction(applicationContext, sequence, tagAliasBean)
                        // Non-local logins go to MainActivity. Local logins go to HomeActivity
                        // when a cached URL value exists, else to SelectOrganizationActivity with
                        // the stored WEB_URL.
                        if (SPStaticUtils.getString(CommonVar.LOGIN_TYPE) != "local") {
                            IntentUtils.skipActivity(this@StartActivity, MainActivity::class.java)
                        } else {
                            if (!TextUtils.isEmpty(
                                    SPStaticUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE)
                                )
                            ) {
                                IntentUtils.skipActivity(this@StartActivity, HomeActivity::class.java)
                            } else {
                                val bundle = Bundle()
                                bundle.putString(
                                    "webUrl",
                                    SPStaticUtils.getString(CommonVar.WEB_URL)
                                )
                                IntentUtils.skipBundleActivity(
                                    this@StartActivity, SelectOrganizationActivity::class.java, bundle
                                )
                            }
                        }
                        // Runs after every route in this branch, so the launch screen closes once
                        // the next screen opens.
                        finish()

                    }
                }

                override fun onBaseError(message: String) {
                    // The error message is parsed as JSON. Only "invalid_token" starts a renewal,
                    // and any other error leaves the screen as it is.
                    val jsonObject = GsonUtils.toJsonObject(message)
                    when (jsonObject.getString("error")) {
                        "invalid_token" -> {
                            refreshToken()
                        }
                        else -> {

                        }
                    }
                }
            })
    }

    // Gets new tokens from the OAuth login endpoint. It calls itself once with isLoginType set
    // when the server rejects the refresh token.
    private fun refreshToken() {
        // An empty form map that is filled inside concatMap according to the grant type.
        Observable.just(HashMapNull())
            .concatMap {
                if (isLoginType) {
                    isMatchName = true
                    it["grant_type"] = "password"
                    if (SPStaticUtils.getString(CommonVar.LOGIN_TYPE) == "local") {
                        it["password"] = SPStaticUtils.getString(CommonVar.USER_PASSWORD)
                        // Local users send "local:" plus the user name. For example, user u1 gives
                        // "local:u1".
                        it["username"] =
                            "local:" + SPStaticUtils.getString(CommonVar.USER_NAME)
                    } else {
                        it["password"] = SPStaticUtils.getString(CommonVar.FIRM_USER_PASSWORD)
                        // Enterprise users send code and name. For example, code C1 and name u1
                        // give "enterprise:C1:u1".
                        it["username"] =
                            "enterprise:" + SPStaticUtils.getString(CommonVar.FIRM_USER_CODE) +
                                    ":" + SPStaticUtils.getString(CommonVar.FIRM_USER_NAME)
                    }
                } else {
                    // The first attempt always uses the refresh_token grant, because isLoginType
                    // starts false.
                    it["grant_type"] = "refresh_token"
                    it["refresh_token"] = SPStaticUtils.getString(CommonVar.REFRESH_TOKEN)
                }

                return@concatMap HttpsManager.getInstance()
                    .apiService
                    .ouathLogin(langlast, it)
            }.compose(RxHelper.observableIO2Main(this)).subscribe(object :
                BaseObserver<LoginModel>(compositeDisposable) {
                override fun onBaseNext(data: LoginModel) {
                    // The new tokens replace the stored ones before any screen is opened, so the
                    // next screen reads current values.
                    SPStaticUtils.put(CommonVar.ACCESS_TOKEN, data.access_token)
                    SPStaticUtils.put(CommonVar.REFRESH_TOKEN, data.refresh_token)
                    val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
                    val sequence = Random().nextInt()
                    tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET
                    tagAliasBean.alias = data.user_id
                    tagAliasBean.isAliasAction = true
                    TagAliasOperatorHelper.getInstance()
                        .handleAction(applicationContext, sequence, tagAliasBean)
                    // Builds the home page URL with the login data as query parameters.
                    val stringBuilder = SpannableStringBuilder()
                    stringBuilder.append(HttpsManager.HOME_HOST_URL)
                    stringBuilder.append("?access_token=")
                    stringBuilder.append(data.access_token)
                    stringBuilder.append("&refresh_token=")
                    stringBuilder.append(data.refresh_token)
                    stringBuilder.append("&login_name=")
                    stringBuilder.append(data.login_name)
                    stringBuilder.append("&login_type=")
                    stringBuilder.append(data.login_type)
                    stringBuilder.append("&name=")
                    // An empty name still leaves the key, as in "&name=&user_id=42".
                    if (!TextUtils.isEmpty(data.name)) {
                        stringBuilder.append(data.name)
                    }
                    stringBuilder.append("&user_id=")
                    stringBuilder.append(data.user_id)
                    stringBuilder.append("&app_id=app_mpm_android")
                    stringBuilder.append("&hideHeader=1")
                    stringBuilder.append("&lang=$lang")
                    // For non-local logins the company code is appended, the URL is saved as
                    // WEB_URL and MainActivity opens.
                    if (data.login_type != "local") {
                        stringBuilder.append("&company_code=")
                        stringBuilder.append(data.company_code)
                        SPStaticUtils.put(
                            CommonVar.WEB_URL,
                            stringBuilder.toString()
                        )
                        IntentUtils.skipActivity(this@StartActivity, MainActivity::class.java)
                    } else {
                        // A local user with a cached URL value gets the URL saved under
                        // SAVE_URL_CACHE and goes to HomeActivity.
                        if (!TextUtils.isEmpty(
                                SPStaticUtils.getString(
                                    CommonVar.SAVE_URL_CACHE_VALUE
                                )
                            )
                        ) {
                            SPStaticUtils.put(
                                CommonVar.SAVE_URL_CACHE,
                                stringBuilder.toString()
                            )
                            SPStaticUtils.put(
                                CommonVar.ACCESS_TOKEN,
                                data.access_token
                            )
                            IntentUtils.skipActivity(this@StartActivity, HomeActivity::class.java)
                        } else {
                            val bundle = Bundle()
                            val webUrl: String = stringBuilder.toString()
                                .replace(HttpsManager.HOME_HOST_URL, HttpsManager.ORG_HOST_URL)
                            bundle.putString("webUrl", webUrl)
                            SPStaticUtils.put(
                                CommonVar.WEB_URL,
                                webUrl
                            )
                            IntentUtils.skipBundleActivity(
                                this@StartActivity, SelectOrganizationActivity::class.java, bundle
                            )
                        }
                    }

                    // Runs for all three destinations after the tokens and URL have been stored.
                    finish()
                }

                override fun onBaseError(message: String) {
                    // A failure while isMatchName is set means the stored password was rejected
                    // too, so the user has to sign in again.
                    if (isMatchName) {
                        isMatchName = false
                        IntentUtils.skipActivity(this@StartActivity, LoginActivity::class.java)
                    } else {
                        val jsonObject = GsonUtils.toJsonObject(message)
                        val error = jsonObject.getString("error")
                        val errorDescription = jsonObject.getString("error_description")
                        when (error) {
                            "invalid_grant" -> {
                                // Only an "invalid_grant" error whose description mentions an
                                // invalid refresh token triggers the single password retry. Other
                                // errors are ignored.
                                if (errorDescription.contains("Invalid refresh token")) {
                                    // retry with the stored password
                                    isLoginType = true
                                    refreshToken()
                                }
                            }
                        }
                    }
                }
            })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the launch screen directly instead of using the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the subscriptions stops pending token callbacks from routing or touching views
        // after the activity is gone.
        compositeDisposable.clear()
        startProgressBar.visibility = View.GONE
    }
}
