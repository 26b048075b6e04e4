/*
 * Walks through registration by clicking real views, with the test server answering the phone
 * check, the SMS code and the account calls. The SMS code is read back from server.lastCode, so no
 * fixed code is needed. Countdowns run on the main looper's virtual clock through idleFor rather
 * than real time. The last test calls RegistPhoneActivity.login directly with fields it sets
 * itself, then cuts the network to check that the loading dialog closes.
 */
package com.meltatec.red

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.meltatec.red.activity.CheckPhoneActivity
import com.meltatec.red.activity.RegistPhoneActivity
import com.meltatec.red.activity.SelectOrganizationActivity
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.time.Duration

/** Registration: the phone check, the SMS code, the new account, then the automatic login. */
class RegistrationTest : AppTest() {

    @Test
    fun newPhoneRegistersAndLogsIn() {
        // The test expects the server not to know this number, so the check goes on to
        // RegistPhoneActivity. Each test uses its own number, so codes issued in one test cannot
        // mix with another's.
        val phone = "13900000011"
        val check = Robolectric.buildActivity(CheckPhoneActivity::class.java).setup().get()
        check.findViewById<EditText>(R.id.et_phone).setText(phone)
        check.findViewById<View>(R.id.stb_login).performClick()
        // The started intent carries the phone number and is passed on to build the next screen,
        // so that screen gets the same extras.
        val next = nextStarted(check)
        assertEquals(RegistPhoneActivity::class.java.name, next.component!!.className)

        val regist = Robolectric.buildActivity(RegistPhoneActivity::class.java, next).setup().get()
        val send = regist.findViewById<TextView>(R.id.stb_send_sms)
        send.performClick()
        // After the send, the button text becomes a countdown ending in "s". Both 59 and 60 are
        // accepted because one tick may already have passed when the text is read.
        waitUntil { send.text.endsWith("s") }
        assertTrue(send.text.toString().matches(Regex("(59|60)s")))
        // Advancing the virtual clock by 60 s runs the whole countdown, after which the button
        // goes back to its resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("重新获取", send.text.toString())

        regist.findViewById<EditText>(R.id.et_set_new_password).setText("abc12345")
        regist.findViewById<EditText>(R.id.et_sms_code).setText(server.lastCode(phone))
        regist.findViewById<View>(R.id.r_stb_login).performClick()
        // Success is shown as a toast first. The login and the next screen follow after a delay of
        // at most one second of virtual time, which the idleFor below covers.
        waitUntil { ShadowToast.getTextOfLatestToast() == "注册成功，即将登陆" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val page = nextStarted(regist)
        assertEquals(SelectOrganizationActivity::class.java.name, page.component!!.className)
        // The automatic login stores the phone as the user name and opens the organisation page
        // with the new token in its URL.
        assertEquals(phone, SPStaticUtils.getString(CommonVar.USER_NAME))
        assertTrue(page.getStringExtra("webUrl")!!.contains("access_token=" + SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)))
    }

    @Test
    fun registeredPhoneIsRefusedWithTheServersMessage() {
        val check = Robolectric.buildActivity(CheckPhoneActivity::class.java).setup().get()
        // This number already has an account on the server, since other tests log in with it. The
        // check should toast the server's message and start nothing.
        check.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        check.findViewById<View>(R.id.stb_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "该手机号已注册" }
        assertEquals(null, shadowOf(check).nextStartedActivity)
    }

    @Test
    fun wrongCodeIsRefused() {
        val phone = "13900000012"
        val regist = Robolectric.buildActivity(RegistPhoneActivity::class.java,
                Intent(appContext(), RegistPhoneActivity::class.java).putExtra("phoneNumber", phone)).setup().get()
        regist.findViewById<View>(R.id.stb_send_sms).performClick()
        // Waits until the server has issued a code, so that the code below is refused as wrong
        // rather than as missing.
        waitUntil { server.lastCode(phone) != null }
        regist.findViewById<EditText>(R.id.et_set_new_password).setText("abc12345")
        // Uses any six digits except the issued code: 000000, unless that happens to be the code,
        // in which case 111111.
        regist.findViewById<EditText>(R.id.et_sms_code).setText("000000".takeIf { it != server.lastCode(phone) } ?: "111111")
        regist.findViewById<View>(R.id.r_stb_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已失效" }
    }

    @Test
    fun refusedLoginAfterTheNetworkDropsHidesTheLoadingDialog() {
        val regist = Robolectric.buildActivity(RegistPhoneActivity::class.java,
                Intent(appContext(), RegistPhoneActivity::class.java).putExtra("phoneNumber", "13800000001")).setup().get()
        // Uses the same local:<phone>:<area code> user name form as storeLocalSession. The wrong
        // password means the login should be refused.
        regist.etUserName = "local:13800000001:86"
        regist.etPassword = "wrong123"
        regist.login()
        // The loading dialog is already showing when login() returns, before any answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val cm = regist.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the refusal should end in the open-the-network toast, and the
        // dialog must be closed by then.
        shadowOf(cm).setActiveNetworkInfo(null)
        waitUntil { ShadowToast.getTextOfLatestToast() == regist.getString(R.string.please_open_the_network) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
