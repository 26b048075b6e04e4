/*
 * Each test sets the server's version answer, opens a WebViewActivity on a stored session and
 * waits for the upgrade_now dialog, which appears only after the version call returns. The first
 * setVersion value acts as the newest version and the second as the minimum. Against the app's
 * 2.1.4, a minimum of 2.0.0 leaves a later button, while a minimum of 2.2.0 hides it.
 */
package com.meltatec.red

import android.app.Dialog
import android.content.Intent
import android.view.View

import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The upgrade prompt, from the server's version call. */
class UpgradeTest : AppTest() {

    /**
     * Puts both values back to the app's 2.1.4, so a raised version does not keep prompting in
     * tests that run later.
     */
    @After
    fun currentVersion() {
        server.setVersion("2.1.4", "2.1.4", "")
    }

    private fun openPage(): WebViewActivity {
        storeLocalSession("13800000001", "abc123456")
        return Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", server.url() + "/h5/org.html")).setup().get()
    }

    /**
     * Null unless the latest dialog holds upgrade_now and is still showing, so a dismissed prompt
     * counts as none.
     */
    private fun upgradeDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.upgrade_now) != null && it.isShowing }

    @Test
    fun newerVersionOffersAnUpgradeThatLaterHoldsForADay() {
        server.setVersion("2.2.0", "2.0.0", "")
        val page = openPage()
        waitUntil { upgradeDialog() != null }
        val dialog = upgradeDialog()!!
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.upgrade_later).visibility)
        dialog.findViewById<View>(R.id.upgrade_later).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("0", SPStaticUtils.getString(CommonVar.CHECK_IS_UPGRADE))

        val notice = Intent(CommonVar.UPGRADE_CHECK_NOTIF)
        // Hands the re-check broadcast to every receiver registered for it; after later was
        // chosen, no new prompt may follow.
        shadowOf(page.application).registeredReceivers.filter { it.intentFilter.hasAction(notice.action) }
                .forEach { it.broadcastReceiver.onReceive(page, notice) }
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun versionBelowTheMinimumForcesTheUpgradeOnEveryScreen() {
        server.setVersion("2.2.0", "2.2.0", "")
        openPage()
        waitUntil { upgradeDialog() != null }
        assertEquals(View.GONE, upgradeDialog()!!.findViewById<View>(R.id.upgrade_later).visibility)

        val first = upgradeDialog()
        // A forced prompt comes back as a new dialog on another screen.
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertNotSame(first, upgradeDialog())
        assertEquals(View.GONE, upgradeDialog()!!.findViewById<View>(R.id.upgrade_later).visibility)
    }
}
