/*
 * Collects a mobile number, checks it locally, then asks the server whether it may be activated
 * before moving on to RegistPhoneActivity. initView wires the three click targets and a text
 * watcher that keeps the submit button disabled while the field is empty. onClick sends a valid
 * submit to goNext. goNext builds a GET URL from HttpsManager.API_HOST and CHECKE_PHONE and runs
 * it through RxHelper with a BaseObserver tied to compositeDisposable. On code 200 it passes the
 * number on in a Bundle.
 */
package com.meltatec.red.activity

import android.os.Bundle
import android.view.View

import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.model.BaseModels
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.KeyboardUtils
import com.meltatec.red.utlis.MyTextWatcher
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.ToastUtils

import kotlinx.android.synthetic.main.activity_check_phone.*

class CheckPhoneActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            // Clearing the field also hides the clear icon at once, without waiting for the
            // watcher.
            R.id.iv_remove_phone -> {
                et_phone.setText("")
                iv_remove_phone.visibility = View.GONE
            }
            R.id.iv_back -> finish()
            R.id.stb_login -> {
                // An empty field sends no request; it only makes the field focusable again.
                if (StringUtils.isEmpty(et_phone.text.toString())) {
                    et_phone.isFocusable = true
                } else if (et_phone.text.toString().length != 11) {
                    ToastUtils.showShort("请输入正确的手机号")
                } else {
                    goNext()
                }
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_check_phone
    }

    override fun initView() {
        iv_back.setOnClickListener(this)
        stb_login.setOnClickListener(this)
        iv_remove_phone.setOnClickListener(this)
        et_phone.addTextChangedListener(object : MyTextWatcher(et_phone, 3, iv_remove_phone) {
            // Empty text gives the lighter colour for both button states and disables the button;
            // any text at all enables it, so the length rule is applied only at click time.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (StringUtils.isEmpty(s)) {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_login.isEnabled = false
                } else {
                    stb_login.setNormalBackgroundColor(resources.getColor(R.color.colorPrimary))
                    stb_login.setPressedBackgroundColor(resources.getColor(R.color.colorPrimary))
                    stb_login.isEnabled = true
                }
            }
        })
    }

    fun goNext() {
        // The keyboard is hidden and the spinner shown before the request; both callbacks below
        // hide the spinner again.
        KeyboardUtils.hideSoftInput(et_phone)
        ck_ProgressBar.visibility = View.VISIBLE
        // The area code is fixed at 86 and the raw field text is appended; for 13800138000 the
        // query becomes ?areaCode=86&mobile=13800138000.
        val url = HttpsManager.API_HOST + CHECKE_PHONE + "?areaCode=86&" + "mobile=" + et_phone.text
        HttpsManager.getInstance().apiService.getUrl(url)
                .compose(RxHelper.observableIO2Main(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                    public override fun onBaseNext(data: BaseModels<Any>) {
                        ck_ProgressBar.visibility = View.GONE
                        // Only code 200 moves on; any other code shows the server message and
                        // leaves the user on this screen.
                        if (data.code == 200) {
                            var bundle = Bundle()
                            // The number is passed under the key "phoneNumber", so the receiving
                            // screen must read that same key.
                            bundle.putString("phoneNumber", et_phone.text.toString())
                            IntentUtils.skipBundleActivity(this@CheckPhoneActivity, RegistPhoneActivity::class.java, bundle)
                        } else {
                            ToastUtils.showShort(data.message)
                        }
                    }

                    // The failure path clears the spinner so the screen is usable again, then
                    // shows whatever message arrived, which may be null.
                    public override fun onBaseError(message: String?) {
                        ck_ProgressBar.visibility = View.GONE
                        ToastUtils.showShort(message)
                    }

                })
    }



    override fun initData() {
    }


}
