/*
 * Exercises location for web pages and the map place picker. A page posts messages through
 * X5WebView, the app answers by evaluating script, and the tests read that answer with lastScript.
 * fixUntil feeds GPS fixes through Robolectric's shadow LocationManager and moves the main looper
 * clock between them. The picker is a MapViewActivity started for a result; its result is handed
 * back to the page's activity with receiveResult, and the page's callback script then shows what
 * was returned.
 */
package com.meltatec.red

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.meltatec.red.activity.MapViewActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.fragment.MapSearchFragment
import com.meltatec.red.jswebview.AppWebJavascript
import com.meltatec.red.view.X5WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.time.Duration

/** Location for pages and the AMap place picker; the device's fixes come from Robolectric's LocationManager. */
class MapsTest : AppTest() {

    /**
     * Rebuilt before each test, so every test starts with its own page and its own queue of
     * started intents.
     */
    private lateinit var page: WebViewActivity

    @Before
    fun openPage() {
        // Both location permissions are granted first. The fallback test takes them away again for
        // its own case.
        shadowOf(appContext() as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
        page = Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", server.url() + "/h5/home.html")).setup().get()
    }

    private fun web() = page.findViewById<X5WebView>(R.id.webView)

    /** GPS fixes in Wuhan until the condition holds; AMap takes one at most every second. */
    private fun fixUntil(condition: () -> Boolean) {
        val lm = appContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Runs up to 30 rounds. Each round moves the clock 2 s, posts one fix and then polls for
        // 300 ms, so about 60 s of simulated time passes before the method gives up with "no fix".
        for (i in 0 until 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                // Both timestamps are taken fresh in every round, so each posted fix is newer than
                // the one before.
                latitude = 30.5; longitude = 114.3; accuracy = 5f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            })
            try {
                // A timed-out wait raises AssertionError, which is caught so the next round posts
                // another fix. Only a met condition returns.
                return waitUntil(300, condition)
            } catch (e: AssertionError) {
            }
        }
        throw AssertionError("no fix")
    }

    @Test
    fun pageGetsOneFixAndTheAppObjectTheLastOne() {
        web().postMessage("getLocation", "{}", "loc")
        fixUntil { web().lastScript()?.startsWith("loc(") == true }
        // The regex expects 114.30… and 30.49…, not 30.50. The reported coordinates come out
        // slightly below the simulated 30.5 while keeping the 114.30 prefix.
        assertTrue(web().lastScript()!!.matches(Regex("loc\\(\\{\"locationName\":\".*\",\"longitude\":114\\.30\\d+,\"latitude\":30\\.49\\d+}\\)")))

        // The bridge object is fetched from the WebView's registered JavaScript interfaces so its
        // methods can be called directly.
        val app = shadowOf(web().inner()).getJavascriptInterface("app") as AppWebJavascript
        app.myLocation()
        // a callback without a result, then the fix
        app.mLocationListener.onLocationChanged(null)
        // The answer has success true once a fix with the 114.30 longitude has come through after
        // the null callback.
        fixUntil { app.myLocation().startsWith("{\"success\":true,\"longitude\":114.30") }
    }

    @Test
    fun anAMapErrorFallsBackToGoogleWhoseServicesThisHostLacks() {
        shadowOf(appContext() as android.app.Application).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
        // AmapError is static, so it is zeroed before the wait below to make sure any non-zero
        // value comes from this test.
        AppWebJavascript.AmapError = 0
        val app = shadowOf(web().inner()).getJavascriptInterface("app") as AppWebJavascript
        assertEquals("{\"success\":false}", app.myLocation())
        // Each poll moves the main looper on by a second so that queued callbacks run. The wait
        // lasts up to 20 s.
        waitUntil(20000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            AppWebJavascript.AmapError != 0
        }
        // With permissions denied and no Google services here, the answer stays unsuccessful, and
        // the stored error code is 12.
        assertEquals("{\"success\":false}", app.myLocation())
        assertEquals(12, AppWebJavascript.AmapError)
    }

    @Test
    fun pickerReturnsThePickedPlaceToThePage() {
        // The requested start point goes into the picker's intent extras, as the latitude check
        // below shows.
        web().postMessage("openSystemMap", "{\"latitude\":30.6,\"longitude\":114.2}", "picked")
        var request: Intent? = null
        // The started-for-result intent is captured as soon as it appears. The same intent is
        // later passed to receiveResult so the request code matches.
        waitUntil { shadowOf(page).nextStartedActivityForResult?.also { request = it.intent } != null }
        assertEquals(30.6, request!!.getDoubleExtra("latitude", 0.0), 0.0)
        val picker = Robolectric.buildActivity(MapViewActivity::class.java, request).setup().get()
        val map: AMap = picker.findViewById<MapView>(R.id.mapView).map

        // Moving the camera alone gives no address, so submitting now only shows address_is_empty
        // and the picker stays open.
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(30.55, 114.25)))
        picker.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals(picker.getString(R.string.address_is_empty), ShadowToast.getTextOfLatestToast())

        // Once a fix arrives, the picker centres on the requested point. The test waits until the
        // camera target is within 0.001 of 30.6.
        fixUntil { Math.abs(map.cameraPosition.target.latitude - 30.6) < 0.001 }

        val address = RegeocodeAddress()
        address.setFormatAddress("湖北省武汉市江汉区解放大道")
        address.setPois(listOf())
        // The reverse-geocode answer is delivered by hand with code 1000, AMap's success code, and
        // the empty POI list keeps the address line alone.
        picker.onRegeocodeSearched(RegeocodeResult(RegeocodeQuery(LatLonPoint(30.6, 114.2), 500f, "autonavi"), address), 1000)
        assertEquals("湖北省武汉市江汉区解放大道", picker.findViewById<TextView>(R.id.tv_address).text.toString())
        picker.findViewById<View>(R.id.tv_submit).performClick()
        assertTrue(picker.isFinishing)
        // The picker's own result code and intent are passed back to the page's activity. This
        // produces the picked callback with the values in single quotes.
        shadowOf(page).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("picked({'locationName':'湖北省武汉市江汉区解放大道','latitude':'30.6','longitude':'114.2'})", web().lastScript())
    }

    @Test
    fun searchedPlaceMovesThePinAndBackingOutLeavesThePageAlone() {
        // The empty object leaves the picker with no start point of its own.
        web().postMessage("openSystemMap", "{}", "picked")
        var request: Intent? = null
        waitUntil { shadowOf(page).nextStartedActivityForResult?.also { request = it.intent } != null }
        val controller = Robolectric.buildActivity(MapViewActivity::class.java, request).setup()
        val picker = controller.get()
        picker.findViewById<View>(R.id.tv_search).performClick()
        // Idling lets the fragment transaction that shows the search panel run before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.fl_seach).visibility)
        val search = picker.supportFragmentManager.fragments.first { it is MapSearchFragment } as MapSearchFragment
        search.requireView().findViewById<EditText>(R.id.et_seach_fragment).setText("医院")
        // AMap's search service cannot be reached: its answers are empty, and this stands in for one
        val sdkRequests = System.currentTimeMillis() + 2000
        waitUntil { System.currentTimeMillis() > sdkRequests }

        val place = PoiItem("1", LatLonPoint(30.62, 114.27), "协和医院", "解放大道1277号")
        // A result of one page holding one place, delivered with success code 1000.
        search.onPoiSearched(PoiResult.createPagedResult(PoiSearch.Query("医院", "", ""), null, listOf(), listOf(), 1, 1, arrayListOf(place)), 1000)
        val list = search.requireView().findViewById<RecyclerView>(R.id.recycleView)
        // The RecyclerView lays out its row later, so the test waits for the first row's holder
        // before clicking it.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(View.GONE, picker.findViewById<View>(R.id.fl_seach).visibility)
        // Each poll moves the clock on 200 ms so the camera can move toward 30.62.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Math.abs(picker.findViewById<MapView>(R.id.mapView).map.cameraPosition.target.latitude - 30.62) < 0.001
        }

        // turned: the screen and its search panel are made again
        val turned = controller.recreate().get()
        turned.onBackPressed()
        assertTrue(turned.isFinishing)
        // mark is evaluated first as a marker. If the cancelled result made the page call back,
        // lastScript would no longer be mark.
        web().inner().evaluateJavascript("mark", null)
        shadowOf(page).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals("mark", web().lastScript())
    }
}
