package com.meltatec.red.activity

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.LoginModel
import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.ToastUtils

import io.reactivex.Observable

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
        if (StringUtils.isEmpty(password)) {
            error.setText(R.string.login_please_new_password)
            error.visibility = View.VISIBLE
            return
        }
        val progress = findViewById<ProgressBar>(R.id.loginProgressBar)
        progress.visibility = View.VISIBLE
        Observable.just(HashMapNull())
                .concatMap {
                    it["grant_type"] = "password"
                    it["username"] = "local:" + SPStaticUtils.getString(CommonVar.USER_NAME) + ":86"
                    it["password"] = password
                    HttpsManager.getInstance().apiService.ouathLogin(LanguageUtils.getLanguage(this), it)
                }
                .compose(RxHelper.observableIO2Main(this))
                .subscribe(object : BaseObserver<LoginModel>(compositeDisposable) {
                    override fun onBaseNext(data: LoginModel) {
                        progress.visibility = View.GONE
                        ToastUtils.showShort("密码验证成功")
                        setResult(RESULT_OK)
                        finish()
                    }

                    override fun onBaseError(message: String?) {
                        progress.visibility = View.GONE
                        error.setText(R.string.login_user_password_error)
                        error.visibility = View.VISIBLE
                    }
                })
    }
}
