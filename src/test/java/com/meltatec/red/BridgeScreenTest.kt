/*
 * Checks the page bridge's screen and navigation functions on a WebViewActivity opened at the test
 * server's home page. Each test posts a bridge function name with JSON parameters to the
 * X5WebView, then polls with waitUntil until the screen shows the effect. Functions that open
 * another screen are checked through the next started intent instead. page() reassigns the
 * activity field, so it must run before any check that reads activity.
 */
package com.meltatec.red

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.red.activity.CheckPasswordActivity
import com.meltatec.red.activity.HomeActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.fragment.HomeFragment
import com.meltatec.red.service.MyReceiver
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.view.X5WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The bridge's screen and navigation functions. */
class BridgeScreenTest : AppTest() {

    private lateinit var activity: WebViewActivity
    /**
     * Every page in this class loads the same document, so tests add query strings (page=2,
     * page=3, page=4) to tell later loads apart.
     */
    private val url = TestServer.server.url() + "/h5/home.html"

    private fun page(): X5WebView {
        // Each call builds a new activity through setup(), passing the page URL and "show" set to
        // true.
        activity = Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", url).putExtra("show", true)).setup().get()
        return activity.findViewById(R.id.webView)
    }

    /**
     * The bridge may answer asynchronously, so this blocks until done returns true; done is the
     * last parameter so callers can write it as a trailing lambda.
     */
    private fun call(web: X5WebView, func: String, params: String = "{}", done: () -> Boolean) {
        web.postMessage(func, params)
        waitUntil(condition = done)
    }

    @Test
    fun titleBarFollowsThePage() {
        val web = page()
        val title = activity.findViewById<TextView>(R.id.tv_title)
        call(web, "setNavTitle", "{\"title\":\"审批\"}") { title.text.toString() == "审批" }
        call(web, "changeNavBarHidden", "{\"navBarHidden\":1}") { title.visibility == View.GONE }
        call(web, "changeNavBarHidden", "{\"navBarHidden\":0}") { title.visibility == View.VISIBLE }
        call(web, "webGuidanceShow", "{\"show\":\"1\"}") { activity.findViewById<View>(R.id.iv_back).visibility == View.GONE }
        // The dark colour (20,40,60) is expected to leave the title white; the white colour
        // (255,255,255) below is expected to turn the title black and set the light status bar
        // flag.
        call(web, "setStatusBarColor", "{\"rValue\":20,\"gValue\":40,\"bValue\":60}") { activity.window.statusBarColor == Color.rgb(20, 40, 60) }
        assertEquals(Color.WHITE, title.currentTextColor)
        call(web, "setStatusBarColor", "{\"rValue\":255,\"gValue\":255,\"bValue\":255}") { title.currentTextColor == Color.BLACK }
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
    }

    @Test
    fun pageMovesWithinItselfAndOpensNewPages() {
        val web = page()
        val inner = shadowOf(web.inner())
        // Marks the web history as non-empty, so back is expected to reach goBack on the inner
        // view exactly once.
        shadowOf(web.inner()).setCanGoBack(true)
        call(web, "back") { inner.goBackInvocations == 1 }
        call(web, "changeWebURL", "{\"url\":\"$url?page=2\"}") { inner.lastLoadedUrl == "$url?page=2" }
        // The callNowViewJS value is expected to run on the current page as a javascript: URL.
        call(web, "passPramToNowView", "{\"callNowViewJS\":\"reload(1)\"}") { inner.lastLoadedUrl == "javascript:reload(1)" }
        // With navBarHidden 1, consultation loads the URL in this same view and stores
        // refreshIdentifier on the activity. With 0, below, it starts a new screen that carries
        // the URL and needExitBtn.
        call(web, "consultation", "{\"navBarHidden\":1,\"url\":\"$url?page=3\",\"refreshIdentifier\":\"list\"}") { inner.lastLoadedUrl == "$url?page=3" }
        assertEquals("list", activity.refreshIdentifier)

        web.postMessage("consultation", "{\"navBarHidden\":0,\"url\":\"$url?page=4\",\"title\":\"详情\",\"needExitBtn\":1}")
        val opened = nextStarted(activity)
        assertEquals("$url?page=4", opened.getStringExtra("webUrl"))
        assertEquals("1", opened.getStringExtra("needExitBtn"))
        web.postMessage("openNativeH5View", "{\"type\":\"type_b\"}")
        // The type "type_b" is expected to open the bundled English privacy page.
        assertEquals("file:///android_asset/PrivacyPolicy_EN.html", nextStarted(activity).getStringExtra("webUrl"))
        web.postMessage("outApp")
        // outApp is expected to send the user to the launcher, which shows as an intent with the
        // HOME category.
        assertTrue(nextStarted(activity).hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun loadingIndicatorAndBadge() {
        val web = page()
        call(web, "loadingH5Show") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog is kept so the hide check looks at the same dialog that the show function
        // opened.
        val loading = ShadowDialog.getLatestDialog()
        call(web, "loadingH5Hide") { !loading.isShowing }
        // MyReceiver.count is shared static state. The badge string "7" is expected to become the
        // integer 7 there and also in the badge_count extra of the broadcast checked below.
        call(web, "setBadgeNum", "{\"badgeNum\":\"7\"}") { MyReceiver.count == 7 }
        val badge = shadowOf(activity.application).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(7, badge.getIntExtra("badge_count", -1))
    }

    @Test
    fun pageOpensThePasswordCheck() {
        // The stored password is what the check screen compares against. A wrong entry shows the
        // error label, and the stored password finishes the screen.
        storeLocalSession("13800000001", "abc123456")
        page().postMessage("openNavController", "{\"className\":\"RMPMCheckPasswordViewController\"}")
        val intent = nextStarted(activity)
        assertEquals(CheckPasswordActivity::class.java.name, intent.component!!.className)
        // Robolectric records started activities without launching them, so the captured intent is
        // started by hand.
        val check = Robolectric.buildActivity(CheckPasswordActivity::class.java, intent).setup().get()
        check.findViewById<EditText>(R.id.et_password).setText("wrong-one")
        check.findViewById<View>(R.id.stb_login).performClick()
        waitUntil { check.findViewById<View>(R.id.tv_error).visibility == View.VISIBLE }
        check.findViewById<EditText>(R.id.et_password).setText("abc123456")
        check.findViewById<View>(R.id.stb_login).performClick()
        waitUntil { check.isFinishing }
    }

    @Test
    fun homeTabPageHidesTheBottomBarAndOpensTheOfflinePage() {
        storeLocalSession("13800000001", "abc123456")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // This is the home tab's own web view, so the bridge functions here act on a tab inside
        // HomeActivity rather than on a full-screen page.
        val web = home.tabWebView(HomeFragment::class.java)
        val bar = home.findViewById<BottomNavigationView>(R.id.bottomNaView)
        call(web, "webGuidanceShow", "{\"show\":\"1\"}") { bar.visibility == View.GONE }
        web.postMessage("noNetwork")
        // Started intents that are not aimed at WebViewActivity are skipped. The offline page must
        // then open while the home screen stays alive.
        val offline = nextStarted(home) { it.component?.className == WebViewActivity::class.java.name }
        assertEquals("file:///android_asset/NoNetwork_EN.html", offline.getStringExtra("webUrl"))
        assertFalse(home.isFinishing)
    }

    @Test
    fun functionsOfTheOtherScreenLeaveAScreenWorking() {
        val errors = ArrayList<Throwable>()
        // Errors that RxJava would otherwise route to its global handler are collected, so a
        // failure in a background step shows as a failed assertion at the end. The finally block
        // resets this global hook.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            storeLocalSession("13800000001", "abc123456")
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            val tab = home.tabWebView(HomeFragment::class.java)
            tab.postMessage("changeNavBarHidden", "{\"navBarHidden\":1}")
            // IS_TITLE_VISIBLE is shared preference state. Hiding the bar sets it, and getImages
            // is expected to clear it again.
            waitUntil { SPStaticUtils.getBoolean(CommonVar.IS_TITLE_VISIBLE, false) }
            tab.postMessage("getImages", "{\"imgCount\":\"1\"}")
            waitUntil { !SPStaticUtils.getBoolean(CommonVar.IS_TITLE_VISIBLE, true) }
            tab.reply("setNavRightBtn", "{\"show\":\"1\",\"titles\":\"导出\",\"images\":\"\"}")
            assertEquals("cb(\"2.1.4\")", tab.reply("getVersion"))

            // A full-screen page then receives functions meant for the tabbed home. They must not
            // raise errors, and noNetwork must still open the offline page.
            val web = page()
            web.postMessage("setMsgBadgeNum", "{\"num\":3}")
            web.postMessage("noNetwork")
            assertEquals("file:///android_asset/NoNetwork_EN.html", nextStarted(activity).getStringExtra("webUrl"))
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            io.reactivex.plugins.RxJavaPlugins.reset()
        }
    }
}
