/*
 * Exposes location and Wi-Fi state to a web page through a JavaScript bridge. myLocation asks for
 * location permissions on the main thread and blocks the calling bridge thread until the answer
 * arrives. It then reads the last known location from the host activity's client and returns it as
 * a JSON string. The Wi-Fi methods share one WifiManager, created lazily by initWifi, so each of
 * them calls initWifi before using it. The context must be a FragmentActivity, and on the granted
 * path also a MainActivity.
 */
package com.meltatec.red.jswebview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.text.TextUtils
import android.webkit.JavascriptInterface

import androidx.fragment.app.FragmentActivity

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.meltatec.red.MainActivity
import com.meltatec.red.utlis.NoticePermissionUtils
import com.meltatec.red.utlis.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import org.json.JSONObject

import java.util.concurrent.CountDownLatch

class AttendanceJs(var context: Context) {


    /**
     * Taken from the host activity on each granted request and null until then.
     */
    var mLocationClient: AMapLocationClient? = null

    /**
     * Kept across calls, so a denied request still reports the location read by an earlier call.
     */
    private var bdLocation: AMapLocation? = null

    private val SSID = "SSID"

    private val BSSID = "BSSID"

    /**
     * initWifi fills this once; androidGetConnectedWifi refreshes it on every call.
     */
    private var mWifiInfo: WifiInfo? = null

    private var mWifiManager: WifiManager? = null

    fun getBdLocation(): AMapLocation? {
        return bdLocation
    }

    fun setBdLocation(bdLocation: AMapLocation?) {
        this.bdLocation = bdLocation
    }

    /**
     * Lets the page detect the bridge and always returns the string "true".
     */
    @JavascriptInterface
    fun myAndroid(): String {
        return true.toString()
    }

    @JavascriptInterface
    fun myLocation(): String {
        // The page calls in on the bridge's own thread: the permissions are asked on the main
        // thread, and the answer is waited for before the location is read.
        val answered = CountDownLatch(1)
        (context as FragmentActivity).runOnUiThread {
            RxPermissions(context as FragmentActivity)
                .requestEachCombined(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .subscribe { permission ->
                    if (permission.granted) {
                        mLocationClient = (context as MainActivity).mAmapLocationClient
                        // The location read next is whatever the client last cached, not the
                        // result of this start.
                        mLocationClient!!.startLocation()
                        bdLocation = mLocationClient!!.getLastKnownLocation()
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        ToastUtils.showShort("您拒绝了权限申请")
                    } else {
                        // 拒绝了权限并且勾选了"不再提醒"
                        // 需要自己提示用户让其去设置开启
                        NoticePermissionUtils.skipPermissionSetting(context)
                    }
                    // Every branch counts down, so the waiting bridge thread resumes whatever the
                    // answer was.
                    answered.countDown()
                }
        }
        answered.await()


        if (bdLocation != null) {
            val buffer = StringBuffer()
            buffer.append("{")
            // Code 0 is the library's success code; for other codes success is false but the
            // coordinates are still written.
            if (bdLocation!!.errorCode == 0) {
                buffer.append("\"success\":true")
            } else {
                buffer.append("\"success\":false")
            }
            buffer.append(",\"longitude\":" + bdLocation!!.longitude)
            buffer.append(",\"latitude\":" + bdLocation!!.latitude)
            // If either country or address is set, both are written, quoted, and the object is
            // closed right away.
            if (!TextUtils.isEmpty(bdLocation!!.country)
                || !TextUtils.isEmpty(bdLocation!!.address)
            ) {
                buffer.append(",\"country\":" + JSONObject.quote(bdLocation!!.country))
                buffer.append(",\"address\":" + JSONObject.quote(bdLocation!!.address))
                buffer.append("}")
                return buffer.toString()
            }
            // Reached only when country and address are both empty; the message joins error code,
            // error info and detail with commas.
            if (TextUtils.isEmpty(bdLocation!!.address)) {
                buffer.append(
                    ",\"message\":" + JSONObject.quote(bdLocation!!.errorCode.toString() + "," + bdLocation!!.errorInfo + "," + bdLocation!!.locationDetail)
                )
            }
            buffer.append("}")
            return buffer.toString()
        }
        // An empty string means no location has ever been read.
        return ""
    }


    @JavascriptInterface
    fun androidGotoSetting() {
        // Opens the system Wi-Fi settings so the user can connect there.
        context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Creates the manager only once, so later calls do nothing.
     */
    fun initWifi() {
        if (mWifiManager == null) {
            mWifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            mWifiInfo = mWifiManager!!.connectionInfo
        }
    }

    /**
     * 无线网络状况
     */
    @JavascriptInterface
    fun androidNetworkStatus(): Int {
        initWifi()

        // Returns the raw WifiManager state constant, such as WIFI_STATE_ENABLED, for the page to
        // interpret.
        return mWifiManager!!.wifiState
    }

    /**
     * 返回当前连接的Wi-Fi信息，如果没有连接则Null
     */
    @JavascriptInterface
    fun androidGetConnectedWifi(): String? {
        initWifi()
        // Read again because the value cached by initWifi may be out of date.
        mWifiInfo = mWifiManager!!.connectionInfo

        // A networkId of -1 means no network is connected.
        if (mWifiInfo == null || mWifiInfo!!.networkId == -1) {
            return null
        }

        // With Wi-Fi not enabled the result is also null, even if connection info exists.
        if (mWifiManager!!.wifiState != WifiManager.WIFI_STATE_ENABLED) {
            return null
        }

        try {
            val json = JSONObject()

            //去掉SSID两端的双引号
            json.put(SSID, mWifiInfo!!.ssid.replace("\"", ""))
            json.put(BSSID, mWifiInfo!!.bssid)

            return json.toString()
        } catch (e: Exception) {
            // A failure while building the JSON falls through to null, the same result as no
            // connection.
            e.printStackTrace()
        }

        return null
    }

}
