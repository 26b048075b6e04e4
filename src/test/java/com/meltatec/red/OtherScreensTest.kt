/*
 * Covers the screens outside login: the enterprise page in MainActivity with its attendance
 * bridge, the organisation picker with its offline panel and back key, and saving a page image by
 * long press. Each test sets the device state it needs through Robolectric shadows: Wi-Fi,
 * connectivity, permissions or a hit-test result. It then calls the app's bridge, WebView client
 * or listener directly instead of going through page script.
 */
package com.meltatec.red

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.os.Environment
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView.HitTestResult

import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.activity.SelectOrganizationActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.jswebview.AttendanceJs
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.view.X5WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.ShadowWebView

import org.json.JSONObject

import java.io.File

/** The enterprise screen, the organisation picker, the agreement page and saving a page's image. */
class OtherScreensTest : AppTest() {

    @Test
    fun enterpriseScreenShowsTheStoredPageWithTheAttendanceBridge() {
        // MainActivity loads the URL stored under WEB_URL, as the lastLoadedUrl check shows.
        SPStaticUtils.put(CommonVar.WEB_URL, server.url() + "/h5/org.html?company_code=MT001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val inner = main.findViewById<X5WebView>(R.id.webView).inner()
        assertEquals(server.url() + "/h5/org.html?company_code=MT001", shadowOf(inner).lastLoadedUrl)
        // On this screen the bridge registered as app is an AttendanceJs.
        val app = shadowOf(inner).getJavascriptInterface("app") as AttendanceJs
        // Bridge answers come back as the page sees them: myAndroid returns the text true, and
        // androidNetworkStatus returns the Wi-Fi state constant.
        assertEquals("true", app.myAndroid())
        assertEquals(WifiManager.WIFI_STATE_ENABLED, app.androidNetworkStatus())
        val wifi = main.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Giving the connection a network id of 1 makes it count as a joined network. After that
        // the bridge's JSON carries an SSID field.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setNetworkId(1) })
        assertTrue(JSONObject(app.androidGetConnectedWifi()!!).has("SSID"))
        // Going to settings opens the system Wi-Fi settings screen through the activity.
        app.androidGotoSetting()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun organisationPickerShowsThePageItsTitleAndOfflinePanelAndGoesBackToLogin() {
        val url = server.url() + "/h5/org.html"
        val picker = Robolectric.buildActivity(SelectOrganizationActivity::class.java,
                Intent(appContext(), SelectOrganizationActivity::class.java).putExtra("webUrl", url)).setup().get()
        val inner = picker.findViewById<X5WebView>(R.id.webView).inner()
        assertEquals(url, shadowOf(inner).lastLoadedUrl)

        val cm = picker.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A disconnected Wi-Fi network is made the active one before the page starts loading. The
        // client's onPageStarted then shows the ll_not_network panel.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        shadowOf(inner).webViewClient.onPageStarted(inner, url, null)
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.ll_not_network).visibility)
        picker.findViewById<View>(R.id.stb_retry).performClick()
        // Retry reloads the WebView exactly once.
        assertEquals(1, shadowOf(inner).reloadInvocations)

        // Back on the picker starts LoginActivity instead of just closing the screen.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(LoginActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
    }

    @Test
    fun longPressOnAPageImageSavesIt() {
        shadowOf(appContext() as android.app.Application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", server.url() + "/h5/home.html")).setup().get()
        val web = page.findViewById<X5WebView>(R.id.webView)
        // A four-byte payload sent as a base64 data URL. A saved file of length 4 shows the bytes
        // were decoded rather than stored as text.
        val png = Base64.encodeToString(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), Base64.NO_WRAP)
        shadowOf(web.inner()).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.IMAGE_TYPE, "data:image/png;base64,$png"))
        // The long-click listener is called directly, using the image hit-test result set above.
        shadowOf(web.inner()).onLongClickListener.onLongClick(web.inner())
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("保存图片到本地", shadowOf(dialog).message.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Saving finishes after the click returns, so the test waits for the success toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // Exactly one file must end up in the app's folder on external storage.
        val saved = File(Environment.getExternalStorageDirectory(), "红管家").listFiles()!!
        assertEquals(1, saved.size)
        assertEquals(4, saved[0].length())
    }
}
