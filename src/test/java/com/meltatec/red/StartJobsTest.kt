/*
 * Follows the first screens: ShowAgreementActivity's dialogs, then StartActivity's choice between
 * the guide and login. The current dialog is always ShadowDialog's latest, and clicks post their
 * work to the main looper. Each click is therefore followed by idle() before the next dialog or
 * started activity is read. Preference flags are read with a default of true, so false shows that
 * the app wrote them.
 */
package com.meltatec.red

import android.content.DialogInterface
import android.os.Looper

import androidx.appcompat.app.AlertDialog

import com.meltatec.red.activity.GuideActivity
import com.meltatec.red.activity.LoginActivity
import com.meltatec.red.activity.ShowAgreementActivity
import com.meltatec.red.activity.StartActivity
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The program's start: the agreement gate, then the splash's routing. */
class StartJobsTest : AppTest() {

    /**
     * Each step shows a new dialog, so the latest one is the current one.
     */
    private fun agreementDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun acceptingTheAgreementStartsTheApp() {
        val activity = Robolectric.buildActivity(ShowAgreementActivity::class.java).setup().get()
        val dialog = agreementDialog()
        // On this dialog the negative button, with the dialog_nobutton text, is the one that goes
        // on to StartActivity.
        assertEquals(activity.getString(R.string.dialog_nobutton), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(StartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(SPStaticUtils.getBoolean(CommonVar.IS_AGREE_AGREEMENT, true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusingShowsTheSecondDialogWhoseBackShowsTheFirstAgain() {
        val activity = Robolectric.buildActivity(ShowAgreementActivity::class.java).setup().get()
        val first = agreementDialog()
        // The first dialog's positive button opens a second, different dialog.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val second = agreementDialog()
        assertNotSame(first, second)
        assertEquals(activity.getString(R.string.dialog_notAgreenobutton), second.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // The second dialog's negative button brings back a new instance of the first dialog,
        // whose positive button has the dialog_yesbutton text.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val again = agreementDialog()
        assertNotSame(second, again)
        assertEquals(activity.getString(R.string.dialog_yesbutton), again.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertTrue(again.isShowing)
    }

    @Test
    fun firstRunOpensTheGuideWhoseButtonEndsItAtLogin() {
        // This test has written no START_ISFIRST, so StartActivity treats it as a first run and
        // opens GuideActivity.
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, intent.component!!.className)
        val guide = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()
        guide.findViewById<android.view.View>(R.id.btn_guide_start).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        // Besides opening login, the guide button writes the first-run flag as false.
        assertFalse(SPStaticUtils.getBoolean(CommonVar.START_ISFIRST, true))
    }

    @Test
    fun notLoggedInOpensLogin() {
        // Not a first run and no login stored, so the splash goes straight to login.
        SPStaticUtils.put(CommonVar.START_ISFIRST, false)
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
