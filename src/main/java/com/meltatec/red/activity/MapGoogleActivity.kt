/*
 * Lets the user pick a location on a Google map and hands it back to the calling activity as a
 * script call string. onCreate wires the buttons and requests the map, and onMapReady then
 * installs the location, tap and camera-idle listeners. The first location fix places the marker
 * and re-centres the camera. Taps, camera stops and picked search results move the single marker
 * and reverse-geocode a display name into poiName. Submit wraps poiName and the last marker
 * coordinates in the callback script.
 */
package com.meltatec.red.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.meltatec.red.R
import com.meltatec.red.fragment.GoogleMapSearchFragment
import com.meltatec.red.model.GoogleSearchModel
import com.meltatec.red.utlis.KeyboardUtils
import kotlinx.android.synthetic.main.activity_zgx_google_map.*

import java.io.IOException
import java.util.ArrayList
import java.util.Locale

class MapGoogleActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMyLocationButtonClickListener {


    /**
     * Latest my-location fix. The location button and the delayed re-centre both read it, and it
     * is null until the first fix.
     */
    var latLng: LatLng? = null
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mMap: GoogleMap? = null
    private var mUiSettings: UiSettings? = null

    private var marker: Marker? = null

    /**
     * Doubles as a "marker exists" flag: addMarkersToMap creates the marker only while this is
     * null, and only moves the existing marker afterwards.
     */
    private var markerOption: MarkerOptions? = null

    var mapSearchFragmentFragment: GoogleMapSearchFragment? = null
    lateinit var fragmentTransaction: FragmentTransaction

    var poiItem: GoogleSearchModel? = null

    /**
     * Default text kept until a lookup succeeds. A failed lookup leaves the previous value in
     * place, so mapmap returns the last good name.
     */
    var addressStr = "获取不到地址 \n"

    var cityCode = ""
    var poiName = ""
    var tv: TextView? = null
    var tv_address: TextView? = null

    /**
     * Decimal strings of the last marker position, written by addMarkersToMap and removeFragment
     * and sent on submit. Both are empty until one of those runs.
     */
    var callbacklatitude: String = ""
    var callbacklongitude: String = ""

    /**
     * Set when a search result is picked, so that the camera stopping on it keeps the picked name.
     */
    var keepPicked = false

    /** Runs the re-centring after the first fix; cleared at onDestroy. */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zgx_google_map)
        tv = findViewById<View>(R.id.tv_addressdetail) as TextView
        tv_address = findViewById<View>(R.id.tv_address) as TextView

        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.fm_google_map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
        fl_location.setOnClickListener(this)
        iv_zoom_in.setOnClickListener(this)
        iv_zoom_out.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        iv_back.setOnClickListener(this)
    }

    /**
     * 根据点坐标  获取地址
     */
     fun mapmap(latLng: LatLng): String {
        // Asks Geocoder for one result at the point. This lookup runs synchronously on the calling
        // thread, which is the main thread when the map listeners call it.
        val gc = Geocoder(this, Locale.getDefault())
        try {
            val ls = gc.getFromLocation(latLng.latitude, // 维度
                    latLng.longitude, // 经度
                    1)
            val sb = StringBuilder()
            if (ls != null && ls.size > 0) {
                val address = ls[0]
                for (i in 0 until address.maxAddressLineIndex
                ) {
                    sb.append(address.getAddressLine(i)).append(" ")
                }
                sb.append(address.countryName)
                Log.i("location", "address.getCountryName()==" + address.countryName)
                sb.append(address.adminArea)
                Log.i("location", "address.getAdminArea()==" + address.adminArea)
                sb.append(address.locality).append(" ")
                Log.i("location", "address.getLocality()==" + address.locality)
                sb.append(address.subLocality)
                Log.i("location", "address.getSubLocality()==" + address.subLocality)
                sb.append(address.featureName)
                Log.i("location", "address.getFeatureName()==" + address.featureName)
                // A missing part is left out, so a null subLocality gives just "Cafe".
                addressStr = (address.subLocality ?: "") + (address.featureName ?: "")
                // The header shows only the feature name, while the lower line shows sub-locality
                // plus feature name.
                tv!!.text = address.featureName
                tv_address!!.text = addressStr
                // For other countries the full chain is shown. The string template prints a null
                // part as "null", which replace then drops, so "France", "Paris", null, "Louvre"
                // gives "FranceParisLouvre".
                if (address.countryName != "中国") {
                    val fullAddress = "${address.countryName}${address.adminArea}${address.locality}${address.subLocality}${address.featureName}"
                    tv_address!!.text = fullAddress.replace("null", "")
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        // With an IOException or no result, addressStr is unchanged and poiName gets the earlier
        // name.
        poiName = addressStr
        return poiName
    }

    /**
     * 根据位置  获取城市编码cityCode
     */
     fun map(location: Location) {
        // Same lookup as mapmap, used for the first fix. It sets poiName and the header but not
        // tv_address, and sets cityCode only when a result comes back.
        val gc = Geocoder(this, Locale.getDefault())
        try {
            val ls = gc.getFromLocation(location.latitude, // 维度
                    location.longitude, // 经度
                    1)
            val sb = StringBuilder()
            if (ls != null && ls.size > 0) {
                val address = ls[0]
                for (i in 0 until address.maxAddressLineIndex
                ) {
                    sb.append(address.getAddressLine(i)).append(" ")
                }
                sb.append(address.countryName)
                Log.i("location", "address.getCountryName()==" + address.countryName)
                sb.append(address.adminArea)
                Log.i("location", "address.getAdminArea()==" + address.adminArea)
                sb.append(address.locality).append(" ")
                Log.i("location", "address.getLocality()==" + address.locality)
                sb.append(address.subLocality)
                Log.i("location", "address.getSubLocality()==" + address.subLocality)
                sb.append(address.featureName)
                Log.i("location", "address.getFeatureName()==" + address.featureName)
                addressStr = (address.subLocality ?: "") + (address.featureName ?: "")
                poiName = addressStr
                tv!!.text = address.featureName
                cityCode = "100210"
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // setUpMap turns on the my-location layer, which is what produces the location-change
        // callbacks below.
        setUpMap()
        // Captured by the listener, so the first-fix block runs once per onMapReady.
        var first = true
        mMap!!.setOnMyLocationChangeListener { myLocation ->
            latLng = LatLng(myLocation.latitude, myLocation.longitude)
            // Shares the fix with the search fragment through its shared latLng.
            GoogleMapSearchFragment.latLng = LatLng(myLocation.latitude, myLocation.longitude)
            if (first) {
                map(myLocation)
                val MYLOCATION = LatLng(myLocation!!.latitude, myLocation.longitude)
                addMarkersToMap(MYLOCATION)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(MYLOCATION))
                // After 2000 ms, re-places the marker at the newest fix, which may differ from the
                // first one, and zooms to level 18.
                handler.postDelayed({
                    if (latLng != null) {
                        addMarkersToMap(latLng!!)
                    }
                    mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f))
                }, 2000)
                first = false
            }

            // Turns off the my-location layer that setUpMap enabled.
            mMap!!.isMyLocationEnabled = false
        }

        mMap!!.setOnMapClickListener { latLng ->
            val latLngTemp = LatLng(latLng.latitude, latLng.longitude)
            // The tap moves the marker, which geocodes once; the camera move then ends in an idle
            // event, which geocodes the centre again.
            addMarkersToMap(latLngTemp)
            mMap!!.moveCamera(CameraUpdateFactory.newLatLng(latLngTemp))
        }


        //地图中心拖动监听
        mMap!!.setOnCameraIdleListener {
            // A set flag swallows exactly one idle event, the one that ends removeFragment's
            // animation, so the picked name survives. Later idles geocode the new centre.
            if (keepPicked) keepPicked = false else mapmap(mMap!!.cameraPosition.target)
        }

    }

    private fun setUpMap() {
        mUiSettings = mMap!!.uiSettings
        mUiSettings!!.isZoomControlsEnabled = false
        mUiSettings!!.isZoomControlsEnabled = false
        mUiSettings!!.isCompassEnabled = true
        mUiSettings!!.isMyLocationButtonEnabled = false
        mMap!!.isMyLocationEnabled = true
        mMap!!.isMyLocationEnabled = true
        mMap!!.isMyLocationEnabled = true
    }

    /**
     * 添加位置标记
     */
    fun addMarkersToMap(latLng: LatLng) {
        val inflater = LayoutInflater.from(this)
        // The marker layout is inflated and converted on every call, but the icon is only applied
        // when the marker is first created.
        val inflate = inflater.inflate(R.layout.marker, null)
        val icon = fromView(this, inflate)
        if (markerOption == null) {
            markerOption = MarkerOptions()
                    .icon(icon)
                    .title(mapmap(latLng))
                    .position(latLng)
            marker = mMap!!.addMarker(markerOption)
        } else {
            marker!!.hideInfoWindow()
            // fl_show becomes visible from the second placement onward.
            fl_show.visibility = View.VISIBLE
            if (marker!!.title != "") {
                marker!!.title = ""
            }
            marker!!.position = latLng
            // The title becomes the name geocoded at the new position, which also updates the
            // address texts.
            marker!!.title = mapmap(marker!!.position)
        }
        callbacklatitude = latLng.latitude.toString()
        callbacklongitude = latLng.longitude.toString()
    }

    /**
     * 视图转Bitmap
     */
    fun fromView(context: Context, view: View): BitmapDescriptor {
        // Gives the inflated view a parent so it can be measured and laid out before drawing.
        val flContainer = FrameLayout(context)
        flContainer.addView(view)
        flContainer.isDrawingCacheEnabled = true
        val bitmap: Bitmap? = getBitmapFromView(flContainer)
        // The map draws the icon later, so the descriptor gets its own copy of the bitmap.
        val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap?.copy(Bitmap.Config.ARGB_8888, false))
        bitmap!!.recycle()
        return bitmapDescriptor
    }

    /**
     * Returns null when the drawing cache is null or any Throwable is thrown.
     */
    fun getBitmapFromView(view: View): Bitmap? {
        var returnedBitmap: Bitmap? = null
        try {
            // Stops TextViews from scrolling sideways, so their text wraps when measured.
            banTextViewHorizontallyScrolling(view)
            // Drops any old cache so it is rebuilt at the new layout size.
            view.destroyDrawingCache()
            // An UNSPECIFIED spec on both axes lets the view take its own preferred size; layout
            // then uses exactly that size.
            view.measure(MeasureSpec.makeMeasureSpec(0 /* any */, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0 /* any */, MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val drawingCache = view.drawingCache // the bitmap of the view
            if (null != drawingCache) {
                returnedBitmap = drawingCache.copy(Bitmap.Config.ARGB_8888, false)
            }
        } catch (e: Throwable) {
            Log.d("", "getBitmapFromView: ")
        }
        return returnedBitmap
    }

    /**
     * 设置TextView不能左右滑动
     */
    private fun banTextViewHorizontallyScrolling(v: View) {
        // Walks the whole tree depth-first, so nested TextViews are reached too.
        if (v is ViewGroup) {
            val count = v.childCount
            for (i in 0 until count) {
                val child = v.getChildAt(i)
                banTextViewHorizontallyScrolling(child)
            }
        } else if (v is TextView) {
            v.setHorizontallyScrolling(false)
        }
    }


    fun moveMarkerToScreenCenter() {
        val target = mMap!!.cameraPosition.target
        mMap!!.projection.toScreenLocation(target)
        if (marker == null) {
            return
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_location ->
                if (latLng != null) {
                    addMarkersToMap(latLng!!)
                    mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f))
                }

            // 地图放大
            R.id.iv_zoom_in -> {
                val cameraPosition = mMap!!.cameraPosition
                val zoom = cameraPosition.zoom
                val target = cameraPosition.target
                // Keeps the target and adds one zoom level, for example from 15.3 to 16.3. Zoom
                // out below subtracts one the same way.
                mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom + 1f))
            }
            R.id.iv_zoom_out -> {
                val cameraPosition = mMap!!.cameraPosition
                val zoom = cameraPosition.zoom
                val target = cameraPosition.target
                mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom - 1f))
            }
            R.id.tv_submit ->{
                // Without a "callback" extra the activity finishes without setting a result.
                val callback = intent.getStringExtra("callback")
                if (callback != null) {
                    // The name goes into a single-quoted script string literal
                    val safePoiName = poiName.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r")
                    // With callback "cb", poiName "A'B", latitude "31.2" and longitude "121.5",
                    // this gives
                    // cb({'locationName':'A\'B','latitude':'31.2','longitude':'121.5'}).
                    val script = callback + "({'locationName':'" + safePoiName + "','latitude':'" + callbacklatitude + "'," +
                            "'longitude':'" + callbacklongitude + "'})"
                    // This new Intent shadows the activity's own intent and carries only the
                    // script.
                    val intent = Intent()
                    intent.putExtra("callback", script)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
            R.id.iv_back -> {
                back()
            }
        }
    }

    override fun onMyLocationButtonClick(): Boolean {
        TODO("not implemented")
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

    private fun back() {
        // While the search panel is shown, back hides the keyboard, the panel and the fragment
        // instead of leaving the activity.
        if (fl_seach.isShown) {

            KeyboardUtils.hideSoftInput(this)
            if (mapSearchFragmentFragment != null) {
                fl_seach.visibility = View.GONE
                supportFragmentManager.beginTransaction().hide(mapSearchFragmentFragment!!).commit()
            }
        }else{
            finish()
        }

    }

    /**
     * Applies a picked search result: item indexes latLnglist. The marker must already exist, so
     * addMarkersToMap has to have run first.
     */
    fun removeFragment(latLnglist: ArrayList<LatLng>, item: Int, vicinity: String, title: String) {
        fl_seach.visibility = View.GONE
        val update = CameraUpdateFactory.newCameraPosition(CameraPosition(latLnglist[item], 18f, 0f, 0f))

        // 点击item定位

        callbacklatitude = latLnglist[item].latitude.toString()
        callbacklongitude = latLnglist[item].longitude.toString()
        marker!!.position = latLnglist[item]
        if (marker!!.title != "") {
            marker!!.title = ""
        }
        marker!!.title = title
        // poiName is always vicinity followed by title. The display avoids repeating the title, so
        // vicinity "Main St Cafe" with title "Cafe" shows "Main St Cafe".
        poiName = vicinity+title
        tv_address!!.text = if(vicinity.contains(title)) vicinity else vicinity + title
        // Set before the animation starts, so the idle event that ends it sees the flag.
        keepPicked = true
        mMap!!.animateCamera(update)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending 2000 ms re-centre so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        if (mMap != null) {
            mMap = null
        }
    }
}
