/*
 * Reads the typed password and rejects an empty one without calling the server. Otherwise it posts
 * the password as JSON to the check endpoint, with the stored access token in the query string. A
 * 200 code closes the screen; any other code shows the error line.
 */
package com.meltatec.red.activity

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.BaseModels
import com.meltatec.red.networks.ApiService
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.utlis.json.JsonUtils

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Asks the signed-in user for the current password and checks it with the server.
 */
class CheckPasswordActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_check_password
    }

    override fun initData() {
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.stb_login).setOnClickListener { check() }
    }

    private fun check() {
        val password = findViewById<EditText>(R.id.et_password).text.toString()
        val error = findViewById<TextView>(R.id.tv_error)
        // An empty entry shows the hint on the error line and sends nothing.
        if (StringUtils.isEmpty(password)) {
            error.setText(R.string.hint_current_password)
            error.visibility = View.VISIBLE
            return
        }
        val progress = findViewById<ProgressBar>(R.id.loginProgressBar)
        // Both callbacks hide the progress bar again, whatever the answer.
        progress.visibility = View.VISIBLE
        // The body is a JSON object with one key, {"password": "..."}, sent as UTF-8 JSON.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(mapOf("password" to password)))
        // Each request carries the language from LanguageUtils. The observer receives
        // BaseActivity's compositeDisposable.
        HttpsManager.getInstance().apiService
                .postUrl(LanguageUtils.getLanguage(this), HttpsManager.API_HOST + ApiService.CHECK_PASSWORD +
                        "?token=" + SPStaticUtils.getString(CommonVar.ACCESS_TOKEN), body)
                .compose(RxHelper.observableIO2Main(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                    override fun onBaseNext(data: BaseModels<Any>) {
                        progress.visibility = View.GONE
                        // Only code 200 counts as a match. Any other code shows the wrong-password
                        // text.
                        if (data.code == 200) {
                            ToastUtils.showShort("密码验证成功")
                            finish()
                        } else {
                            error.setText(R.string.login_user_password_error)
                            error.visibility = View.VISIBLE
                        }
                    }

                    // Any failure reported through onBaseError shows the same text as a rejected
                    // password.
                    override fun onBaseError(message: String?) {
                        progress.visibility = View.GONE
                        error.setText(R.string.login_user_password_error)
                        error.visibility = View.VISIBLE
                    }
                })
    }
}
