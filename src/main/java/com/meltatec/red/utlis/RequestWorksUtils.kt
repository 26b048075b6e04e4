/*
 * Gets or checks OAuth tokens through the app's API service and routes the user between screens
 * based on the result. Each call first picks a request language from the stored "morelang"
 * setting, then builds the request from stored values, runs it through RxHelper.observableIO2Main
 * and a BaseObserver that registers with the caller's CompositeDisposable. checkToken can leave
 * the current activity for the login or main screen, and refreshToken writes new tokens to storage
 * before telling its listener.
 */
package com.meltatec.red.utlis

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.red.MainActivity
import com.meltatec.red.R
import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.ChackTokenModel
import com.meltatec.red.model.LoginModel
import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object RequestWorksUtils {
    /**
     * Callback for refreshToken: onSuccess gets the parsed LoginModel, and onError gets the raw
     * error body.
     */
    interface RequestWorksListener<T> {
        fun onSuccess(data: T)
        fun onError(message: String?)
    }

    fun checkToken(context: Context, compositeDisposable: CompositeDisposable) {
        // Stored "chinese" maps to zh_CN and "english" to en. "system" or an empty value uses the
        // device language, where any code containing "zh" gives zh_CN. Any other stored value
        // keeps the zh_CN default.
        var lang = "zh_CN"
        when (SPStaticUtils.getString("morelang")) {
            "chinese" -> lang = "zh_CN"
            "english" -> lang = "en"
            "system", "" -> {
                val language = LanguageUtils.getLanguage(context)
                lang = if (language.contains("zh")) {
                    "zh_CN"
                } else {
                    "en"
                }
            }
        }
        // The stored access token is wrapped in an Observable so the checkToken request can be
        // chained with concatMap and moved onto the schedulers set by observableIO2Main.
        Observable.just(SPStaticUtils.getString(CommonVar.ACCESS_TOKEN))
                .concatMap {
                    HttpsManager.getInstance().apiService.checkToken(lang, it)
                }
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(object : BaseObserver<ChackTokenModel>(compositeDisposable) {
                    // Runs when the chain is subscribed. If there is no network, it clears
                    // WEB_URL, opens LoginActivity and finishes the caller. The context must be an
                    // AppCompatActivity or the cast throws.
                    override fun onSubscribe(d: Disposable) {
                        if (!NetworkUtils.isConnected()) {
                            ToastUtils.showShort(R.string.please_open_the_network)
                            SPStaticUtils.put(CommonVar.WEB_URL, "")
                            val intent = Intent(context, LoginActivity::class.java)
                            context.startActivity(intent)
                            (context as AppCompatActivity).finish()
                        }
                    }

                    override fun onBaseNext(data: ChackTokenModel) {
                        // exp is multiplied by 1000 to turn seconds into milliseconds, so exp
                        // 1700000000 becomes 1700000000000 ms. That time and the current time are
                        // compared by TimeUtils.getHourNumber, and a result of 6 or more opens
                        // MainActivity and finishes the caller.
                        val hourNumber = TimeUtils.getHourNumber(
                                TimeUtils.millis2String(data.exp * 1000L),
                                TimeUtils.getNowString()
                        )
                        if (hourNumber >= 6) {
                            val intent = Intent(context, MainActivity::class.java)
                            context.startActivity(intent)
                            (context as AppCompatActivity).finish()
                        }
                    }

                    override fun onBaseError(message: String) {
                        // The error body is parsed as JSON, and only its "error" field is matched.
                        when (GsonUtils.toJsonObject(message).getString("error")) {
                            "invalid_token" -> {
                            }
                        }
                    }
                })
    }

    /***
     * 刷新token
     * @param isLoginType  true 绑定离线类型登录     false刷新在线登录的token
     */
    fun refreshToken(
            context: Context, compositeDisposable: CompositeDisposable,
            isLoginType: Boolean,
            requestWorksListener: RequestWorksListener<LoginModel>?
    ) {
        var lang = "zh_CN"
        when (SPStaticUtils.getString("morelang")) {
            "chinese" -> lang = "zh_CN"
            "english" -> lang = "en"
            "system", "" -> {
                val language = LanguageUtils.getLanguage(context)
                lang = if (language.contains("zh")) {
                    "zh_CN"
                } else {
                    "en"
                }
            }
        }
        Observable.just(object : HashMapNull() {})
                .concatMap {
                    // For a login bind, fields are added only when the stored LOGIN_TYPE is
                    // "local". They form a password grant, so user name "user1" is sent as
                    // "local:user1". For any other login type the map is sent with no fields.
                    if (isLoginType) {
                        if (SPStaticUtils.getString(CommonVar.LOGIN_TYPE) == "local") {
                            it.put("grant_type", "password")
                            it.put("password", SPStaticUtils.getString(CommonVar.USER_PASSWORD))
                            it.put("username", "local:" + SPStaticUtils.getString(CommonVar.USER_NAME))
                        }
                    } else {
                        // For a refresh, the stored refresh token is sent with grant_type
                        // refresh_token.
                        it.put("grant_type", "refresh_token")
                        it.put("refresh_token", SPStaticUtils.getString(CommonVar.REFRESH_TOKEN))
                    }
                    HttpsManager.getInstance().apiService.ouathLogin(lang, it)
                }
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(object : BaseObserver<LoginModel>(compositeDisposable) {
                    override fun onBaseNext(data: LoginModel) {
                        // Both tokens are saved before the listener is called, so the listener can
                        // read the new tokens from storage. On this path the listener must not be
                        // null.
                        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, data.refresh_token)
                        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, data.access_token)
                        requestWorksListener!!.onSuccess(data)
                    }

                    override fun onBaseError(message: String?) {
                        val jsonObject = GsonUtils.toJsonObject(message)
                        val errorType = jsonObject.getString("error")
                        jsonObject.getString("error_description")
                        // Only an "invalid_grant" error is passed to the listener, and it gets the
                        // whole raw message.
                        when (errorType) {
                            "invalid_grant" -> {
                                requestWorksListener!!.onError(message)
                            }
                        }
                    }
                })
    }
}
