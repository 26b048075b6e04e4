/*
 * Shows a consent dialog on launch whose message carries two clickable links, one to the service
 * agreement page and one to the privacy policy page. onCreate reads the stored flag in initData,
 * then initView decides from it whether to show the dialog or go straight to StartActivity. The
 * first dialog's positive button opens a second dialog. That dialog's positive button ends the
 * process, while its negative button reopens the first dialog. The first dialog's negative button
 * stores false, shows a toast and moves on to StartActivity, so later launches skip both dialogs.
 */
package com.meltatec.red.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.red.AppStatusManager
import com.meltatec.red.R
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.ActivityManages
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.LanguageUtils
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.utlis.StatusBarUtil
import com.meltatec.red.utlis.StringUtils
import com.meltatec.red.utlis.dialog.ShowDialog

/**
 * 功能：弹出协议页面
 */
class ShowAgreementActivity : AppCompatActivity() {
    /**
     * The default is true, and initData overwrites it from preferences with a default of true, so
     * a fresh install shows the dialog.
     */
    var isAgree = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManages.getAppManager().addActivity(this)
        setContentView(setLayoutId())
        // initData must run before initView, because initView branches on isAgree.
        initData()
        initView()
        AppStatusManager.getInstance().appStatus = 1
        StatusBarUtil.setStatusBarColor(this, R.color.status_text)
        StatusBarUtil.setLightStatusBar(this, true, false)
    }

    fun setLayoutId(): Int {
        return R.layout.activity_open_click
    }

    fun initView() {
        // When this activity is not its task's root and was started with an action, it finishes at
        // once and shows nothing.
        if (!this.isTaskRoot && this.intent.action != null) {
            this.finish()
            return
        }
        if (isAgree) {
            showServiceDialog()
        } else {
            // This replaces the activity's own intent property with the StartActivity intent.
            intent = Intent(this, StartActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    fun initData() {
        // The flag becomes false only through the first dialog's negative button.
        isAgree = SPStaticUtils.getBoolean(CommonVar.IS_AGREE_AGREEMENT, true)
    }

    /**
     * 协议执行弹窗
     */
    private fun showServiceDialog() {
        val title = resources.getString(R.string.dialog_title)
        val message: SpannableStringBuilder = getLoginAgreeString()
        val showDialog = ShowDialog()
        val yesButtonText = resources.getString(R.string.dialog_yesbutton)
        val noButtonText = resources.getString(R.string.dialog_nobutton)
        // positive() and negative() are called by ShowDialog for the yes and no buttons.
        showDialog.show(this, title, message, yesButtonText, noButtonText, object : ShowDialog.OnBottomClickListener {
            override fun positive() {
                showSecondDialog()
            }

            override fun negative() {
                Toast.makeText(this@ShowAgreementActivity, R.string.dialog_agreetext, Toast.LENGTH_LONG).show()
                // Persisting false makes initView skip the dialog on every later launch.
                SPStaticUtils.put(CommonVar.IS_AGREE_AGREEMENT, false)
                startSkipActivity(this@ShowAgreementActivity, StartActivity::class.java)
                finish()
            }
        })
    }

    fun startSkipActivity(context: Context, cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    private fun showSecondDialog() {
        val title = resources.getString(R.string.dialog_notAgreetitle)
        val message = resources.getString(R.string.dialog_notAgree)
        val yesButtonText = resources.getString(R.string.dialog_notAgreeyesbutton)
        val noButtonText = resources.getString(R.string.dialog_notAgreenobutton)
        val showDialog = ShowDialog()
        showDialog.show(this, title, message, yesButtonText, noButtonText, object : ShowDialog.OnBottomClickListener {
            override fun positive() {
                // Kills this app's whole process rather than finishing only this activity.
                android.os.Process.killProcess(android.os.Process.myPid())
            }

            override fun negative() {
                // Returns to the first dialog, so the two dialogs can alternate any number of
                // times.
                showServiceDialog()
            }

        })
    }

    private fun getLoginAgreeString(): SpannableStringBuilder {
        val message = resources.getString(R.string.dialog_message)
        // The language comes from the "morelang" preference. If that is empty, it falls back to
        // the device language: any value containing "zh" counts as "chinese" and everything else
        // as "english".
        var language = SPStaticUtils.getString("morelang")
        if (StringUtils.isEmpty(language)) {
            val lang: String = LanguageUtils.getLanguage(this)!!
            //检测语言
            language = if (lang.contains("zh")) {
                "chinese"
            } else {
                "english"
            }
        }
        val baseUrl: String = HttpsManager.WAP_URL
        // Each bundle gives WebviewAgreementActivity a page under HttpsManager.WAP_URL, a title
        // and a "show" flag set to true.
        val serviceBundle = Bundle()
        val privacyBundle = Bundle()
        serviceBundle.putString("webUrl", baseUrl + "/agreement.html")
        serviceBundle.putString("title", "服务协议")
        privacyBundle.putString("webUrl", baseUrl + "/privacyPolicy.html")
        privacyBundle.putString("title", "隐私政策")
        serviceBundle.putBoolean("show", true)
        privacyBundle.putBoolean("show", true)

        val spannableMessage = SpannableStringBuilder()
        spannableMessage.append(message)
        // These are fixed character offsets into dialog_message, with end offsets exclusive.
        // Chinese uses 47–53 and 54–60, while English uses 144–174 and 178–206. They must match
        // the string resources, or the links cover the wrong text, and setSpan throws if an end
        // offset exceeds the message length.
        var start = 47
        var end = 53
        var start2 = 54
        var end2 = 60
        if ("english" == language) {
            start = 144
            end = 174
            start2 = 178
            end2 = 206
        }
        // The first range opens the service bundle and the second opens the privacy bundle. Each
        // range gets both a click span and a color span.
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                IntentUtils.skipBundleActivity(this@ShowAgreementActivity, WebviewAgreementActivity::class.java, serviceBundle)
            }
        }
        spannableMessage.setSpan(clickableSpan1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps any text inserted at either edge out of the span.
        spannableMessage.setSpan(ForegroundColorSpan(Color.parseColor("#580EFF")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                IntentUtils.skipBundleActivity(this@ShowAgreementActivity, WebviewAgreementActivity::class.java, privacyBundle)
            }
        }
        spannableMessage.setSpan(clickableSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableMessage.setSpan(ForegroundColorSpan(Color.parseColor("#580EFF")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableMessage
    }
}
