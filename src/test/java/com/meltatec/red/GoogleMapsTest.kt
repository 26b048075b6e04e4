package com.meltatec.red

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.meltatec.red.activity.MapGoogleActivity
import com.meltatec.red.fragment.GoogleMapSearchFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** The Google map screens nothing routes to, started by their intents on a host without Google Play services. */
class GoogleMapsTest : AppTest() {

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun googlePickerShowsGooglesNoticeAndSearchesNearbyPlacesOnTheServer() {
        val picker = Robolectric.buildActivity(MapGoogleActivity::class.java,
                Intent(appContext(), MapGoogleActivity::class.java).putExtra("callback", "picked")).setup().get()
        assertTrue(texts(picker.findViewById(R.id.fm_google_map)).single().contains("Google Play services"))

        val search = GoogleMapSearchFragment.newInstance(picker)
        picker.findViewById<View>(R.id.fl_seach).visibility = View.VISIBLE
        picker.supportFragmentManager.beginTransaction().add(R.id.fl_seach, search).commitNow()
        GoogleMapSearchFragment.latLng = null
        search.requireView().findViewById<EditText>(R.id.et_seach_fragment).setText("咖啡")
        assertEquals(picker.getString(R.string.search_init), ShadowToast.getTextOfLatestToast())

        GoogleMapSearchFragment.latLng = LatLng(22.5431, 114.0579)
        search.requireView().findViewById<EditText>(R.id.et_seach_fragment).setText("咖啡")
        waitUntil { ShadowToast.getTextOfLatestToast() == "ZERO_RESULTS" }
        search.requireView().findViewById<EditText>(R.id.et_seach_fragment).setText("图书馆")
        val list = search.requireView().findViewById<RecyclerView>(R.id.recycleView)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf("深圳图书馆", "深圳市福田区福中一路2001号"), texts(list.findViewHolderForAdapterPosition(0)!!.itemView))
    }
}
