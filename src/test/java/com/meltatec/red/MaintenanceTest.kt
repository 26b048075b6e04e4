/*
 * Checks the maintenance notice reached from the login screen and from the home tabs. The server's
 * maintenance switch is turned on before each test and off after it, so other test classes do not
 * see it. Each test follows the intent its screen starts into DownTimeActvity and checks what the
 * notice shows or does.
 */
package com.meltatec.red

import android.view.View
import android.widget.TextView

import com.meltatec.red.activity.DownTimeActvity
import com.meltatec.red.activity.HomeActivity
import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The maintenance notice the config centre switches on. */
class MaintenanceTest : AppTest() {

    @Before
    fun maintenanceOn() {
        // The five strings are passed by position. The last one is the text the notice's timeTv
        // shows below.
        server.setMaintenance(true, "22:00-24:00", "2026年12月20日", "22:00-24:00", "Dec 20, 2026")
    }

    @After
    fun maintenanceOff() {
        server.setMaintenance(false, "", "", "", "")
    }

    @Test
    fun aPagesLoginOpensTheNoticeWithItsTimes() {
        // loginmodel is read through the HttpsManager class, not an instance. It is set before the
        // screen is built, and the value carries over to later tests unless something resets it.
        HttpsManager.loginmodel = "login"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val intent = nextStarted(login)
        assertEquals(DownTimeActvity::class.java.name, intent.component!!.className)
        assertEquals("22:00-24:00", intent.getStringExtra("times"))

        val notice = Robolectric.buildActivity(DownTimeActvity::class.java, intent).setup().get()
        assertEquals("Dec 20, 2026", notice.findViewById<TextView>(R.id.timeTv).text.toString())
        assertTrue(notice.findViewById<TextView>(R.id.contentTv).text.contains("22:00-24:00"))
    }

    @Test
    fun homeTabsOpenTheNoticeWhoseButtonEndsTheSession() {
        storeLocalSession("13800000001", "abc123456")
        // A stored local session lets the home tabs start; with maintenance on they open the
        // notice.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val intent = nextStarted(home)
        assertEquals(DownTimeActvity::class.java.name, intent.component!!.className)

        val notice = Robolectric.buildActivity(DownTimeActvity::class.java, intent).setup().get()
        notice.findViewById<View>(R.id.okBtn).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(notice).nextStartedActivity.component!!.className)
        // The default of true makes this check fail unless IS_LOGIN was actually written as false,
        // not merely left absent.
        assertFalse(SPStaticUtils.getBoolean(CommonVar.IS_LOGIN, true))
        // Ending the session also empties the stored WEB_URL.
        assertEquals("", SPStaticUtils.getString(CommonVar.WEB_URL))
    }
}
