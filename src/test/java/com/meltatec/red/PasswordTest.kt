/*
 * Tests resetting a forgotten password from the login screen, and changing a password from a page.
 * Both use the server's SMS codes: each test registers a user, requests a code, enters it with a
 * new password, then proves the new password works through passwordGrant. The reset test keeps a
 * filled login screen alive alongside, to check that a successful reset clears its fields.
 */
package com.meltatec.red

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.meltatec.red.activity.ChangePasswordActivity
import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.activity.ResetPasswordActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.view.X5WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Forgotten password reset from the login screen, and the password change a page opens. */
class PasswordTest : AppTest() {

    @Test
    fun resetSetsTheNewPasswordAndClearsTheLoginFields() {
        val phone = "13900000021"
        registerUser(phone, "abc12345")
        // Built and filled before the reset, so the test can see the reset clear fields on another
        // live activity.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.iv_user).setText(phone)
        login.findViewById<EditText>(R.id.et_password).setText("abc12345")

        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java,
                Intent(appContext(), ResetPasswordActivity::class.java).putExtra("activityType", 0)).setup().get()
        reset.findViewById<EditText>(R.id.et_phone).setText(phone)
        reset.findViewById<View>(R.id.stb_send_sms).performClick()
        // Once the code is sent, the button text becomes 60, the start of the countdown.
        waitUntil { reset.findViewById<TextView>(R.id.stb_send_sms).text == "60" }
        // Picks a code certain to be wrong: 999999, or 888888 if 999999 happens to be the code
        // that was sent.
        reset.findViewById<EditText>(R.id.et_sms_code).setText("999999".takeIf { it != server.lastCode(phone) } ?: "888888")
        reset.findViewById<EditText>(R.id.et_set_new_password).setText("xyz67890")
        reset.findViewById<View>(R.id.stb_login).performClick()
        // A wrong code only shows the error toast and leaves the screen open for the retry below.
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已失效" }

        reset.findViewById<EditText>(R.id.et_sms_code).setText(server.lastCode(phone))
        // the stand-in logs each request's method and URL: the new password is not in the URL
        val out = System.out
        val log = ByteArrayOutputStream()
        // Output is captured only around the request and restored in finally, so a failed wait
        // cannot leave System.out redirected.
        System.setOut(PrintStream(log, true))
        try {
            reset.findViewById<View>(R.id.stb_login).performClick()
            waitUntil { reset.isFinishing }
        } finally {
            System.setOut(out)
        }
        assertTrue(log.toString().contains("POST /usercenter/authenticate/forgotPasswordNew -> 200"))
        // The new password must not appear anywhere in the logged request lines.
        assertFalse(log.toString().contains("xyz67890"))
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast())
        assertEquals("", login.findViewById<EditText>(R.id.iv_user).text.toString())
        assertEquals("", login.findViewById<EditText>(R.id.et_password).text.toString())
        // The grant uses the new password. Getting the phone back as login_name proves the reset
        // reached the server.
        assertEquals(phone, passwordGrant("local:$phone:86", "xyz67890").login_name)
    }

    @Test
    fun pageOpensThePasswordChangeWhichRefusesAWeakPassword() {
        val phone = "13900000022"
        registerUser(phone, "abc12345")
        // The stored session also provides the WEB_URL the page below loads.
        storeLocalSession(phone, "abc12345")
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", SPStaticUtils.getString(CommonVar.WEB_URL))).setup().get()
        // The page names the screen it wants by a class-name string, and this name opens
        // ChangePasswordActivity.
        page.findViewById<X5WebView>(R.id.webView).postMessage("openNavController", "{\"className\":\"RMPMFixPasswordViewController\"}")
        val intent = nextStarted(page)
        assertEquals(ChangePasswordActivity::class.java.name, intent.component!!.className)

        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
        // The session's phone is shown already filled in, grouped 3-4-4.
        assertEquals("139 0000 0022", change.findViewById<EditText>(R.id.et_phone).text.toString())
        // Registration already sent one code, so a new code is recognised by being different from
        // this one.
        val registrationCode = server.lastCode(phone)
        change.findViewById<View>(R.id.stb_send_sms).performClick()
        waitUntil { server.lastCode(phone) != registrationCode }
        change.findViewById<EditText>(R.id.et_sms_code).setText(server.lastCode(phone))
        // Eight letters with no digit is refused. The screen shows login_toast_new_password, turns
        // tv_norm_content to the zfc3d3d colour and does not finish.
        change.findViewById<EditText>(R.id.et_set_new_password).setText("abcdefgh")
        change.findViewById<View>(R.id.stb_login).performClick()
        assertEquals(change.getString(R.string.login_toast_new_password), ShadowToast.getTextOfLatestToast())
        assertEquals(ContextCompat.getColor(change, R.color.zfc3d3d), change.findViewById<TextView>(R.id.tv_norm_content).currentTextColor)

        // Letters with digits are accepted. The screen finishes and asks the user to log in again.
        change.findViewById<EditText>(R.id.et_set_new_password).setText("abcd1234")
        change.findViewById<View>(R.id.stb_login).performClick()
        waitUntil { change.isFinishing }
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast())
        assertTrue(passwordGrant("local:$phone:86", "abcd1234").access_token.isNotEmpty())
    }
}
