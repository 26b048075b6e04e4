/*
 * Runs StartActivity for a user whose session is already stored, then checks which screen it opens
 * next and what it leaves in SPStaticUtils. The tests vary the stored tokens, the cached
 * organisation value, the login type and the server's token lifetimes. @After restores the
 * lifetimes so one test's change does not reach the next.
 */
package com.meltatec.red

import com.meltatec.red.activity.HomeActivity
import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.activity.SelectOrganizationActivity
import com.meltatec.red.activity.StartActivity
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The splash of a logged-in user: the token check against the server and where it leads. */
class AccountStartTest : AppTest() {

    /**
     * Runs the activity through full setup and returns the class name of the activity it starts.
     */
    private fun start(): String {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        return nextStarted(activity).component!!.className
    }

    @After
    fun normalLifetimes() {
        server.setTokenLifetimes(43200, 2592000)
    }

    @Test
    fun validLocalTokenOpensTheStoredPage() {
        storeLocalSession("13800000001", "abc123456")
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val intent = nextStarted(activity)
        assertEquals(SelectOrganizationActivity::class.java.name, intent.component!!.className)
        // The stored page reaches SelectOrganizationActivity as its webUrl extra.
        assertEquals(SPStaticUtils.getString(CommonVar.WEB_URL), intent.getStringExtra("webUrl"))
    }

    @Test
    fun cachedHomeAndEnterpriseLoginsGoToTheirScreens() {
        storeLocalSession("13800000001", "abc123456")
        // A cached value that carries an orgId sends the start to HomeActivity instead.
        SPStaticUtils.put(CommonVar.SAVE_URL_CACHE_VALUE, "{\"orgId\":\"1\"}")
        assertEquals(HomeActivity::class.java.name, start())

        // The cached organisation value is still set here, so the stored login type alone turns
        // the start to MainActivity.
        val model = passwordGrant("enterprise:MT001:zhangwei", "abc123456")
        SPStaticUtils.put(CommonVar.LOGIN_TYPE, model.login_type)
        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, model.access_token)
        assertEquals(MainActivity::class.java.name, start())
    }

    @Test
    fun tokenNearExpiryIsRefreshed() {
        // A first lifetime of 3600 instead of the normal 43200 leaves the newly stored token near
        // expiry, so the start must replace it.
        server.setTokenLifetimes(3600, 2592000)
        storeLocalSession("13800000001", "abc123456")
        val old = SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
        assertEquals(SelectOrganizationActivity::class.java.name, start())
        assertNotEquals(old, SPStaticUtils.getString(CommonVar.ACCESS_TOKEN))
        // After the refresh, WEB_URL is stored under ORG_HOST_URL. With the cached organisation
        // set below, SAVE_URL_CACHE lands under HOME_HOST_URL.
        assertTrue(SPStaticUtils.getString(CommonVar.WEB_URL).startsWith(HttpsManager.ORG_HOST_URL))

        SPStaticUtils.put(CommonVar.SAVE_URL_CACHE_VALUE, "{\"orgId\":\"1\"}")
        assertEquals(HomeActivity::class.java.name, start())
        assertTrue(SPStaticUtils.getString(CommonVar.SAVE_URL_CACHE).startsWith(HttpsManager.HOME_HOST_URL))
    }

    @Test
    fun refusedRefreshFallsBackToThePasswordAndARefusedPasswordToLogin() {
        storeLocalSession("13800000001", "abc123456")
        // The server knows neither token, so the refresh fails. The stored password still signs
        // in, and the start goes on as normal.
        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, "unknown")
        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, "unknown")
        assertEquals(SelectOrganizationActivity::class.java.name, start())

        // The first start stored working tokens, so both are made unknown again before the wrong
        // password is tried.
        SPStaticUtils.put(CommonVar.ACCESS_TOKEN, "unknown")
        SPStaticUtils.put(CommonVar.REFRESH_TOKEN, "unknown")
        SPStaticUtils.put(CommonVar.USER_PASSWORD, "wrong-password")
        assertEquals(LoginActivity::class.java.name, start())
    }
}
