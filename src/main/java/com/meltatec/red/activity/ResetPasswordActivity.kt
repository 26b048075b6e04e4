/*
 * Runs a password reset or change screen that works through an SMS code sent to a mainland phone
 * number. initData reads activityType from the launching intent, and initView uses it to relabel
 * the screen, so it relabels only if initData has already run. initView also builds the
 * return-to-login text, wires the click listeners and adds three text watchers that keep both
 * buttons enabled or disabled. Sending a code normalizes the phone into etPhone, requests the code
 * and, on code 200, starts a countdown that locks the send button. Confirming posts the reset,
 * then on success notifies EventBus subscribers and closes; every subscription goes into
 * compositeDisposable.
 */
package com.meltatec.red.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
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
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.networks.RxHelper
import com.meltatec.red.utlis.MyTextWatcher
import com.meltatec.red.utlis.RegexUtils
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.ToastUtils
import com.meltatec.red.view.StateButton

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class ResetPasswordActivity : BaseActivity(), View.OnClickListener {
    /**
     * Whether the new password is shown in plain text; the iv_password_yes click flips it.
     */
    var isOpenEye: Boolean = false
    /**
     * 0 means reset and any other value means change, as the comment in initData says; initView
     * relabels only when it is not 0.
     */
    var activityType: Int = 0
    /**
     * Normalized phone number; the send-code branch of onClick writes it before sendCode appends
     * it to the request URL, and modifyPassword rewrites it from the field.
     */
    var etPhone: String = ""

    var isPsStyle: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        // Change mode swaps the phone and title labels; reset mode keeps the layout's own texts.
        if (activityType != 0) {
            val tvPhone = findViewById<TextView>(R.id.tv_phone)
            tvPhone.text = StringUtils.getString(R.string.login_phone)

            val tvChangePassword = findViewById<TextView>(R.id.tv_change_password)
            tvChangePassword.text =
                StringUtils.getString(R.string.login_change_password)
        }
        // Joins the two strings and colors only the first, from 0 to its length; if the first
        // string has 5 characters, characters 0 to 4 get the hint color and the rest keep the
        // TextView's color.
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(StringUtils.getString(R.string.login_account_login))
            .append(StringUtils.getString(R.string.login_go_login))
        val hintColor = ContextCompat.getColor(this, R.color.zcccccc)
        //给前段提示文字设置颜色。
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(hintColor),
            0,
            StringUtils.getString(R.string.login_account_login).length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        //设置给TextView
        val tvReturnLogin = findViewById<TextView>(R.id.tv_return_login)
        tvReturnLogin.text = spannableStringBuilder
        /**************** 返回登录 *****************/
        findViewById<TextView>(R.id.tv_return_login).setOnClickListener(this)
        /**************** 发送验证码 *****************/
        findViewById<StateButton>(R.id.stb_send_sms).setOnClickListener(this)
        /**************** 更改密码 *****************/
        findViewById<StateButton>(R.id.stb_login).setOnClickListener(this)
        /**************** 设置新密码是否可以见 *****************/
        findViewById<ImageView>(R.id.iv_password_yes).setOnClickListener(this)
        /**************** 删除所输入的手机号 *****************/
        findViewById<ImageView>(R.id.iv_remove_phone).setOnClickListener(this)
        /**************** 返回 *****************/
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        //对输入的验证码进行监听
        findViewById<AppCompatEditText>(R.id.et_sms_code).addTextChangedListener(
            object : MyTextWatcher(findViewById(R.id.et_sms_code), 3) {
                // The confirm button needs a password of at least 6 characters, at least 11 phone
                // characters after removing spaces, and a code of at least 6 characters. The same
                // test is repeated in all three watchers, so a change in any field re-checks it.
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().length >= 6 &&
                        findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
                            .replace(" ", "").length >= 11 &&
                        findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().length >= 6
                    ) {
                        findViewById<StateButton>(R.id.stb_login).isEnabled = true
                    } else {
                        findViewById<StateButton>(R.id.stb_login).isEnabled = false
                    }
                }
            })

        //对输入的手机号进行监听
        findViewById<AppCompatEditText>(R.id.et_phone).addTextChangedListener(
            object : MyTextWatcher(
                findViewById(R.id.et_phone), 5,
                findViewById(R.id.iv_remove_phone)
            ) {
                // Besides the shared confirm test, the send button is enabled only while the phone
                // has at least 11 characters, spaces excluded.
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
                            .replace(" ", "").length < 11
                    ) {
                        findViewById<StateButton>(R.id.stb_send_sms).isEnabled = false
                    } else {
                        findViewById<StateButton>(R.id.stb_send_sms).isEnabled = true
                    }
                    if (findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().length >= 6 &&
                        findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
                            .replace(" ", "").length >= 11 &&
                        findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().length >= 6
                    ) {
                        findViewById<StateButton>(R.id.stb_login).isEnabled = true
                    } else {
                        findViewById<StateButton>(R.id.stb_login).isEnabled = false
                    }
                }
            })

        //对输入的新密码进行监听
        findViewById<AppCompatEditText>(R.id.et_set_new_password).addTextChangedListener(
            object : MyTextWatcher(findViewById(R.id.et_set_new_password), 3) {
                // This watcher runs the shared confirm test and also shows or hides the
                // password-rule icon.
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().length >= 6 &&
                        findViewById<AppCompatEditText>(R.id.et_phone).text.toString()
                            .replace(" ", "").length >= 11 &&
                        findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().length >= 6
                    ) {
                        findViewById<StateButton>(R.id.stb_login).isEnabled = true
                    } else {
                        findViewById<StateButton>(R.id.stb_login).isEnabled = false
                    }
                    // iv_norm shows only from the sixth character on and hides again when the
                    // password drops below 6.
                    if (findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().length < 6) {
                        findViewById<ImageView>(R.id.iv_norm).visibility = View.GONE
                    } else {
                        findViewById<ImageView>(R.id.iv_norm).visibility = View.VISIBLE
                    }


                }
            })
    }

    /**
     * 密码规则
     */
    private fun passwordStyle() {
        // A trailing space is added as the character that carries the error icon. The span range
        // is taken from tv_norm_content's current text length, so the icon lands on that space
        // only if the TextView already holds login_password_norm_content.
        val spannableString =
            SpannableString(StringUtils.getString(R.string.login_password_norm_content) + " ")
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_error)!!
        // A Drawable starts with empty bounds, so without this the ImageSpan would draw nothing.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val span = ImageSpan(drawable)
        spannableString.setSpan(
            span,
            findViewById<TextView>(R.id.tv_norm_content).text.length,
            findViewById<TextView>(R.id.tv_norm_content).text.length + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_norm_content).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.zfc3d3d
            )
        )
        findViewById<TextView>(R.id.tv_norm_content).text = spannableString
    }

    override fun initData() {
        /**************** 是进行重置还是修改。0-重置，1-修改 *****************/
        activityType = intent.extras!!.getInt("activityType")
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_reset_or_change_password
    }

    override fun onClick(v: View) {
        when (v.id) {

            /** 返回登录 **/
            R.id.tv_return_login -> finish()

            /** 返回 **/
            R.id.iv_back -> finish()

            /** 删除手机号 **/
            R.id.iv_remove_phone -> {
                // Clearing the field also sets the phone watcher running, which disables both
                // buttons because the length is now 0.
                findViewById<AppCompatEditText>(R.id.et_phone).setText("")
                findViewById<ImageView>(R.id.iv_remove_phone).visibility = View.GONE
            }

            /** 是否可见密码 **/
            R.id.iv_password_yes -> {
                // Toggles between the plain and masked transformation; the selected state lets the
                // eye icon show which mode is active.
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
                // Puts the cursor back at the end of the password after the transformation method
                // changes.
                findViewById<AppCompatEditText>(R.id.et_set_new_password).setSelection(findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().length)
            }

            /** 确认修改密码 **/
            R.id.stb_login -> {
                // Checks run in order: code empty, then password empty, then password shorter than
                // 6, and only after all three pass does modifyPassword run. Each failure shows its
                // own toast; the short-password case reuses the rule text.
                val tempPass =
                    findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString()
                if (findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().isEmpty()) {
                    ToastUtils.showShort(R.string.login_please_sms_code)
                } else {
                    if (!StringUtils.isEmpty(tempPass)) {
                        if (tempPass.length >= 6) {
                            modifyPassword()
                        } else {
                            ToastUtils.showShort(R.string.login_password_norm_content)
                        }
                    } else {
                        ToastUtils.showShort(R.string.login_please_new_password)
                    }
                }
            }

            /** 发送验证码 **/
            R.id.stb_send_sms -> {
                // Trims, then normalizes through RegexUtils. sendCode starts only if the result is
                // non-empty and passes isMobileExact, because sendCode reads etPhone directly.
                etPhone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString().trim()
                etPhone = RegexUtils.getPhoneNumber(etPhone)
                if (!StringUtils.isEmpty(etPhone) && RegexUtils.isMobileExact(etPhone)) {
                    sendCode()
                } else {
                    ToastUtils.showShort("请输入正确手机号")
                }
            }
        }
    }

    /**
     * 发送验证码倒计时
     */
    @SuppressLint("CheckResult")
    fun startTime() {
        // interval emits 0, 1, 2 and so on, starting at once, and take(59) keeps 59 of them. The
        // map turns these into 60 down to 2. take completes right after the 59th item, about 58
        // seconds in, so onComplete restores the label at once and "2" is replaced almost as soon
        // as it is set.
        val count = 60L
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(59)
            .map { aLong -> count - aLong }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                findViewById<StateButton>(R.id.stb_send_sms).isEnabled = false
            }
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // Adding the timer to compositeDisposable ties it to the same container as the
                    // network calls.
                    compositeDisposable.addAll(d)
                }

                override fun onNext(t: Long) {
                    // Each tick replaces the button label with the remaining seconds.
                    findViewById<StateButton>(R.id.stb_send_sms).text = t.toString()
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                    // Re-enables the button and restores its label after the last tick.
                    findViewById<StateButton>(R.id.stb_send_sms).isEnabled = true
                    findViewById<StateButton>(R.id.stb_send_sms).text =
                        StringUtils.getString(R.string.login_send_sms_code)
                }
            })
    }

    /**
     * 发送验证码
     */
    fun sendCode() {
        // Area code 86 and the query flags are fixed. etPhone is appended as it stands, so the
        // caller must have normalized it first.
        val urlString: String =
            HttpsManager.API_HOST + "/usercenter/authenticate/phonecodeNew?areaCode=86&type=0&phonecodeType=1&phone=" + etPhone
        HttpsManager.getInstance().apiService.getUrl(urlString)
            .compose(RxHelper.observableIO2Main(this))
            .subscribe(object :
                BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(baseModel: BaseModels<Any>) {
                    // The countdown starts only on code 200, but the server message is shown on
                    // every reply.
                    if (baseModel.code == 200) {
                        startTime()
                    }
                    ToastUtils.showShort(baseModel.message)
                }

                override fun onBaseError(error: String) {
                    ToastUtils.showShort(error)
                }
            })
    }

    /**
     * 修改密码
     */
    fun modifyPassword() {
        HttpsManager.photo = 0
        val url: String =
            HttpsManager.API_HOST + "/usercenter/authenticate/forgotPasswordNew"
        // The phone is read again from the field, not taken from the send-code step, so an edit
        // made after requesting the code is what gets sent.
        etPhone = findViewById<AppCompatEditText>(R.id.et_phone).text.toString().trim()
        etPhone = RegexUtils.getPhoneNumber(etPhone)


        // Sends locale "zh_CN", the URL, area code "86", the phone, and the trimmed code and
        // password.
        HttpsManager.getInstance().apiService.postResetPasswordUrl(
            "zh_CN",
            url,
            "86",
            etPhone,
            findViewById<AppCompatEditText>(R.id.et_sms_code).text.toString().trim(),
            findViewById<AppCompatEditText>(R.id.et_set_new_password).text.toString().trim()
        )
            .compose(RxHelper.observableIO2Main(this))
            .subscribe(object :
                BaseObserver<BaseModels<Any>>(compositeDisposable) {
                override fun onBaseNext(baseModel: BaseModels<Any>) {
                    // On success it shows a toast, posts MessageEvent(200) to the default EventBus
                    // for any subscriber and closes the screen. Any other code shows the server's
                    // message and keeps the screen open.
                    if (baseModel.code == 200) {
                        ToastUtils.showShort("重置成功")
                        EventBus.getDefault().post(MessageEvent(200))
                        finish()
                    } else {
                        ToastUtils.showShort(baseModel.message)
                    }
                }

                // Failures reported through onBaseError arrive as a string and are shown as they
                // are.
                override fun onBaseError(error: String) {
                    ToastUtils.showShort(error)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
