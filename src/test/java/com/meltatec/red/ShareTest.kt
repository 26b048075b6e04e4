/*
 * Opens WebViewActivity on a home page from the test server and sends share requests through
 * postMessage on the NativeApis bridge, as the page would. The app answers with a dialog holding a
 * GridView of targets. The tests read the targets' titles, click one, and check both the toast and
 * the callback the app runs back in the page. Each click ends in a not-installed toast, and the
 * callback still receives "true".
 */
package com.meltatec.red

import android.content.Intent
import android.widget.GridView
import android.widget.TextView

import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.view.X5WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The share sheets a page opens; this phone has neither WeChat nor QQ. */
class ShareTest : AppTest() {

    /**
     * Returns only the X5WebView from the activity's layout; the activity itself is not kept.
     */
    private fun page(): X5WebView = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", server.url() + "/h5/home.html")).setup().get()
            .findViewById(R.id.webView)

    /**
     * The dialog appears only after the bridge call is handled on the main looper, so the test
     * polls until a dialog with the grid exists.
     */
    private fun sheet(): GridView {
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<GridView>(R.id.share_gride) != null }
        return ShadowDialog.getLatestDialog().findViewById(R.id.share_gride)
    }

    /**
     * Builds each cell's view from the adapter and reads its text, giving the targets in grid
     * order.
     */
    private fun titles(grid: GridView) = (0 until grid.adapter.count).map { (grid.adapter.getView(it, null, grid) as TextView).text.toString() }

    @Test
    fun pageIsSharedThroughTheSheet() {
        val web = page()
        web.postMessage("systemShare", "{\"title\":\"通知\",\"desc\":\"周会\",\"icon\":\"\",\"url\":\"${server.url()}/h5/message.html\"}", "shared")
        val grid = sheet()
        assertEquals(listOf("QQ好友", "QQ空间", "微信好友", "微信朋友圈"), titles(grid))
        // Clicks the third cell of the four above.
        grid.performItemClick(null, 2, 2)
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertEquals("shared(\"true\")", web.lastScript())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Sets a fresh last script, so the next callback can only come from the second share.
        web.inner().evaluateJavascript("mark", null)
        web.postMessage("systemShare", "{\"title\":\"通知\",\"desc\":\"周会\",\"icon\":\"\",\"url\":\"${server.url()}/h5/message.html\"}", "qq")
        waitUntil { ShadowDialog.getLatestDialog().isShowing }
        // Clicks the first cell.
        sheet().performItemClick(null, 0, 0)
        assertEquals("qq(\"true\")", web.lastScript())
        assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sheetWithoutAnAddressOffersTwoItemsAndCancelTellsThePage() {
        val web = page()
        // Without a url, the sheet offers only two targets.
        web.postMessage("systemShare", "{\"title\":\"通知\",\"desc\":\"周会\",\"icon\":\"\"}", "shared")
        assertEquals(listOf("QQ好友", "微信好友"), titles(sheet()))
        // Cancel also answers the page with "true".
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.share_cancel).performClick()
        assertEquals("shared(\"true\")", web.lastScript())
    }

    @Test
    fun miniProgramGoesToAWeChatFriend() {
        val web = page()
        // A mini program share offers a single target.
        web.postMessage("shareMiniProgram", "{\"title\":\"打卡\",\"desc\":\"\",\"icon\":\"\",\"url\":\"${server.url()}\",\"userName\":\"gh_1\",\"path\":\"/pages/a\"}", "mini")
        val grid = sheet()
        assertEquals(listOf("微信好友"), titles(grid))
        grid.performItemClick(null, 0, 0)
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertEquals("mini(\"true\")", web.lastScript())
    }
}
