/*
 * Resets the login password for a phone number passed in the starting intent: it shows that number
 * read-only, requests an SMS code, counts down on the send button, checks the new password's
 * strength and submits phone, code and new password. Taps go through onClick, which routes to
 * sendCode or modifyPassword. sendCode starts the startTime countdown only on a 200 response, and
 * modifyPassword posts a MessageEvent(200) and finishes on success. Both requests derive a
 * language code from the stored "morelang" setting, and every subscription, the countdown
 * included, is registered in the shared compositeDisposable.
 */
package com.meltatec.red.activity

import android.text.Spannable
import android.text.SpannableString
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.base.BaseObserver
import com.meltatec.red.event.MessageEvent
import com.meltatec.red.model.BaseModels
import com.meltatec.red.networks.HashMapNull
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.MyTextWatcher
import com.meltatec.red.utlis.RegexUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.view.StateButton

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * Desc: 重置登录密码
 */
class ChangePasswordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Starts as the raw number from the intent, but a send-code tap overwrites it with the field's
     * displayed text, which was formatted by setPhoneStyle; that is why each request passes it
     * through RegexUtils.getPhoneNumber.
     */
    var etPhone = ""
    /**
     * True while the new password is shown as plain text; the eye icon's selected state mirrors
     * it.
     */
    var isOpenEye = false

    //密码风格
    var isPsStyle = false

    override fun setLayoutId(): Int {
        return R.layout.activity_reset_or_change_password
    }

    override fun initView() {
        // Both non-null assertions throw if the activity is started without extras or without a
        // "phone" string.
        etPhone = intent.extras!!.getString("phone")!!
        var mView = findViewById<View>(R.id.view1)
        mView.visibility = View.INVISIBLE

        var tv_return_login = findViewById<TextView>(R.id.tv_return_login)
        tv_return_login.setOnClickListener(this)
        var stb_send_sms = findViewById<StateButton>(R.id.stb_send_sms)
        stb_send_sms.setOnClickListener(this)
        var stb_login = findViewById<StateButton>(R.id.stb_login)
        stb_login.setOnClickListener(this)
        var iv_password_yes = findViewById<ImageView>(R.id.iv_password_yes)
        iv_password_yes.setOnClickListener(this)
        var iv_remove_phone = findViewById<ImageView>(R.id.iv_remove_phone)
        iv_remove_phone.setOnClickListener(this)
        var iv_back = findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener(this)

        //初始化手机号
        findViewById<AppCompatEditText>(R.id.et_phone).setText(RegexUtils.setPhoneStyle(etPhone))

        // The watcher is attached after the initial setText, so it reacts only to later edits such
        // as the clear done by iv_remove_phone.
        findViewById<AppCompatEditText>(R.id.et_phone).addTextChangedListener(object :
            MyTextWatcher(findViewById(R.id.et_phone), 5) {
        })

        //手机号输入框不可编辑
        findViewById<AppCompatEditText>(R.id.et_phone).isFocusable = false
        // With both flags false the field cannot gain focus or take typing, but setText from the
        // remove button still changes it.
        findViewById<AppCompatEditText>(R.id.et_phone).isFocusableInTouchMode = false
    }

    /**
     * Builds the error hint by appending a space to the norm text and placing an ic_error
     * ImageSpan over one character. The span range comes from the view's current text length, not
     * from spannableString, so it lands on the added space only when the view shows exactly the
     * norm text; e.g. a 20-character norm text gives span 20..21.
     */
    private fun passwordStyle() {
        val spannableString =
            SpannableString(StringUtils.getString(R.string.login_password_norm_content) + " ")
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_error)

        // ImageSpan draws with the drawable's bounds, so without this the icon would have zero
        // size.
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val imageSpan = ImageSpan(drawable)

        spannableString.setSpan(
            imageSpan,
            findViewById<TextView>(R.id.tv_norm_content).text.length,
            findViewById<TextView>(R.id.tv_norm_content).text.length + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_norm_content).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.zfc3d3d
            )
        )
        findViewById<TextView>(R.id.tv_norm_content).text = spannableString
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_return_login -> {//返回登录
                finish()
            }
            R.id.stb_send_sms -> { //发送验证码
                // If the phone was cleared with iv_remove_phone this is empty and only the toast
                // is shown.
                etPhone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString().trim()
                if (!StringUtils.isEmpty(etPhone)) {
                    sendCode()
                } else {
                    ToastUtils.showShort("请输入正确手机号")
                }
            }
            R.id.stb_login -> {//登录
                var psVaule = findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString()
                // The SMS code is checked first, so with both fields empty only the code toast
                // appears.
                if (findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().isEmpty()) {
                    ToastUtils.showShort(R.string.login_please_sms_code)
                    return
                }
                if (StringUtils.isEmpty(psVaule)) {
                    ToastUtils.showShort(R.string.login_please_new_password)
                } else if (RegexUtils.isPasswordTwoStrengthen(psVaule)) {
                    findViewById<ImageView>(R.id.iv_norm).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_norm_content).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.zcccccc
                        )
                    )
                    findViewById<TextView>(R.id.tv_norm_content).text =
                        StringUtils.getString(R.string.login_password_norm_content)
                    isPsStyle = false
                    //重置登录密码
                    modifyPassword()
                } else {
                    // The error style and toast appear only on the first weak attempt. Later weak
                    // taps do nothing until a valid password resets isPsStyle.
                    if (!isPsStyle) {
                        findViewById<ImageView>(R.id.iv_norm).visibility = View.GONE
                        passwordStyle()
                        ToastUtils.showShort(R.string.login_toast_new_password)
                        isPsStyle = true
                    }
                }
            }
            R.id.iv_back -> {//返回
                finish()
            }
            R.id.iv_password_yes -> {//点击密码可见与不可见
                // Toggles between showing and masking the characters; changing the transformation
                // method is followed by moving the cursor to the end.
                if (!isOpenEye) {
                    isOpenEye = true
                    findViewById<ImageView>(R.id.iv_password_yes).isSelected = true

                    findViewById<AppCompatEditText>(R.id.et_set_new_password).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    isOpenEye = false
                    findViewById<ImageView>(R.id.iv_password_yes).isSelected = false
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                //光标移至末尾
                findViewById<AppCompatEditText>(R.id.et_set_new_password).setSelection(
                    findViewById<AppCompatEditText>(
                        R.id.et_set_new_password
                    ).text.toString().length
                )
            }
            R.id.iv_remove_phone -> {//删除手机号
                // Hiding the remove icon here means a second clear is not offered until something
                // shows it again.
                findViewById<AppCompatEditText>(R.id.et_phone).setText("")
                findViewById<ImageView>(R.id.iv_remove_phone).visibility = View.GONE
            }
        }

    }

    override fun initData() {
    }

    /**
     * interval emits 0, 1, 2… from the first second on; take(59) keeps 0..58 and map turns them
     * into 60 down to 2, so the button reads 60 immediately and ends at 2 before onComplete
     * restores the send label and re-enables it.
     */
    fun startTime() {
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(59)
            .map {
                60 - it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The button is disabled on subscription, before the first number arrives, so a
                // second tap cannot start another countdown.
                findViewById<StateButton>(R.id.stb_send_sms).setEnabled(false)
            }
            .subscribe(object : Observer<Long> {
                override fun onComplete() {
                    findViewById<StateButton>(R.id.stb_send_sms).setEnabled(true)
                    findViewById<StateButton>(R.id.stb_send_sms).setText(
                        StringUtils.getString(
                            R.string.login_send_sms_code
                        )
                    )
                }

                override fun onSubscribe(d: Disposable) {
                    // Adding the disposable to the shared container lets the countdown be
                    // cancelled together with the network subscriptions.
                    compositeDisposable.addAll(d)
                }

                override fun onNext(t: Long) {
                    findViewById<StateButton>(R.id.stb_send_sms).setText(t.toString())
                }

                override fun onError(e: Throwable) {

                }
            })

    }

    fun sendCode() {
        // Mapping of "morelang": "chinese" gives zh_CN, "english" gives en, "system" or an empty
        // value uses the device language (contains "zh" gives zh_CN, otherwise en); any other
        // stored value keeps the default zh_CN.
        var lang = "zh_CN"
        when (SPStaticUtils.getString("morelang")) {
            "chinese" -> lang = "zh_CN"
            "english" -> lang = "en"
            "system" -> lang =
                if (LanguageUtils.getLanguage(this).contains("zh")) "zh_CN" else "en"
            "" -> lang = if (LanguageUtils.getLanguage(this).contains("zh")) "zh_CN" else "en"
        }

        HttpsManager.getInstance().apiService
            .getSendCode(lang, RegexUtils.getPhoneNumber(etPhone))
            .compose(RxHelper.observableIO2Main(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(data: BaseModels<Any>) {
                    // Only a 200 code starts the countdown; the server message is shown for every
                    // response.
                    if (data.code == 200) {
                        startTime()
                    }
                    ToastUtils.showShort(data.message)
                }

                override fun onBaseError(message: String) {
                    ToastUtils.showShort(message)
                }
            })
    }

    //修改密码
    fun modifyPassword() {
        //获取配置语言
        var lang = "zh_CN"

        // Same language mapping as sendCode, repeated here for the password request.
        when (SPStaticUtils.getString("morelang")) {
            "chinese" -> lang = "zh_CN"
            "english" -> lang = "en"
            "system" -> lang =
                if (LanguageUtils.getLanguage(this).contains("zh")) "zh_CN" else "en"
            "" -> lang = if (LanguageUtils.getLanguage(this).contains("zh")) "zh_CN" else "en"
        }
        // Wrapping the map in just plus concatMap means the fields are read and the map is filled
        // only when subscribe runs, then the request observable replaces it in the stream.
        Observable.just(HashMapNull())
            .concatMap({
                // The map sends the bare phone number plus the trimmed SMS code and new password
                // under the keys phone, phoneCode and newPwd.
                it.put("phone", RegexUtils.getPhoneNumber(etPhone))
                it.put(
                    "phoneCode",
                    findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().trim()
                )
                it.put(
                    "newPwd",
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString()
                        .trim()
                )
                HttpsManager.getInstance().apiService.setNewPassword(
                    lang, it
                )
            })
            .compose(RxHelper.observableIO2Main(this@ChangePasswordActivity))
            .subscribe(object : BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(data: BaseModels<Any>) {
                    if (data.code == 200) {
                        ToastUtils.showShort("修改成功，请重新登录")
                        // The event is posted before finish so any registered subscriber receives
                        // the 200 signal while this screen is still closing.
                        EventBus.getDefault().post(MessageEvent(200))
                        finish()
                    } else {
                        // Non-200 responses keep the screen open and only show the server message,
                        // so the user can correct the code or password.
                        ToastUtils.showShort(data.message)
                    }
                }

                override fun onBaseError(message: String) {
                    ToastUtils.showShort(message)
                }
            })
    }
}
