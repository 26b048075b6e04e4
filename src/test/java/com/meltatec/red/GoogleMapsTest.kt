/*
 * Starts the Google map screens directly by their intents on a host without Google Play services.
 * AnsweringGeocoder replaces Geocoder.getFromLocation with a static answer that each test sets,
 * and a null answer acts as a device with no geocoding service. The picker test adds
 * GoogleMapSearchFragment to the picker by hand and types into its search field. texts() flattens
 * a view tree into its TextView strings so rows can be compared as lists.
 */
package com.meltatec.red

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.meltatec.red.activity.GoogleMapActivity
import com.meltatec.red.activity.MapGoogleActivity
import com.meltatec.red.fragment.GoogleMapSearchFragment
import com.meltatec.red.model.GoogleSearchModel
import com.meltatec.red.utlis.GoogleLocationUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

import java.util.Locale

/** The platform geocoder giving the answer a test hands in; no list at all is a device without a geocoding service. */
@Implements(Geocoder::class)
class AnsweringGeocoder {
    /**
     * The coordinates and the result count are ignored; the call always returns whatever answer
     * holds.
     */
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address>? = answer

    companion object {
        /**
         * This is static, so it must be set before the activities are built, and it stays set
         * across tests until changed.
         */
        var answer: List<Address>? = null
    }
}

/** The Google map screens nothing routes to, started by their intents on a host without Google Play services. */
class GoogleMapsTest : AppTest() {

    /**
     * Walks the tree depth-first in child order. Views that are neither TextViews nor groups add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun googlePickerShowsGooglesNoticeAndSearchesNearbyPlacesOnTheServer() {
        val picker = Robolectric.buildActivity(MapGoogleActivity::class.java,
                Intent(appContext(), MapGoogleActivity::class.java).putExtra("callback", "picked")).setup().get()
        // Without Play services, the map fragment is expected to hold a single text that names
        // Google Play services.
        assertTrue(texts(picker.findViewById(R.id.fm_google_map)).single().contains("Google Play services"))

        val search = GoogleMapSearchFragment.newInstance(picker)
        picker.findViewById<View>(R.id.fl_seach).visibility = View.VISIBLE
        picker.supportFragmentManager.beginTransaction().add(R.id.fl_seach, search).commitNow()
        // With no position known, a search is expected to show the search_init toast instead of
        // querying.
        GoogleMapSearchFragment.latLng = null
        search.requireView().findViewById<EditText>(R.id.et_seach_fragment).setText("咖啡")
        assertEquals(picker.getString(R.string.search_init), ShadowToast.getTextOfLatestToast())

        GoogleMapSearchFragment.latLng = LatLng(22.5431, 114.0579)
        search.requireView().findViewById<EditText>(R.id.et_seach_fragment).setText("咖啡")
        // The first query is expected to get ZERO_RESULTS from the server, shown as a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "ZERO_RESULTS" }
        search.requireView().findViewById<EditText>(R.id.et_seach_fragment).setText("图书馆")
        val list = search.requireView().findViewById<RecyclerView>(R.id.recycleView)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf("深圳图书馆", "深圳市福田区福中一路2001号"), texts(list.findViewHolderForAdapterPosition(0)!!.itemView))

        // typed faster than the answers come: the later answer replaces the earlier one
        search.requireView().findViewById<EditText>(R.id.et_seach_fragment).setText("图书")
        search.requireView().findViewById<EditText>(R.id.et_seach_fragment).setText("图书馆")
        // Two queries are typed back to back. The test waits at least a second so both answers can
        // arrive; only one row must remain, the later answer's.
        val answers = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > answers && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, list.adapter!!.itemCount)

        // updata replaces the list directly, without a server query.
        search.updata(arrayListOf(GoogleSearchModel("深圳北站", "深圳市龙华区致远中路")))
        waitUntil { list.findViewHolderForAdapterPosition(0)?.let { texts(it.itemView) } == listOf("深圳北站", "深圳市龙华区致远中路") }
    }

    @Test
    @Config(shadows = [AnsweringGeocoder::class])
    fun geocodedPointsNameThePlaceAndNoAnswerKeepsTheLastName() {
        val place = Address(Locale.CHINA).apply { countryName = "中国"; adminArea = "广东省"; locality = "深圳市"; featureName = "深圳图书馆" }
        AnsweringGeocoder.answer = listOf(place)
        val picker = Robolectric.buildActivity(MapGoogleActivity::class.java).setup().get()
        // The picker names the point by featureName alone and also shows that name in tv_address.
        assertEquals("深圳图书馆", picker.mapmap(LatLng(22.5477, 114.0568)))
        assertEquals("深圳图书馆", picker.findViewById<TextView>(R.id.tv_address).text.toString())
        // poiName is cleared, and map(Location) is expected to fill it again from the geocoder.
        picker.poiName = ""
        picker.map(Location("gps"))
        assertEquals("深圳图书馆", picker.poiName)

        place.subLocality = "福田区"
        val screen = Robolectric.buildActivity(GoogleMapActivity::class.java).setup().get()
        // GoogleMapActivity joins country, admin area and locality, adds a space, then the
        // sub-locality and feature: "中国广东省深圳市" + " " + "福田区深圳图书馆".
        assertEquals("中国广东省深圳市 福田区深圳图书馆", screen.mapmap(LatLng(22.5477, 114.0568)))
        screen.map(Location("gps"))

        // With a null answer, each screen is expected to return the last name it produced.
        AnsweringGeocoder.answer = null
        assertEquals("深圳图书馆", picker.mapmap(LatLng(22.5477, 114.0568)))
        assertEquals("中国广东省深圳市 福田区深圳图书馆", screen.mapmap(LatLng(22.5477, 114.0568)))
        // map on a fresh GoogleLocationUtil must complete without throwing when the geocoder gives
        // no list.
        GoogleLocationUtil().map(Location("gps"))
    }
}
