/*
 * Loads a WebViewActivity on the server's home page and drives its JavaScript bridge through reply
 * and postMessage, checking the callback text each call answers with. Replies wrap the value in
 * the callback cb: plain values in double quotes, stored strings in single quotes. Calls whose
 * effect lands later go through postMessage and are awaited with waitUntil. app() reaches the
 * interface registered as app, for its direct methods.
 */
package com.meltatec.red

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.telephony.TelephonyManager
import android.net.wifi.WifiManager
import android.view.View

import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.jswebview.AppWebJavascript
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.view.X5WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

import org.json.JSONObject

/** The bridge's app, device, network and storage functions, called as a page calls them. */
class BridgeInfoTest : AppTest() {

    private fun page(): WebViewActivity = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", server.url() + "/h5/home.html")).setup().get()

    private fun WebViewActivity.web(): X5WebView = findViewById(R.id.webView)

    /**
     * Set only by tests that need the activity later. app() reads it, so it must be set before
     * app() is called.
     */
    private lateinit var activity: WebViewActivity

    private fun app() = shadowOf(activity.web().inner()).getJavascriptInterface("app") as AppWebJavascript

    @Test
    fun appAndDeviceInfo() {
        val web = page().web()
        // A SIM country of cn should come back from getSIMCountryCode as 86.
        shadowOf(appContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("cn")
        assertEquals("cb(\"true\")", web.reply("appCheckService"))
        assertEquals("cb(\"2.1.4\")", web.reply("getVersion"))
        assertEquals("cb(\"AND_MPM_RED\")", web.reply("getAppCode"))
        assertEquals("cb(\"en_US\")", web.reply("getLanguage"))
        // The default zone is swapped for the getTimeZone check and then restored, because
        // TimeZone.setDefault affects the whole JVM.
        val zone = java.util.TimeZone.getDefault()
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+08:00"))
        assertEquals("cb(\"GMT+08:00\")", web.reply("getTimeZone"))
        java.util.TimeZone.setDefault(zone)
        assertEquals("cb(\"1.0\")", web.reply("getFontSize"))
        assertEquals("cb(\"86\")", web.reply("getSIMCountryCode"))
        assertEquals("cb(\"false\")", web.reply("messageShellPop"))
        assertEquals("cb()", web.reply("openH5Vc"))
        // getPositionMap answers no_func rather than a value.
        assertEquals("cb(\"no_func\")", web.reply("getPositionMap"))
    }

    @Test
    fun networkStateAndWifi() {
        activity = page()
        val web = activity.web()
        assertEquals("cb(\"1\")", web.reply("listenInternet"))
        // listenInternet also records the callback name cb under CALL_BACK.
        assertEquals("cb", SPStaticUtils.getString(CommonVar.CALL_BACK))

        val cm = appContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifi = ShadowWifiInfo.newInstance()
        // The SSID is set with surrounding quotes, as Android reports it, and the expected reply
        // has the quotes stripped.
        shadowOf(wifi).setSSID("\"office\"")
        shadowOf(wifi).setBSSID("02:00:00:00:00:01")
        shadowOf(appContext().getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifi)
        assertEquals("cb({\"SSID\":\"office\",\"BSSID\":\"02:00:00:00:00:01\"})", web.reply("getWiFi"))
        // The app interface returns the same object directly, without the callback wrapper.
        assertEquals("{\"SSID\":\"office\",\"BSSID\":\"02:00:00:00:00:01\"}", JSONObject(app().androidGetConnectedWifi()!!).toString())
        // With no active network, both getWiFi and listenInternet answer 0.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("cb(\"0\")", web.reply("getWiFi"))
        assertEquals("cb(\"0\")", web.reply("listenInternet"))

        // requestFail takes effect later, so the test waits for the no-network panel to become
        // visible.
        web.postMessage("requestFail")
        waitUntil { activity.findViewById<View>(R.id.ll_not_network).visibility == View.VISIBLE }
        web.postMessage("goToWifi")
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(activity).action)

        val app = app()
        // myAndroid answers true. The network status is only checked to be non-negative.
        // androidGotoSetting opens Wi-Fi settings, as goToWifi does.
        assertEquals("true", app.myAndroid())
        assertTrue(app.androidNetworkStatus() >= 0)
        app.androidGotoSetting()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(activity).action)
    }

    @Test
    fun storage() {
        val web = page().web()
        // A missing key answers the text null in single quotes, not an empty string.
        assertEquals("cb('null')", web.reply("handleMemory", "{\"mode\":\"get\",\"key\":\"draft\"}"))
        web.postMessage("handleMemory", "{\"mode\":\"put\",\"key\":\"draft\",\"value\":\"v1\"}")
        waitUntil { SPStaticUtils.getString("draft") == "v1" }
        // The mode matches without regard to case, so GET reads what put stored.
        assertEquals("cb('v1')", web.reply("handleMemory", "{\"mode\":\"GET\",\"key\":\"draft\"}"))
        web.postMessage("handleMemory", "{\"mode\":\"put\",\"key\":\"draft\",\"value\":\"it's\"}")
        waitUntil { SPStaticUtils.getString("draft") == "it's" }
        // An apostrophe in a stored value comes back escaped as \' so it cannot end the
        // single-quoted argument.
        assertEquals("cb('it\\'s')", web.reply("handleMemory", "{\"mode\":\"get\",\"key\":\"draft\"}"))

        assertEquals("cb('null')", web.reply("getCache"))
        val cache = "{\"orgId\":\"42\",\"memberName\":\"O'Neil\"}"
        // The cache travels as a string inside the JSON argument, so its quotes are escaped. It is
        // stored unchanged under SAVE_URL_CACHE_VALUE.
        web.postMessage("saveCache", "{\"value\":\"" + cache.replace("\"", "\\\"") + "\"}")
        waitUntil { SPStaticUtils.getString(CommonVar.SAVE_URL_CACHE_VALUE) == cache }
        assertEquals("cb('${cache.replace("'", "\\'")}')", web.reply("getCache"))

        // 2048 bytes in an otherwise empty cache directory report as 2.00KB, which is 2048 divided
        // by 1024. cleanCaches answers 1 and leaves 0B.
        java.io.File(appContext().cacheDir, "page.bin").writeBytes(ByteArray(2048))
        assertEquals("cb(\"2.00KB\")", web.reply("getCacheSize"))
        assertEquals("cb(\"1\")", web.reply("cleanCaches"))
        assertEquals("cb(\"0B\")", web.reply("getCacheSize"))
    }
}
