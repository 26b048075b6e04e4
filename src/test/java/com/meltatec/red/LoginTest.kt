package com.meltatec.red

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

import com.meltatec.red.activity.CheckPhoneActivity
import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.activity.ResetPasswordActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** LoginActivity against the server stand-in. */
class LoginTest : AppTest() {

    private fun loginScreen(phone: String, password: String, agree: Boolean): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.iv_user).setText(phone)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        if (agree) activity.findViewById<android.view.View>(R.id.tv_login_agree_select).performClick()
        activity.findViewById<android.view.View>(R.id.stb_login).performClick()
        return activity
    }

    @Test
    fun loginStoresTheTokenAndOpensTheOrganisationPage() {
        val activity = loginScreen("13800000001", "abc123456", true)
        val intent = nextStarted(activity)
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        assertTrue(SPStaticUtils.getBoolean(CommonVar.IS_LOGIN, false))
        val token = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
        assertTrue(intent.getStringExtra("webUrl")!!.contains("access_token=$token"))
    }

    @Test
    fun loginNeedsTheAgreementAndAMatchingPassword() {
        val unticked = loginScreen("13800000001", "abc123456", false)
        assertEquals("请阅读并同意相关协议", unticked.findViewById<TextView>(R.id.tv_error).text.toString())

        val wrong = loginScreen("13800000001", "wrong123", true)
        waitUntil { wrong.findViewById<TextView>(R.id.tv_error).isShown }
        assertEquals(wrong.getString(R.string.login_user_password_error), wrong.findViewById<TextView>(R.id.tv_error).text.toString())
    }

    @Test
    fun linksOpenRegistrationAndPasswordReset() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.tv_forget_password).performClick()
        assertEquals(ResetPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<android.view.View>(R.id.tv_chang_login).performClick()
        assertEquals(CheckPhoneActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backTwiceExits() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(String.format(activity.getString(R.string.press_again_to_exit), activity.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast())
        val exit = ExitCatcher()
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        } catch (e: ExitCatcher.Exit) {
        } finally {
            exit.release()
        }
        assertEquals(0, exit.status)
        assertTrue(activity.isFinishing)
    }
}

/** Turns System.exit into an exception for the time it is installed. */
@Suppress("DEPRECATION")
class ExitCatcher : SecurityManager() {
    class Exit : SecurityException()

    var status = -1
    private val previous = System.getSecurityManager()

    init {
        System.setSecurityManager(this)
    }

    override fun checkExit(status: Int) {
        this.status = status
        throw Exit()
    }

    override fun checkPermission(perm: java.security.Permission?) {}

    fun release() {
        System.setSecurityManager(previous)
    }
}
