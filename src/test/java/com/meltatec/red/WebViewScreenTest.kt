/*
 * Checks WebViewActivity through Robolectric. open builds the activity from an intent carrying
 * webUrl plus extras. Each test then plays the web view's part, either by calling the client
 * callbacks on the shadow of the inner view or by sending bridge messages with postMessage and
 * waiting for the reply script. Results are read from views, the status bar, the activities the
 * page starts, and the last URL, data, headers or script the inner view received. The QR and
 * resume tests also read or set state that lives outside the activity, in SPStaticUtils and static
 * HttpsManager fields.
 */
package com.meltatec.red

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import android.webkit.WebResourceResponse

import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.view.X5WebView
import com.meltatec.red.zxing.CaptureActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** WebViewActivity: a web page with the app's title bar, menu and bridge. */
class WebViewScreenTest : AppTest() {

    private val url = TestServer.server.url() + "/h5/home.html"

    private fun open(vararg extras: Pair<String, Any>): ActivityController<WebViewActivity> {
        // The address is padded with spaces on purpose; the loaded-URL check in the first test
        // shows that the activity trims it.
        val intent = Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", " $url ")
        // Booleans go in as booleans and anything else as its string, so needExitBtn 1 arrives as
        // "1".
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
    }

    private fun WebViewActivity.web(): X5WebView = findViewById(R.id.webView)

    @Test
    fun pageLoadsUnderAColouredTitleThatFollowsThePage() {
        // Colours arrive as r,g,b text: "255,255,255" becomes the white title, and "200, 30, 40",
        // spaces included, becomes the status bar's Color.rgb(200, 30, 40).
        val page = open("show" to true, "titleRGB" to "255,255,255", "bgRGB" to "200, 30, 40").get()
        assertEquals(url, shadowOf(page.web().inner()).lastLoadedUrl)
        val title = page.findViewById<TextView>(R.id.tv_title)
        assertEquals(View.VISIBLE, title.visibility)
        assertEquals(Color.WHITE, title.currentTextColor)
        assertEquals(Color.rgb(200, 30, 40), page.window.statusBarColor)

        shadowOf(page.web().inner()).webChromeClient.onReceivedTitle(page.web().inner(), "首页")
        assertEquals("首页", title.text.toString())
        assertEquals(View.GONE, open().get().findViewById<TextView>(R.id.tv_title).visibility)
    }

    @Test
    fun closeButtonShowsOnLaterPagesAndBackWalksTheHistoryThenCloses() {
        val page = open("show" to true, "needExitBtn" to 1).get()
        val inner = page.web().inner()
        // Two history entries and a finished load of the second one make this a later page, where
        // needExitBtn shows the close button.
        shadowOf(inner).pushEntryToHistory(url)
        shadowOf(inner).pushEntryToHistory("$url?next=1")
        shadowOf(inner).webViewClient.onPageFinished(inner, "$url?next=1")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.btn_back).visibility)

        // While canGoBack is true, back makes one goBack and the screen stays; once it is false,
        // the same key finishes the activity.
        shadowOf(inner).setCanGoBack(true)
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(inner).goBackInvocations)
        shadowOf(inner).setCanGoBack(false)
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(page.isFinishing)
    }

    @Test
    fun rightMenuRunsTheFunctionAPageSet() {
        val page = open("show" to true).get()
        val web = page.web()
        // The titles and images are comma lists matched by position, with the first image empty;
        // webString1 holds a bridge call naming the function getVersion and the callback v.
        val buttons = "{\"show\":\"1\",\"titles\":\"考勤规则,导出\",\"images\":\",nav_exit\"," +
                "\"webString1\":\"{\\\"func\\\":\\\"getVersion\\\",\\\"callback\\\":\\\"v\\\"}\",\"webString2\":\"x\"}"
        web.postMessage("setNavRightBtn", buttons)
        waitUntil { web.lastScript() == "cb(\"no_func\")" }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.aw_tv_right).visibility)
        // Overwrites the last script with a marker, so the next wait cannot pass on the earlier
        // reply and must see the second message answered.
        web.inner().evaluateJavascript("mark", null)
        web.postMessage("setNavRightBtn", buttons)
        waitUntil { web.lastScript() == "cb(\"no_func\")" }

        page.findViewById<View>(R.id.aw_tv_right).performClick()
        val grid = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.gridview)
        assertEquals(4, grid.adapter.count)
        // Position 2 is the entry bound to webString1: it runs getVersion and answers through the
        // callback named there, so the page receives v("2.1.4").
        grid.performItemClick(null, 2, 2)
        waitUntil { web.lastScript() == "v(\"2.1.4\")" }
    }

    @Test
    fun offlineErrorShowsThePanelAndA404ItsImageAndRetryReloads() {
        val page = open().get()
        val inner = page.web().inner()
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP, the offline case; the panel then stays up
        // until the next load starts, not when retry is pressed.
        shadowOf(inner).webViewClient.onReceivedError(inner, -2, "host lookup", url)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_not_network).visibility)
        page.findViewById<View>(R.id.stb_retry).performClick()
        assertEquals(1, shadowOf(inner).reloadInvocations)
        shadowOf(inner).webViewClient.onPageStarted(inner, url, null)
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_not_network).visibility)

        val state = page.findViewById<TextView>(R.id.tv_state)
        // An HTTP 404 puts image_404 on tv_state as its top drawable, which is index 1 of the
        // relative compound drawables.
        shadowOf(inner).webViewClient.onReceivedHttpError(inner, request(url), WebResourceResponse("text/html", "UTF-8", 404, "Not Found", mapOf(), null))
        assertEquals(R.drawable.image_404, shadowOf(state.compoundDrawablesRelative[1]).createdFromResId)
    }

    @Test
    fun fileInputPicksAnImageForThePage() {
        val page = open().get()
        val picked = arrayOfNulls<Uri>(1)
        shadowOf(page.web().inner()).webChromeClient.onShowFileChooser(page.web().inner(), { picked[0] = it?.firstOrNull() }, null)
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/1")))
        assertEquals(Uri.parse("content://media/external/images/1"), picked[0])
    }

    @Test
    fun scannedTextOpensATextPageAndACompanyAddressGetsTheToken() {
        shadowOf(appContext() as android.app.Application).grantPermissions(android.Manifest.permission.CAMERA)
        storeLocalSession("13800000001", "abc123456")
        val page = open().get()
        fun scan(text: String): WebViewActivity {
            page.web().postMessage("QRCode", "{\"scene\":\"sign\",\"org\":\"7\"}")
            var scanner: Intent? = null
            // Polls the activities started for a result until the scanner appears, and keeps its
            // intent for the reply.
            waitUntil { shadowOf(page).nextStartedActivityForResult?.also { scanner = it.intent }?.intent?.component?.className == CaptureActivity::class.java.name }
            shadowOf(page).receiveResult(scanner, Activity.RESULT_OK, Intent().putExtra("result", text))
            // Skips other started activities to reach the first WebViewActivity; if none was
            // started, first throws NoSuchElementException.
            val shown = generateSequence { shadowOf(page).nextStartedActivity }.first { it.component!!.className == WebViewActivity::class.java.name }
            return Robolectric.buildActivity(WebViewActivity::class.java, shown).setup().get()
        }
        val textPage = scan("hello <b>")
        // Plain scanned text is shown through loadData with its HTML escaped, so "hello <b>"
        // appears as "hello &lt;b&gt;".
        assertTrue(shadowOf(textPage.web().inner()).lastLoadData.data.contains("hello &lt;b&gt;"))

        val companyPage = scan("https://company.example/sign")
        // An address on the company host loads directly, with scene and org from the QRCode
        // message appended as a query and a Bearer token header taken from the stored session.
        assertEquals("https://company.example/sign?scene=sign&org=7", shadowOf(companyPage.web().inner()).lastLoadedUrl)
        assertEquals("Bearer " + SPStaticUtils.getString(CommonVar.ACCESS_TOKEN), shadowOf(companyPage.web().inner()).lastAdditionalHttpHeaders["Authorization"])
        assertEquals(0, HttpsManager.qrcode)

        // The host decides, not the text: an address that names the company host only in its query
        // gets no headers and is shown as text.
        val otherPage = shadowOf(scan("https://shop.test/?ref=company.example").web().inner())
        assertEquals(null, otherPage.lastAdditionalHttpHeaders)
        assertTrue(otherPage.lastLoadData.data.contains("https://shop.test/?ref=company.example"))
    }

    @Test
    fun resumeAsksThePageToRefreshAndRunsTheScriptLeftForIt() {
        val controller = open()
        val web = controller.get().web()
        assertEquals("javascript:homePageNeedRefresh()", web.lastScript())
        // With IS_REFRESH_JS at 1, the next resume runs the script kept in lastjs instead of the
        // refresh call.
        HttpsManager.IS_REFRESH_JS = 1
        HttpsManager.lastjs = "reloadList()"
        controller.pause().resume()
        assertEquals("reloadList()", web.lastScript())
    }
}
