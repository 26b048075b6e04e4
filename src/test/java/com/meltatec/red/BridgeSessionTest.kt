/*
 * Tests the bridge's token, login and logout functions against the test server. storeLocalSession
 * seeds a signed-in session in preferences. page() opens a WebViewActivity at the stored WEB_URL,
 * and each test checks the reply script, the stored preferences or the next started screen. Token
 * lifetimes are server state shared between tests, so the @After method restores the values every
 * other test runs with.
 */
package com.meltatec.red

import android.content.Intent

import com.meltatec.red.activity.HomeActivity
import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.activity.SelectOrganizationActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.view.X5WebView

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The bridge's session functions against the server stand-in. */
class BridgeSessionTest : AppTest() {

    private lateinit var activity: WebViewActivity

    private fun page(): X5WebView {
        activity = Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", SPStaticUtils.getString(CommonVar.WEB_URL))).setup().get()
        return activity.findViewById(R.id.webView)
    }

    /**
     * Refreshes write the new token here, so comparing the value before and after a call shows
     * whether a refresh happened.
     */
    private fun token() = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)

    @After
    fun normalLifetimes() {
        server.setTokenLifetimes(43200, 2592000)
    }

    @Test
    fun tokenIsGivenAndCheckedAtMostEveryThirtySeconds() {
        storeLocalSession("13800000001", "abc123456")
        val web = page()
        // getToken replies with single quotes and checkToken with double quotes; both formats are
        // pinned here.
        assertEquals("cb('${token()}')", web.reply("getToken"))
        assertEquals("cb(\"${token()}\")", web.reply("checkToken"))
        // The stored token is overwritten right after a check. The next checkToken echoing this
        // value shows that no new server check happened within the thirty-second window.
        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, "not-checked-again")
        assertEquals("cb(\"not-checked-again\")", web.reply("checkToken"))
    }

    @Test
    fun tokenNearItsExpiryIsRefreshedForThePage() {
        // A short access lifetime of 600 is expected to count as near expiry, so the first
        // checkToken refreshes the token before it replies.
        server.setTokenLifetimes(600, 2592000)
        storeLocalSession("13800000001", "abc123456")
        val old = token()
        val web = page()
        val reply = web.reply("checkToken")
        assertNotEquals(old, token())
        assertEquals("cb(\"${token()}\")", reply)
        // EXPIRE_TIME is compared with System.currentTimeMillis, so it must be stored as epoch
        // milliseconds.
        assertTrue(SPStaticUtils.getLong(CommonVar.EXPIRE_TIME) > System.currentTimeMillis())
        assertEquals("cb(\"${token()}\")", web.reply("checkToken"))
    }

    @Test
    fun refusedRefreshesEndAtLogin() {
        storeLocalSession("13800000001", "abc123456")
        // Both an unknown refresh token and a wrong stored password are set, so every way of
        // getting a new token fails. The session must then end at LoginActivity with IS_LOGIN
        // false.
        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, "unknown")
        SPStaticUtils.put(CommonVar.USER_PASSWORD, "wrong-password")
        page().postMessage("refreshToken")
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component!!.className)
        assertFalse(SPStaticUtils.getBoolean(CommonVar.IS_LOGIN, false))
    }

    @Test
    fun redTokenIsFetchedForTheUser() {
        storeLocalSession("13800000001", "abc123456")
        val userId = SPStaticUtils.getString(CommonVar.USER_ID)
        val old = token()
        // The page passes the current token and the user id. A new token is expected to be stored
        // and returned in the reply.
        val reply = page().reply("getRedToken", "{\"token\":\"$old\",\"userId\":\"$userId\"}")
        assertNotEquals(old, token())
        assertEquals("cb(\"${token()}\")", reply)
    }

    @Test
    fun pageLoginLogsInThroughTheLoginScreen() {
        SPStaticUtils.put(CommonVar.WEB_URL, server.url() + "/h5/firstLogin.html")
        // HttpsManager.loginmodel is static state shared across tests, so it is set before the
        // page posts webLogin.
        HttpsManager.loginmodel = "home"
        page().postMessage("webLogin", "{\"username\":\"13800000001\",\"password\":\"abc123456\"}")
        // The intent started by the page is launched by hand, because Robolectric only records it.
        val login = Robolectric.buildActivity(LoginActivity::class.java, nextStarted(activity)).setup().get()
        assertEquals(SelectOrganizationActivity::class.java.name, nextStarted(login).component!!.className)
        assertTrue(SPStaticUtils.getBoolean(CommonVar.IS_LOGIN, false))
        assertEquals("", SPStaticUtils.getString("passw"))
    }

    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        storeLocalSession("13800000001", "abc123456")
        page().postMessage("logout")
        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals("", token())
        assertEquals("home", HttpsManager.loginmodel)
    }

    @Test
    fun homePageChosenOnAPageIsStoredForTheTabs() {
        storeLocalSession("13800000001", "abc123456")
        val params = "{\"homeName\":\"首页\",\"messageName\":\"消息\",\"myName\":\"我的\",\"homeURL\":\"${server.url()}/h5/home.html?orgId=9\"," +
                "\"messageURL\":\"${server.url()}/h5/message.html\",\"myURL\":\"${server.url()}/h5/org.html\",\"lang\":\"en\"}"
        // homeURL carries orgId=9, which is expected to be stored as ORG_ID. The call also sets
        // the static SELECT_ORGANIZATION_STATE to 1 and lang to "en".
        page().postMessage("openHomePage", params)
        waitUntil { activity.isFinishing }
        assertEquals("首页", SPStaticUtils.getString(CommonVar.Title_HOME))
        assertEquals("9", SPStaticUtils.getString(CommonVar.ORG_ID))
        assertEquals(1, HttpsManager.SELECT_ORGANIZATION_STATE)
        assertEquals("en", HttpsManager.lang)
        // The static state is put back to 0 so that the picker run below, and later tests, start
        // clean.
        HttpsManager.SELECT_ORGANIZATION_STATE = 0

        val picker = Robolectric.buildActivity(SelectOrganizationActivity::class.java,
                Intent(appContext(), SelectOrganizationActivity::class.java).putExtra("webUrl", SPStaticUtils.getString(CommonVar.WEB_URL))).setup().get()
        // The same function sent from SelectOrganizationActivity is expected to start HomeActivity
        // and to cache a URL under HOME_HOST_URL.
        picker.findViewById<X5WebView>(R.id.webView).postMessage("openHomePage", params)
        assertEquals(HomeActivity::class.java.name, nextStarted(picker).component!!.className)
        assertTrue(SPStaticUtils.getString(CommonVar.SAVE_URL_CACHE).startsWith(HttpsManager.HOME_HOST_URL))
    }
}
