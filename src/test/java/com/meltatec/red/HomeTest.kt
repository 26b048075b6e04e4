/*
 * Opens HomeActivity with a seeded session, stored tab titles and a page URL for each tab. It then
 * checks the bottom navigation, when tab pages load and refresh, the message badge, network
 * events, third-party app launching, back handling and the organisation reload. Tabs are found by
 * fragment class in the order message, home, mine, and each tab's X5WebView is inspected through
 * the shadow of its inner platform view. The @Before method waits for the third tab's view, so
 * every tab exists before a test starts.
 */
package com.meltatec.red

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.red.activity.HomeActivity
import com.meltatec.red.fragment.HomeFragment
import com.meltatec.red.fragment.MessageFragment
import com.meltatec.red.fragment.MineFragment
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.view.X5WebView

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo

/** The three-tab home of web pages. */
class HomeTest : AppTest() {

    /**
     * Maps each preference key to a page name, stored as HOST + "/h5/<name>.html"; for example,
     * WAP_HOME becomes HOST + "/h5/home.html".
     */
    private val pages = mapOf(CommonVar.WAP_MESSAGE to "message", CommonVar.WAP_HOME to "home", CommonVar.WAP_MY to "org")
    private lateinit var controller: ActivityController<HomeActivity>
    private lateinit var home: HomeActivity

    @Before
    fun openHome() {
        storeLocalSession("13800000001", "abc123456")
        SPStaticUtils.put(CommonVar.Title_MESSAGE, "通知")
        SPStaticUtils.put(CommonVar.Title_HOME, "工作台")
        SPStaticUtils.put(CommonVar.Title_MY, "我")
        pages.forEach { (key, page) -> SPStaticUtils.put(key, HttpsManager.HOST + "/h5/$page.html") }
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home = controller.get()
        // The test waits until the mine tab has a view, because tab() and webView() need every
        // fragment's view.
        waitUntil { tab(2).view != null }
    }

    /**
     * Index 0 is the message tab, 1 is home and 2 is mine, matching the menu order.
     */
    private fun tab(i: Int): Fragment = home.supportFragmentManager.fragments.first { it.javaClass == listOf(MessageFragment::class.java, HomeFragment::class.java, MineFragment::class.java)[i] }

    private fun webView(i: Int): X5WebView = tab(i).requireView().findViewById(R.id.webView)

    private fun nav() = home.findViewById<BottomNavigationView>(R.id.bottomNaView)

    /** Marks the page so that the next script the app runs shows. */
    private fun X5WebView.mark(): X5WebView = also { inner().evaluateJavascript("mark", null) }

    @Test
    fun tabsShowTheStoredTitlesAndLoadTheirPagesWhenFirstShown() {
        assertEquals(listOf("通知", "工作台", "我"), (0..2).map { nav().menu.getItem(it).title.toString() })
        assertTrue(nav().menu.getItem(1).isChecked)
        // Only the selected home tab loads at start; the message tab's view has no URL until the
        // tab is first shown.
        assertEquals(HttpsManager.HOST + "/h5/home.html", shadowOf(webView(1).inner()).lastLoadedUrl)
        assertEquals(null, shadowOf(webView(0).inner()).lastLoadedUrl)

        nav().selectedItemId = R.id.item_message
        waitUntil { shadowOf(webView(0).inner()).lastLoadedUrl != null }
        assertEquals(HttpsManager.HOST + "/h5/message.html", shadowOf(webView(0).inner()).lastLoadedUrl)
    }

    @Test
    fun selectingATabRefreshesItsPageAtMostEveryThreeSeconds() {
        webView(1).mark()
        nav().selectedItemId = R.id.item_home
        // Selecting the home tab is expected to run homePageNeedRefresh. Selecting it again within
        // three seconds runs nothing, so the mark stays as the last script.
        assertEquals("javascript:homePageNeedRefresh()", webView(1).lastScript())
        webView(1).mark()
        nav().selectedItemId = R.id.item_message
        nav().selectedItemId = R.id.item_home
        assertEquals("mark", webView(1).lastScript())
    }

    @Test
    fun messageTabShowsTheBadgeAPageSets() {
        webView(1).postMessage("setMsgBadgeNum", "{\"num\":120}")
        val badge = home.findViewById<TextView>(R.id.tv_msg_count)
        waitUntil { badge.visibility == View.VISIBLE }
        // A count of 120 is expected to show as "99+", so counts above 99 are capped in the badge
        // text.
        assertEquals("99+", badge.text.toString())
    }

    @Test
    fun networkChangesReachEveryTabAndTheOfflinePanel() {
        val cm = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        // Android hands a receiver registered by an Activity that Activity as its context
        val connectivity = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        // Every receiver registered for the connectivity action is called directly, so each tab
        // sees the disconnected network set above.
        shadowOf(home.application).registeredReceivers.filter { it.intentFilter.hasAction(connectivity.action) }
                .forEach { it.broadcastReceiver.onReceive(home, connectivity) }
        waitUntil { webView(2).lastScript() == "listenInternet(\"0\")" }
        // Both the message and the mine tab are expected to get listenInternet("0").
        assertEquals("listenInternet(\"0\")", webView(0).lastScript())

        val panel = tab(1).requireView().findViewById<View>(R.id.ll_not_network)
        // A page start while the network is disconnected is expected to show the offline panel;
        // the retry button then reloads the page exactly once.
        shadowOf(webView(1).inner()).webViewClient.onPageStarted(webView(1).inner(), HttpsManager.HOST + "/h5/home.html", null)
        assertEquals(View.VISIBLE, panel.visibility)
        tab(1).requireView().findViewById<View>(R.id.stb_retry).performClick()
        assertEquals(1, shadowOf(webView(1).inner()).reloadInvocations)
        val inner = webView(1).inner()
        // A 404 response is expected to put the 404 image above the state text; index 1 of the
        // relative compound drawables is the top one.
        shadowOf(inner).webViewClient.onReceivedHttpError(inner, request(HttpsManager.HOST + "/h5/none.html"),
                android.webkit.WebResourceResponse("text/html", "UTF-8", 404, "Not Found", mapOf(), null))
        val state = tab(1).requireView().findViewById<TextView>(R.id.tv_state)
        assertEquals(R.drawable.image_404, shadowOf(state.compoundDrawablesRelative[1]).createdFromResId)
    }

    @Test
    fun thirdPartyAppOpensWhenInstalledElseItsPageInTheFirstInstalledMarket() {
        // The ApplicationInfo is set as well, so package manager lookups for the name find the
        // package.
        fun install(name: String) = shadowOf(home.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { packageName = name }
        })
        fun opened() = nextStarted(home) { it.action == Intent.ACTION_VIEW }
        // The first market package is installed before the second one, and the open request is
        // expected to use the first.
        install("com.huawei.appmarket")
        install("com.android.vending")
        webView(1).postMessage("openThirdPartyApp", "{\"packageName\":\"com.example.oa\",\"url\":\"oa://open\"}")
        val market = opened()
        assertEquals(Uri.parse("market://details?id=com.example.oa"), market.data)
        assertEquals("com.huawei.appmarket", market.`package`)

        install("com.example.oa")
        webView(1).postMessage("openThirdPartyApp", "{\"packageName\":\"com.example.oa\",\"url\":\"oa://open\"}")
        assertEquals(Uri.parse("oa://open"), opened().data)
    }

    @Test
    fun backGoesToTheHomeScreen() {
        // Back on the home screen is expected to go to the launcher rather than to a previous
        // screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(shadowOf(home).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun pageScriptsForTheLastViewReachTheMessageTab() {
        webView(0).mark()
        // A plain string posted on EventBus is expected to run as a script in the message tab,
        // while the home tab's last script stays homePageNeedRefresh.
        EventBus.getDefault().post("refreshList()")
        waitUntil { webView(0).lastScript() == "refreshList()" }
        assertEquals("javascript:homePageNeedRefresh()", webView(1).lastScript())
    }

    @Test
    fun organisationChosenInAnotherLanguageReloadsTheTabs() {
        // State 1 with lang "zh" and a new home URL is expected, on resume, to reload the page,
        // store "chinese" under morelang, start HomeActivity again and reset the state.
        HttpsManager.SELECT_ORGANIZATION_STATE = 1
        HttpsManager.lang = "zh"
        SPStaticUtils.put(CommonVar.WAP_HOME, HttpsManager.HOST + "/h5/home.html?orgId=2")
        controller.pause().resume()
        waitUntil { shadowOf(webView(1).inner()).lastLoadedUrl == "javascript:window.location.reload( true )" }
        assertEquals("chinese", SPStaticUtils.getString("morelang"))
        assertEquals(HomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertNotEquals(1, HttpsManager.SELECT_ORGANIZATION_STATE)
    }
}
