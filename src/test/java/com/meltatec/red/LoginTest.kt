/*
 * Drives the login flows through Robolectric activities: each test builds a screen, fills in or
 * clicks its views, then builds the next screen from the Intent the previous one started. State
 * passes between screens through SPStaticUtils keys such as IS_LOGIN, ACCESS_TOKEN and
 * SAVE_URL_CACHE, so later assertions read what earlier clicks wrote. ExitCatcher lets the
 * back-twice test see a System.exit call without the JVM ending. It is installed just before the
 * second back press and released in finally, so later tests run with the previous security
 * manager.
 */
package com.meltatec.red

import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

import com.meltatec.red.activity.CheckPhoneActivity
import com.meltatec.red.activity.HomeActivity
import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.activity.ResetPasswordActivity
import com.meltatec.red.activity.SelectOrganizationActivity
import com.meltatec.red.activity.StartActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.view.X5WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** LoginActivity against the server stand-in. */
class LoginTest : AppTest() {

    /**
     * The agreement must be ticked before login is pressed.
     * loginNeedsTheAgreementAndAMatchingPassword shows that without the tick the screen shows an
     * error instead of logging in. The activity is returned after the click so callers can read
     * the intent it started or its error view.
     */
    private fun loginScreen(phone: String, password: String, agree: Boolean): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.iv_user).setText(phone)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        if (agree) activity.findViewById<android.view.View>(R.id.tv_login_agree_select).performClick()
        activity.findViewById<android.view.View>(R.id.stb_login).performClick()
        return activity
    }

    @Test
    fun loginOpensTheOrganisationPageWhosePickOpensTheHomeTabs() {
        // Set before any screen is built, so every screen in this test, including the
        // StartActivity at the end, reads the flag as false.
        SPStaticUtils.put(CommonVar.START_ISFIRST, false)
        val activity = loginScreen("13800000001", "abc123456", true)
        val intent = nextStarted(activity)
        assertEquals(SelectOrganizationActivity::class.java.name, intent.component!!.className)
        assertTrue(SPStaticUtils.getBoolean(CommonVar.IS_LOGIN, false))
        val token = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
        // The picker page gets the token in its URL query. The page's getToken call below must
        // answer with the same token.
        assertTrue(intent.getStringExtra("webUrl")!!.contains("access_token=$token"))

        val picker = Robolectric.buildActivity(SelectOrganizationActivity::class.java, intent).setup().get()
        val web = picker.findViewById<X5WebView>(R.id.webView)
        assertEquals("cb('$token')", web.reply("getToken"))
        // The payload's value is itself a JSON string, escaped once for Kotlin and once inside the
        // outer JSON. What ends up stored is the inner object with orgId 9.
        web.postMessage("saveCache", "{\"value\":\"{\\\"orgId\\\":\\\"9\\\"}\"}")
        // The message is handled off the posting call, so the test waits for the stored value
        // instead of asserting it at once.
        waitUntil { SPStaticUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE) == "{\"orgId\":\"9\"}" }
        web.postMessage("openHomePage", "{\"homeName\":\"首页\",\"messageName\":\"消息\",\"myName\":\"我的\",\"homeURL\":\"${server.url()}/h5/home.html?orgId=9\"," +
                "\"messageURL\":\"${server.url()}/h5/message.html\",\"myURL\":\"${server.url()}/h5/org.html\"}")
        assertEquals(HomeActivity::class.java.name, nextStarted(picker).component!!.className)
        // Opening the home tabs stores a cache URL that starts with HttpsManager.HOME_HOST_URL and
        // has the token as its first query parameter.
        assertTrue(SPStaticUtils.getString(CommonVar.SAVE_URL_CACHE).startsWith(HttpsManager.HOME_HOST_URL + "?access_token=$token"))

        // A fresh StartActivity, with the login flag and cache now stored, goes straight to
        // HomeActivity.
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, nextStarted(start).component!!.className)
    }

    @Test
    fun enterprisePageLoginOpensMainAndARefusedRefreshIsRenewedWithItsPassword() {
        // LoginActivity is built first, and the assertion reads the intent the login screen
        // started, not the page's. So it is the login screen that opens MainActivity when the page
        // posts webLogin.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", server.url() + "/h5/firstLogin.html")).setup().get()
        page.findViewById<X5WebView>(R.id.webView).postMessage("webLogin", "{\"username\":\"zhangwei\",\"password\":\"abc123456\",\"companyCode\":\"MT001\"}")
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)

        SPStaticUtils.put(CommonVar.START_ISFIRST, false)
        // Both tokens are set to values the server refuses, so startup cannot use them. The
        // changed ACCESS_TOKEN afterwards shows that a new one was obtained with the stored
        // password.
        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, "unknown")
        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, "unknown")
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, nextStarted(start).component!!.className)
        assertNotEquals("unknown", SPStaticUtils.getString(CommonVar.ACCESS_TOKEN))
    }

    @Test
    fun loginNeedsTheAgreementAndAMatchingPassword() {
        val unticked = loginScreen("13800000001", "abc123456", false)
        // Without the tick the error shows with no wait. The wrong-password case below has to wait
        // for the server's answer.
        assertEquals("请阅读并同意相关协议", unticked.findViewById<TextView>(R.id.tv_error).text.toString())

        val wrong = loginScreen("13800000001", "wrong123", true)
        waitUntil { wrong.findViewById<TextView>(R.id.tv_error).isShown }
        assertEquals(wrong.getString(R.string.login_user_password_error), wrong.findViewById<TextView>(R.id.tv_error).text.toString())
    }

    @Test
    fun linksOpenRegistrationAndPasswordReset() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.tv_forget_password).performClick()
        // nextStartedActivity removes each intent it returns, so each check reads only the screen
        // started by its own click.
        assertEquals(ResetPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<android.view.View>(R.id.tv_chang_login).performClick()
        assertEquals(CheckPhoneActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backTwiceExits() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The first back press only shows a toast, with the app name formatted into
        // press_again_to_exit.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(String.format(activity.getString(R.string.press_again_to_exit), activity.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast())
        // Installed before the second press, so System.exit throws ExitCatcher.Exit instead of
        // stopping the JVM. The catch swallows it, and finally restores the previous manager even
        // if something else is thrown.
        val exit = ExitCatcher()
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        } catch (e: ExitCatcher.Exit) {
        } finally {
            exit.release()
        }
        // status stays -1 unless checkExit ran, so 0 proves that exit(0) was called.
        assertEquals(0, exit.status)
        assertTrue(activity.isFinishing)
    }
}

/** Turns System.exit into an exception for the time it is installed. */
@Suppress("DEPRECATION")
class ExitCatcher : SecurityManager() {
    /**
     * Thrown from checkExit to abort the exit call. Being a SecurityException, it is the kind of
     * exception the SecurityManager contract lets checkExit throw.
     */
    class Exit : SecurityException()

    var status = -1
    /**
     * Property initialisers run before the init block, so this captures the manager that was
     * active before this one is installed. release puts it back.
     */
    private val previous = System.getSecurityManager()

    init {
        System.setSecurityManager(this)
    }

    override fun checkExit(status: Int) {
        this.status = status
        throw Exit()
    }

    /**
     * Every other permission check passes, so installing this manager changes only how exit
     * behaves.
     */
    override fun checkPermission(perm: java.security.Permission?) {}

    fun release() {
        System.setSecurityManager(previous)
    }
}
