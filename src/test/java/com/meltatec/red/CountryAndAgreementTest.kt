/*
 * Covers two screens reached before login. MobileNumberSelectionActivity lists country codes from
 * two parallel string lists in its intent and stores the tapped entry. ShowAgreementActivity's
 * dialog holds a clickable span that opens WebviewAgreementActivity at the server's agreement
 * page. The agreement screen is then started again with colour extras, to check how it parses RGB
 * strings.
 */
package com.meltatec.red

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.style.ClickableSpan
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.meltatec.red.activity.MobileNumberSelectionActivity
import com.meltatec.red.activity.ShowAgreementActivity
import com.meltatec.red.activity.WebviewAgreementActivity
import com.meltatec.red.networks.HttpsManager
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The country code picker, and the agreement pages the first dialog links to. */
class CountryAndAgreementTest : AppTest() {

    @Test
    fun tappedCountryIsStored() {
        // The code list and the name list pair up by index: "86" with the first name and "1" with
        // the second.
        val intent = Intent(appContext(), MobileNumberSelectionActivity::class.java)
                .putExtra("countryCodeSum", arrayListOf("86", "1"))
                .putExtra("countryNameSum", arrayListOf("中国", "美国"))
        val activity = Robolectric.buildActivity(MobileNumberSelectionActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycleView_CountryCode)
        // The RecyclerView lays out its rows asynchronously, so the test waits for row 1 to exist
        // before clicking it.
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertEquals(1, SPStaticUtils.getInt(CommonVar.MOBILE_CODE_COUNTRY))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun agreementLinkOpensTheServersAgreementPage() {
        val gate = Robolectric.buildActivity(ShowAgreementActivity::class.java).setup().get()
        // The span's onClick is called directly on the dialog's message view, because Robolectric
        // does not route touches to spans.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        val text = message.text as android.text.Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(message)
        val intent = shadowOf(gate).nextStartedActivity
        assertEquals(WebviewAgreementActivity::class.java.name, intent.component!!.className)
        val url = intent.getStringExtra("webUrl")!!
        assertEquals(HttpsManager.WAP_URL + "/agreement.html", url)

        val page = Robolectric.buildActivity(WebviewAgreementActivity::class.java, intent).setup().get()
        assertEquals("服务协议", page.findViewById<TextView>(R.id.tv_title2).text.toString())
        // The platform WebView inside the X5 view is reached through view, so its shadow can
        // report the last loaded URL.
        assertEquals(url, shadowOf(page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView2).view as android.webkit.WebView).lastLoadedUrl)
        page.findViewById<android.view.View>(R.id.iv_back2).performClick()
        assertTrue(page.isFinishing)

        // One colour string has spaces after the commas and the other has none; both must parse,
        // giving a red title text on a blue background.
        val coloured = Robolectric.buildActivity(WebviewAgreementActivity::class.java,
                Intent(intent).putExtra("titleRGB", "255, 0, 0").putExtra("bgRGB", "0,0,255")).setup().get()
        val title = coloured.findViewById<TextView>(R.id.tv_title2)
        assertEquals(Color.RED, title.currentTextColor)
        assertEquals(Color.BLUE, (title.background as ColorDrawable).color)
    }
}
