/*
 * Sends JPush's broadcast actions through the application's own sendBroadcast, so MyReceiver gets
 * them as a registered receiver would. The tests then check the unread count, the badge broadcast,
 * the script the message tab runs, the screen a click opens and the alias set at login. The
 * receiver's work finishes only when the main looper is idled, so results are polled with
 * waitUntil rather than asserted at once. Sessions come from storeLocalSession against the test
 * server, so the expected token and user id are read back from SPStaticUtils rather than written
 * in.
 */
package com.meltatec.red

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.meltatec.red.activity.HomeActivity
import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.activity.NoLayoutActivity
import com.meltatec.red.activity.OpenClickActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.fragment.MessageFragment
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.service.MyReceiver
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** JPush's broadcasts and notification clicks, delivered as Android delivers them, and the push alias. */
class PushTest : AppTest() {

    @Before
    fun noUnread() {
        MyReceiver.count = 0
    }

    /**
     * Limits the broadcast to the app's package and adds the package name as its category, so only
     * receivers in the app that accept that category get it. Each pair becomes a string extra.
     * Nothing is returned; results are read later from MyReceiver.count, badge() or the shadow's
     * started activities.
     */
    private fun jpush(action: String, vararg extras: Pair<String, String>) =
            appContext().sendBroadcast(Intent(action).setPackage(appContext().packageName).addCategory(appContext().packageName)
                    .apply { extras.forEach { (k, v) -> putExtra(k, v) } })

    /**
     * Reads badge_count from the latest BADGE_COUNT_UPDATE broadcast the app sent. last throws if
     * no such broadcast was sent, and a broadcast without the extra gives -1, so neither case can
     * equal a real count.
     */
    private fun badge() = shadowOf(appContext() as android.app.Application).broadcastIntents
            .last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }.getIntExtra("badge_count", -1)

    @Test
    fun receivedNotificationRaisesTheCountAndReachesTheHomeScreen() {
        storeLocalSession("13800000001", "abc123456")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val messages = home.tabWebView(MessageFragment::class.java)
        // The title carries a script name, and the test expects the message tab's web view to run
        // newMessage() as its last script.
        jpush("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "cn.jpush.android.NOTIFICATION_CONTENT_TITLE" to "newMessage()",
                "cn.jpush.android.ALERT" to "周会改到三点", "cn.jpush.android.EXTRA" to "{}")
        // Starting from 0, a single notification must bring the count to exactly 1.
        waitUntil { MyReceiver.count == 1 }
        assertEquals(1, badge())
        waitUntil { messages.lastScript() == "newMessage()" }

        // A notification with only an alert, and no title or extras, still raises the count from 1
        // to 2, and the badge follows.
        jpush("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "cn.jpush.android.ALERT" to "周会取消")
        waitUntil { MyReceiver.count == 2 }
        assertEquals(2, badge())
    }

    @Test
    fun openedNotificationLowersTheCountAndOpensTheMessages() {
        storeLocalSession("13800000001", "abc123456")
        // Starting at 3, one click should leave 2. The registration and custom-message broadcasts
        // go first, so any change they made to the count would make the wait below time out.
        MyReceiver.count = 3
        jpush("cn.jpush.android.intent.REGISTRATION")
        jpush("cn.jpush.android.intent.MESSAGE_RECEIVED")
        jpush("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA" to "{}")
        waitUntil { MyReceiver.count == 2 }
        assertEquals(2, badge())
        // nextStartedActivity takes the oldest recorded start off the application's queue, so this
        // is the first activity the click started.
        val opened = shadowOf(appContext() as android.app.Application).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
        val url = opened.getStringExtra("webUrl")!!
        // startsWith pins the stored token right after the message host. contains allows other
        // parameters to come before user_id.
        assertTrue(url.startsWith(HttpsManager.MESSAGE_HOST_URL + "?access_token=" + SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)))
        assertTrue(url.contains("&user_id=" + SPStaticUtils.getString(CommonVar.USER_ID)))
    }

    @Test
    fun vendorChannelClickOpensThePageOrTheApp() {
        val tasks = shadowOf(appContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        // With an empty task list the app counts as not running, so the click is expected to start
        // both the page and the home screen.
        tasks.setTasks(listOf())
        // Here the payload reaches OpenClickActivity as the intent's data. The second case below
        // passes it in the JMessageExtra extra instead.
        val message = "{\"msg_id\":\"77\",\"rom_type\":1,\"n_title\":\"通知\",\"n_content\":\"周会\",\"n_extras\":\"${server.url()}/h5/message.html?id=5\"}"
        val click = Robolectric.buildActivity(OpenClickActivity::class.java,
                Intent(appContext(), OpenClickActivity::class.java).setData(Uri.parse(message))).setup().get()
        // The activity's content view is a TextView showing the parsed payload, and the title
        // field must appear in it.
        assertTrue((click.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.contains("title:通知"))
        // startActivities: the page on top, the home screen under it
        assertTrue(shadowOf(click).nextStartedActivity.getStringExtra("webUrl")!!.startsWith("${server.url()}/h5/message.html?id=5&access_token="))
        assertEquals(HomeActivity::class.java.name, shadowOf(click).nextStartedActivity.component!!.className)
        // The activity finishes once it has started the other screens.
        assertTrue(click.isFinishing)

        // The home screen is now both base and top of a running task, so the app counts as
        // running.
        tasks.setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            baseActivity = android.content.ComponentName(appContext(), HomeActivity::class.java)
            topActivity = baseActivity
        }))
        // An empty n_extras means there is no page address. With the app running, the click is
        // expected to start NoLayoutActivity only.
        val plain = Robolectric.buildActivity(OpenClickActivity::class.java, Intent(appContext(), OpenClickActivity::class.java)
                .putExtra("JMessageExtra", "{\"msg_id\":\"78\",\"rom_type\":1,\"n_title\":\"通知\",\"n_extras\":\"\"}")).setup().get()
        tasks.setTasks(listOf())
        assertEquals(NoLayoutActivity::class.java.name, shadowOf(plain).nextStartedActivity.component!!.className)
    }

    @Test
    fun aliasFollowsTheLogin() {
        // Debug mode makes JPush's alias requests appear in the log, where ShadowLog captures
        // them.
        JPushInterface.setDebugMode(true)
        // Counts the log lines ending in "set alias is:" followed by the given alias.
        fun aliasRequests(alias: String) = ShadowLog.getLogs().count { it.msg.endsWith("set alias is:$alias") }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.widget.EditText>(R.id.iv_user).setText("13800000001")
        login.findViewById<android.widget.EditText>(R.id.et_password).setText("abc123456")
        // The agreement box is ticked first, because the login button only goes ahead with it
        // selected.
        login.findViewById<android.view.View>(R.id.tv_login_agree_select).performClick()
        login.findViewById<android.view.View>(R.id.stb_login).performClick()
        // Once the next screen has started, login has finished, and exactly one alias request for
        // the stored user id is expected: neither none nor a repeat.
        nextStarted(login)
        assertEquals(1, aliasRequests(SPStaticUtils.getString(CommonVar.USER_ID)))

        JPushInterface.setDebugMode(false)
    }
}
