/*
 * Checks the bridge functions that reach device services: settings and store intents, phone calls,
 * vibration, speech, location, calendar events and notification state. page() keeps the
 * ActivityController, so a test can destroy the activity and check that speech and location are
 * released. Permissions are granted on the shadow application only when a function needs them.
 * CalendarStandIn supplies the calendar provider that the alarm test writes into.
 */
package com.meltatec.red

import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Vibrator
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.provider.Settings
import android.speech.tts.TextToSpeech

import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.view.X5WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The bridge's functions that reach the phone: settings, calls, vibration, speech, calendar, notifications. */
class BridgeSystemTest : AppTest() {

    /**
     * This controller is kept so that destroy() can be driven later in the same test.
     */
    private lateinit var controller: ActivityController<WebViewActivity>
    private lateinit var activity: WebViewActivity

    private fun page(): X5WebView {
        controller = Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", server.url() + "/h5/home.html")).setup()
        activity = controller.get()
        return activity.findViewById(R.id.webView)
    }

    /**
     * Permissions are granted on the shadow application, so the activity's permission checks
     * report them as granted.
     */
    private fun grant(vararg permissions: String) = shadowOf(activity.application).grantPermissions(*permissions)

    @Test
    fun settingsStoresAndOtherApps() {
        val web = page()
        web.postMessage("goToSetting")
        var opened: Intent? = null
        // Reading nextStartedActivity removes the intent from Robolectric's list, so the intent is
        // captured inside the poll itself.
        waitUntil { shadowOf(activity.application).nextStartedActivity?.also { opened = it } != null }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened!!.action)
        web.postMessage("openApp")
        assertEquals(Uri.parse("market://details?id=com.meltatec.red"), nextStarted(activity).data)
        web.postMessage("openGaodMap")
        // No map app is installed, so the function is expected to show a toast instead of starting
        // an intent.
        waitUntil { ShadowToast.getTextOfLatestToast() == "您尚未安装高德地图" }

    }

    @Test
    fun callVibrateAndSpeakInChineseAndLetGoOfSpeechAndLocationOnClose() {
        // Chinese is registered as available before the page creates its TextToSpeech, so setting
        // that language can succeed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE)
        val web = page()
        // The test calls onInit itself with SUCCESS, so the activity treats the speech engine as
        // ready.
        shadowOf(activity.tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        grant(android.Manifest.permission.CALL_PHONE)
        web.postMessage("callPhone", "{\"phoneNumber\":\"10086\"}")
        val call = nextStarted(activity)
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:10086"), call.data)

        web.postMessage("vibrate")
        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        waitUntil { shadowOf(vibrator).isVibrating }

        // The gender is "male", but the language is still expected to stay Chinese.
        web.postMessage("TextToSpeech", "{\"text\":\"打卡成功\",\"gender\":\"male\"}")
        waitUntil { shadowOf(activity.tts).lastSpokenText == "打卡成功" }
        assertEquals(Locale.CHINESE, shadowOf(activity.tts).currentLanguage)

        grant(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        web.postMessage("getLocation")
        waitUntil { activity.mAmapLocationClient?.isStarted == true }
        val location = activity.mAmapLocationClient!!
        // Destroying the activity is expected to shut down speech and stop the location client
        // captured above.
        controller.destroy()
        assertTrue(shadowOf(activity.tts).isShutdown)
        waitUntil { !location.isStarted }
    }

    @Test
    fun alarmClockGoesIntoTheCalendar() {
        val web = page()
        grant(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
        web.postMessage("setAlarmClock", "{\"taskTheme\":\"周会\",\"taskRemark\":\"带电脑\",\"taskPlace\":\"302\"}")
        // The first attempt runs before any calendar provider exists, so the failure toast is
        // expected.
        waitUntil { ShadowToast.getTextOfLatestToast() == "写入失败" }

        // The calendar authority is backed by CalendarStandIn, and an app is registered that
        // answers ACTION_SET_ALARM.
        val calendar = Robolectric.setupContentProvider(CalendarStandIn::class.java, CalendarContract.AUTHORITY)
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(AlarmClock.ACTION_SET_ALARM),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.deskclock"; name = "SetAlarm" } })
        // an afternoon here, whatever the hour in UTC
        val zone = TimeZone.getDefault()
        // This sets the default zone to GMT plus (14 minus the current UTC hour), so local time is
        // 14:xx. For example, UTC hour 3 gives "GMT+11" and UTC hour 20 gives "GMT-06". The alarm
        // hour is accepted as 14 or 15 in case the hour rolls over before the alarm is set.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))))
        try {
            web.postMessage("setAlarmClock", "{\"taskTheme\":\"周会\",\"taskRemark\":\"带电脑\",\"taskPlace\":\"302\"}")
            waitUntil { ShadowToast.getTextOfLatestToast() == "日程写入成功" }
            // Rows are kept in insert order: first the event, then the reminder that points back
            // at it.
            assertEquals("周会", calendar.rows.first().getAsString(CalendarContract.Events.TITLE))
            assertTrue(calendar.rows[1].containsKey(CalendarContract.Reminders.EVENT_ID))
            assertTrue(nextStarted(activity).getIntExtra(AlarmClock.EXTRA_HOUR, -1) in 14..15)
        } finally {
            // The default time zone is process-wide, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun notificationPermissionState() {
        val web = page()
        // Notifications start enabled under Robolectric, so the reply is "1" and openMessage only
        // shows a toast.
        assertEquals("cb(\"1\")", web.reply("getNotificationOpenState"))
        web.postMessage("openMessage")
        waitUntil { ShadowToast.getTextOfLatestToast() == "消息通知权限已开启" }

        // Once notifications are disabled, the reply is expected to become "0" and openMessage to
        // open the app's notification settings.
        shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        assertEquals("cb(\"0\")", web.reply("getNotificationOpenState"))
        web.postMessage("openMessage")
        var settings: Intent? = null
        waitUntil { shadowOf(activity.application).nextStartedActivity?.also { settings = it } != null }
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings!!.action)
    }
}

/** The phone's calendar, with one calendar, keeping the rows written into it. */
class CalendarStandIn : ContentProvider() {
    /**
     * Keeps the values of every insert in call order, so a test can read the event and the
     * reminder by index.
     */
    val rows = mutableListOf<ContentValues>()

    override fun onCreate() = true

    /**
     * Every query returns a single row with _ID 1, whatever the selection, so the app always finds
     * exactly one calendar.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(CalendarContract.Calendars._ID)).apply { addRow(arrayOf(1L)) }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The values must not be null. The returned URI uses the new row count as its id, so the
        // first insert gets id 1.
        rows.add(values!!)
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
