/*
 * Shows a map that marks the device's location and lets the user pick a place, either by panning
 * under a centre pin or through a search panel, and returns that place to the caller. Permission
 * grants lead to initView, which builds the map once in setUpMap; the map then drives location
 * through activate, deactivate and onLocationChanged. Each finished camera move calls getAddress,
 * and onRegeocodeSearched stores the name and coordinates that tv_submit sends back as a callback
 * script. The MapView must receive every lifecycle call this activity gets, so each override
 * forwards to it.
 */
package com.meltatec.red.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.AMapOptions
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.MapsInitializer
import com.amap.api.maps2d.UiSettings
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.meltatec.red.R
import com.meltatec.red.fragment.MapSearchFragment
import com.meltatec.red.utlis.InitData
import com.meltatec.red.utlis.KeyboardUtils
import com.meltatec.red.utlis.NoticePermissionUtils
import com.meltatec.red.utlis.ToastUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_map_view.*

class MapViewActivity : AppCompatActivity(), LocationSource, AMapLocationListener,
    View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    // Stays null until the first granted permission; setUpMap runs only on that first fill, and
    // every later method dereferences it with !!.
    var aMap: AMap? = null
    // Set by the map in activate and cleared in deactivate; onLocationChanged ignores fixes while
    // it is null.
    var mListener: LocationSource.OnLocationChangedListener? = null
    var mlocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    // Acts as the "marker already exists" flag for addMarkersToMap; marker is only assigned
    // alongside it.
    var markerOption: MarkerOptions? = null
    var marker: Marker? = null
    // Last my-location position reported by the map; fl_location jumps here instead of requesting
    // a new fix when it is set.
    var latLng: LatLng? = null
    // Starting point passed in by the caller; showCustomCenter stays true until the first
    // successful fix has used it once.
    var customLatLng: LatLng? = null
    var showCustomCenter = false

    //记录地图当前城市编码
    var cityCode = ""

    //记录当前选中地点名称
    var poiName = ""

    //记录当前选中纬度
    var callbacklatitude = ""

    //记录当前选中经度
    var callbacklongitude = ""

    //记录当前选中地点地址
    var callbackaddress = ""
    var mUiSettings //定义一个UiSettings对象
            : UiSettings? = null
    var geocodeSearch: GeocodeSearch? = null
    var followMove = false
    var mapSearchFragment: MapSearchFragment? = null
    var poiItem: PoiItem? = null
    lateinit var fragmentTransaction: FragmentTransaction
    var myLocationStyle: MyLocationStyle? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_view)
        // The MapView must get onCreate with the saved state before its map is read in initView,
        // or the map will not draw.
        val mapView = findViewById<View>(R.id.mapView) as MapView
        mapView.onCreate(savedInstanceState)
        getLocationData()

        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)创建地图
    }

    fun getLocationData() {
        val bundle = intent.extras
        // A missing extra reads as 0.0, so the custom centre is set only when both values are
        // above zero.
        if (bundle!!.getDouble("latitude") > 0 && bundle.getDouble("longitude") > 0) {
            customLatLng = LatLng(bundle.getDouble("latitude"), bundle.getDouble("longitude"))
            showCustomCenter = true
        }
        // requestEach emits one result per permission, so with both granted this block runs twice.
        // setUpMap and the location client are guarded by null checks, but the listeners are
        // assigned again each time.
        RxPermissions(this).requestEach(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe(Consumer<Permission> { permission ->
                if (permission.granted) {
                    //同意申请权限，执行后续业务
                    initView()
                    MapsInitializer.loadWorldGridMap(true)
                } else if (permission.shouldShowRequestPermissionRationale) {
                    //拒绝申请权限，但是可再次申请
                    ToastUtils.showShort("您拒绝定位权限申请")
                } else {
                    //权限申请时勾选了不再提示
                    //跳转权限设置页面
                    NoticePermissionUtils.skipPermissionSetting(this@MapViewActivity)
                }
            })
    }

    fun initView() {
        InitData().configGaode(this)
        //初始化地图控制器对象
        if (aMap == null) {
            // Reached only on the first grant, so the camera, UI settings and geocoder are set up
            // once per activity.
            aMap = mapView.map
            setUpMap()
        }
        // Every my-location update refreshes latLng and moves or creates the centre pin there.
        aMap!!.setOnMyLocationChangeListener(AMap.OnMyLocationChangeListener { location ->
            val lat = location.latitude
            val lng = location.longitude
            latLng = LatLng(lat, lng)
            addMarkersToMap(latLng!!)
        })
        aMap!!.setOnMapLoadedListener(AMap.OnMapLoadedListener { })
        //设置可视范围变化时的回调的接口方法
        aMap!!.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition) {
                // This keeps the marker pinned to the screen centre while the map moves, once a
                // fix or a picked place has made it.
                moveMarkerToScreenCenter()
            }

            // Runs once per finished pan or zoom, so each stop sends one reverse-geocode request
            // for the new centre.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                //根据地图的中点获取其经纬度，以及城市编码
                val center = aMap!!.cameraPosition.target
                getAddress(center)
            }
        })
        // activate() already built and started the client when the map enabled my-location.
        if (mlocationClient == null) mlocationClient = AMapLocationClient(this)
        // All these views route to onClick, which tells them apart by id.
        findViewById<View>(R.id.fl_location).setOnClickListener(this)
        findViewById<View>(R.id.iv_zoom_in).setOnClickListener(this)
        findViewById<View>(R.id.iv_zoom_out).setOnClickListener(this)
        findViewById<View>(R.id.tv_submit).setOnClickListener(this)
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<View>(R.id.tv_search).setOnClickListener(this)
        findViewById<View>(R.id.view4).setOnClickListener(this)
    }


    /**
     * 设置一些amap的属性
     */
    private fun setUpMap() {
        // Zoom 11 shows the caller's area before any fix; onLocationChanged later zooms in to 18.
        if (customLatLng != null && customLatLng!!.latitude > 0 && customLatLng!!.longitude > 0) aMap!!.moveCamera(
            CameraUpdateFactory.newLatLngZoom(customLatLng, 11f)
        )
        mUiSettings = aMap!!.uiSettings //实例化UiSettings类对象
        mUiSettings!!.isZoomControlsEnabled = false //是否显示缩放按钮
        mUiSettings!!.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_BUTTOM) //缩放按钮显示位置
        mUiSettings!!.isCompassEnabled = true //显示指南针
        mUiSettings!!.isMyLocationButtonEnabled = false //是否显示默认的定位按钮
        mUiSettings!!.isScaleControlsEnabled = true //显示比例尺
        aMap!!.isMyLocationEnabled = true // 可触发定位并显示当前位置
        // Registering this as the location source makes the map call activate when my-location is
        // on and deactivate when it is turned off.
        aMap!!.setLocationSource(this) //设置定位监听事件
        aMap!!.isMyLocationEnabled = true
        //逆地理编码
        geocodeSearch = GeocodeSearch(this)
        // Results of every getAddress call come back to onRegeocodeSearched on this activity.
        geocodeSearch!!.setOnGeocodeSearchListener(this)
        setupLocationStyle()
    }

    /**
     * 自定义定位显示样式
     */
    private fun setupLocationStyle() {
        myLocationStyle = MyLocationStyle()
        myLocationStyle!!.showMyLocation(true) //是否显示定位小蓝点，如果为false表示自己管理小蓝点，
        // The blue dot follows the fix without recentring the camera, leaving camera moves to
        // onLocationChanged and the buttons.
        myLocationStyle!!.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER) //定位蓝点展现模式
        myLocationStyle!!.strokeColor(resources.getColor(R.color.zfad35c)) //设置精度圈边框颜色
        myLocationStyle!!.radiusFillColor(resources.getColor(R.color.z33ffc617)) //设置精度圈填充颜色
        myLocationStyle!!.strokeWidth(2f) //设置精度圈边框宽度
        myLocationStyle!!.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location)) //自定义图标
        aMap!!.setMyLocationStyle(myLocationStyle)
    }

    /**
     * 在地图上添加marker
     */
    fun addMarkersToMap(latLng: LatLng) {
        // First call builds the marker; later calls only move it, so there is never more than one
        // pin.
        if (markerOption == null) {
            markerOption = MarkerOptions() //创建一个图标
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_positioning)) //设置屏幕中心点的位置
                .position(latLng)
            marker = aMap!!.addMarker(markerOption)
        } else {
            marker!!.position = latLng
        }
    }

    /**
     * 屏幕中心marker跳动
     */
    fun moveMarkerToScreenCenter() {
        //地图的中心点
        val center = aMap!!.cameraPosition.target
        //将地图上点的座标转换为屏幕上点的座标
        val screenCenter = aMap!!.projection.toScreenLocation(center)
        // Before the first fix or picked place there is no marker yet, and the call does nothing.
        marker?.setPositionByPixels(screenCenter.x, screenCenter.y)
    }

    /**
     * 逆地理编码获取地址
     */
    fun getAddress(latLonPoint: LatLng) {
        // The 500 means the search looks for results within 500 metres of the point;
        // GeocodeSearch.AMAP declares the point to be in AMap's coordinate system.
        val query = RegeocodeQuery(LatLonPoint(latLonPoint.latitude, latLonPoint.longitude), 500f, GeocodeSearch.AMAP)
        geocodeSearch!!.getFromLocationAsyn(query)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // With a known fix the map just flies there at zoom 18; otherwise a fresh one-shot
            // high-accuracy client is started whose result arrives in onLocationChanged.
            R.id.fl_location -> RxPermissions(this).requestEach(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
                .subscribe(Consumer<Permission> { permission ->
                    if (permission.granted) {
                        //同意申请权限
                        if (latLng != null) {
                            addMarkersToMap(latLng!!)
                            aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f))
                        } else {
                            InitData().configGaode(this@MapViewActivity)
                            //初始化定位
                            mlocationClient?.onDestroy()
                            // Any earlier client is destroyed first so two clients never report to
                            // this activity at once.
                            mlocationClient = AMapLocationClient(this@MapViewActivity)
                            //初始化定位参数
                            mLocationOption = AMapLocationClientOption()
                            //设置是否只定位一次,默认为false
                            mLocationOption!!.isOnceLocation = true
                            //获取最近3s内精度最高的一次定位结果：
                            //设置setOnceLocationLatest(boolean b)接口为true，启动定位时SDK会返回最近3s内精度最高的一次定位结果。如果设置其为true，setOnceLocation(boolean b)接口也会被设置为true，反之不会，默认为false。
                            mLocationOption!!.isOnceLocationLatest = true
                            //设置定位监听
                            mlocationClient!!.setLocationListener(this@MapViewActivity)
                            //设置高精度定位模式
                            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                            //设置定位参数
                            mlocationClient!!.setLocationOption(mLocationOption)
                            //启动定位
                            mlocationClient!!.startLocation()
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        //拒绝申请权限，但是可再次申请
                        ToastUtils.showShort("拒绝权限申请")
                    } else {
                        //权限申请时勾选了不再提示
                        //跳转权限设置页面
                        NoticePermissionUtils.skipPermissionSetting(this@MapViewActivity)
                    }
                })
            // A new transaction is needed on each click because a committed transaction cannot be
            // reused; the fragment is added once and afterwards only shown.
            R.id.tv_search, R.id.view4 -> {
                fl_seach.visibility = View.VISIBLE
                fragmentTransaction = supportFragmentManager.beginTransaction()
                if (mapSearchFragment == null) {
                    mapSearchFragment = MapSearchFragment.newInstance(this)
                    fragmentTransaction.add(R.id.fl_seach, mapSearchFragment!!).commit()
                } else {
                    fragmentTransaction.show(mapSearchFragment!!)
                    fragmentTransaction.commit()
                }
            }
            // Keeps the current centre and adds one zoom level, for example 15 to 16; zoom out
            // below subtracts one the same way.
            R.id.iv_zoom_in -> {
                //放大
                val cameraPosition = aMap!!.cameraPosition
                val zoom = cameraPosition.zoom
                //获取可视区域的中心点经纬度
                val target = cameraPosition.target
                aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom + 1))
            }
            R.id.iv_zoom_out -> {
                //缩小
                val cameraPosition = aMap!!.cameraPosition
                val zoom = cameraPosition.zoom
                //获取可视区域的中心点经纬度
                val target = cameraPosition.target
                aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom - 1))
            }
            R.id.iv_back -> back()
            // poiName is filled only by a successful reverse geocode, so submitting before any
            // address has loaded shows a toast and stays open.
            R.id.tv_submit -> {
                if (TextUtils.isEmpty(poiName)) {
                    ToastUtils.showShort(R.string.address_is_empty)
                    return
                }
                val callback = intent.getStringExtra("callback")
                // Without a callback extra the activity still finishes but sets no result, so the
                // caller gets the default cancelled code.
                if (callback != null) {
                    //转义地点名称，避免破坏回调脚本的字符串
                    val safePoiName = poiName.replace("\\", "\\\\").replace("'", "\\'")
                    // With callback cb, name A and coordinates 31.2 and 121.5 this yields
                    // cb({'locationName':'A','latitude':'31.2','longitude':'121.5'}).
                    val script = callback + "({'locationName':'" + safePoiName + "','latitude':'" + callbacklatitude + "','longitude':'" + callbacklongitude + "'})"
                    val intent = Intent()
                    intent.putExtra("callback", script)
                    setResult(RESULT_OK, intent)
                }
                finish()
            }
        }
    }

    // Back first closes an open search panel, hiding the keyboard and the fragment, and closes the
    // activity only when no panel is showing.
    private fun back() {
        //判断地图搜索的fragment是否显示
        if (fl_seach.isShown) {
            KeyboardUtils.hideSoftInput(this@MapViewActivity)
            if (mapSearchFragment != null) {
                fl_seach.visibility = View.GONE
                supportFragmentManager.beginTransaction().hide(mapSearchFragment!!).commit()
            }
        } else {
            finish()
        }
    }

    // Nulling the client lets the next activate build and start a fresh one.
    override fun deactivate() {
        mListener = null
        mlocationClient!!.stopLocation()
        mlocationClient!!.onDestroy()
        mlocationClient = null
    }

    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        //定位成功后的回调函数
        mListener = listener
        // An existing client is left as it is, so only the first activate after creation or
        // deactivate starts a request.
        if (mlocationClient == null) {
            InitData().configGaode(this)
            //初始化定位
            mlocationClient = AMapLocationClient(this)
            //初始化定位参数
            mLocationOption = AMapLocationClientOption()
            //设置是否只定位一次,默认为false
            mLocationOption!!.isOnceLocation = true
            //获取最近3s内精度最高的一次定位结果：
            //设置setOnceLocationLatest(boolean b)接口为true，启动定位时SDK会返回最近3s内精度最高的一次定位结果。如果设置其为true，setOnceLocation(boolean b)接口也会被设置为true，反之不会，默认为false。
            mLocationOption!!.isOnceLocationLatest = true
            //设置定位监听
            mlocationClient!!.setLocationListener(this)
            //设置高精度定位模式
            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            //设置定位参数
            mlocationClient!!.setLocationOption(mLocationOption)
            //启动定位
            mlocationClient!!.startLocation()
        }
    }

    // Fixes are handled only while the map has activated this source; the first success after a
    // custom start point flies there, later ones fly to the fix itself.
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) { //定位成功回调信息，设置相关消息
//显示系统小蓝点
                mListener!!.onLocationChanged(amapLocation)
                if (showCustomCenter) {
                    aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(customLatLng!!.latitude, customLatLng!!.longitude), 18f))
                    showCustomCenter = false
                } else {
                    aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(amapLocation.latitude, amapLocation.longitude), 18f))
                }
                // Records the city of the latest successful fix; failed fixes only log their code
                // and message and change nothing.
                cityCode = amapLocation.cityCode
            } else {
                val errText = "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                Log.e("AmapErr", errText)
            }
        }
    }

    //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map's own state is saved into the same bundle that onCreate later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()

        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy()
        // The location client is released with the activity, since it may still be running after
        // the map is destroyed.
        if (null != mlocationClient) {
            mlocationClient!!.onDestroy()
        }
    }

    //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    // Routes the system back key through back so an open search panel closes first.
    override fun onBackPressed() {
        back()
    }

    //移除Fragment
    fun removeFragment() {
        // poiItem must be set before this runs; the map then flies to it at zoom 18 with no tilt
        // or rotation, and the finished move reverse-geocodes it like any pan.
        fl_seach.visibility = View.GONE
        val position = LatLng(poiItem!!.latLonPoint.latitude, poiItem!!.latLonPoint.longitude)
        val update = CameraUpdateFactory.newCameraPosition(CameraPosition(position, 18f, 0f, 0f))
        addMarkersToMap(position)
        aMap!!.animateCamera(update)
    }

    /**
     * 响应逆地理编码
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // Any other result code leaves the previous name and coordinates in place, so submit sends
        // the last good address.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.regeocodeAddress != null && result.regeocodeAddress.formatAddress != null) {
                // The title uses the first nearby POI's text when there is one, otherwise
                // province, city and district joined with no separator.
                if (result.regeocodeAddress.pois.size > 0) {
                    tv_adname.text = result.regeocodeAddress.pois.first().toString()
                } else {
                    tv_adname.text = result.regeocodeAddress.province + result.regeocodeAddress.city + result.regeocodeAddress.district
                }
                tv_address.text = result.regeocodeAddress.formatAddress
                poiName = result.regeocodeAddress.formatAddress
                // Coordinates come from the query point, which is the camera centre that was
                // searched, not from the first POI.
                callbacklatitude = result.regeocodeQuery.point.latitude.toString()
                callbacklongitude = result.regeocodeQuery.point.longitude.toString()
                callbackaddress = result.regeocodeAddress.formatAddress
            }
        }
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
    }
}
