/*
 * Obtains periodic device locations through Google Play services and stores them, plus a
 * reverse-geocoded address, in the shared GoogleMapInfoLocationModel. requestLocationUpdate first
 * checks the device's location settings against a high-accuracy request, and only when they pass
 * does startLocationUpdates register mLocationCallback. Each fix writes the coordinates and
 * success flag at once, then map looks up the address on a new thread and fills country and
 * address. stopLocation unregisters the callback, and isHaveGooglePlay is a separate check that
 * can show Google's resolution dialog.
 */
package com.meltatec.red.utlis

import android.app.Activity
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.util.Log

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.meltatec.red.MyApplication
import com.meltatec.red.model.GoogleMapInfoLocationModel

import java.io.IOException
import java.util.Locale

class GoogleLocationUtil() {

    /**
     * Created on the first requestLocationUpdate and reused afterwards; while it is null,
     * stopLocation does nothing.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null


    /**
     * High accuracy with interval and fastestInterval both at 10000 ms, so fixes arrive about
     * every ten seconds and never faster; the same request drives both the settings check and the
     * updates.
     */
    private val mLocationRequest = com.google.android.gms.location.LocationRequest().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        interval = 10000
        fastestInterval = 10000
    }

    fun requestLocationUpdate(context: Context){



        // Only the first call builds the client, so later calls keep the client that the callback
        // is registered with and that stopLocation removes it from.
        if (null == mFusedLocationClient){
            if(context is Activity){
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            }else{
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            }
        }

        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(mLocationRequest)
        val locationSettingsRequest = builder.build()

        val locClient = if(context is Activity){
            LocationServices.getSettingsClient(context)
        }else{
            LocationServices.getSettingsClient(context)
        }

        // On success the updates start, and on failure the listener below tries to resolve the
        // settings; the complete listener only logs whether the check passed.
        locClient.checkLocationSettings(locationSettingsRequest)
            .addOnSuccessListener(object: OnSuccessListener<LocationSettingsResponse>{
                override fun onSuccess(response: LocationSettingsResponse?) {
                    Log.i("google地图", "可以定位-----------------------------")
                    startLocationUpdates()
                }

            })
            .addOnCompleteListener(object: OnCompleteListener<LocationSettingsResponse>{
                override fun onComplete(task: Task<LocationSettingsResponse>) {
                    Log.i("google地图", "条件检测完成-----------------------------"+task.isSuccessful)
                }

            })
            .addOnFailureListener(object: OnFailureListener{
                override fun onFailure(e: Exception) {
                    Log.i("google地图", "不可定位---------------------------- "+e.message)
                    // Only ApiException status codes are acted on; any other failure is just
                    // logged.
                    if (e is ApiException) {
                        when (e.getStatusCode()) {
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                                // Location settings are not satisfied, but this can be fixed
                                // by showing the user a dialog.
                                try {
                                    // The dialog needs an Activity, so with any other context
                                    // nothing is shown and this call never starts updates; the
                                    // user's answer returns to that Activity under request code
                                    // 789.
                                    Log.i("google地图", "不满足定位要求，请求设置")
                                    // Show the dialog by calling startResolutionForResult(),
                                    // and check the result in onActivityResult().
                                    if(context is Activity)
                                        (e as ResolvableApiException).startResolutionForResult(context, 789)
                                } catch (sendEx: Exception) {
                                    Log.i("google地图", "PendingIntent无法执行请求。")
                                }


                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                // Location settings are not satisfied. However, we have no way
                                // to fix the settings so we won't bother the user.
                                Log.i("google地图", "无法更改设置")
                            }
                        }
                    }
                }
            })
    }

    private fun startLocationUpdates() {
        // Looper.myLooper() is the looper of the thread running the success listener, which for
        // listeners added without an executor is the main thread, so fixes are delivered there;
        // nothing happens if the client was never created.
        mFusedLocationClient?.requestLocationUpdates(
            mLocationRequest,
            mLocationCallback,
            Looper.myLooper()
        )
    }

    //获取Google定位数据
    private var mLocationCallback = object: LocationCallback(){

        // Assumes a non-null result and takes lastLocation, the newest fix in the batch;
        // coordinates are stored as strings and success is raised before the address lookup
        // finishes, so readers may see fresh coordinates alongside the previous address.
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            Log.i("google地图", "定位全部结果：po = ${locationResult}")
            Log.i("google地图", "定位位置结果：p1 = ${locationResult!!.locations}")

            GoogleMapInfoLocationModel.longitude=locationResult.lastLocation.longitude.toString()
            GoogleMapInfoLocationModel.latitude=locationResult.lastLocation.latitude.toString()
            GoogleMapInfoLocationModel.success=true
            // Geocoding blocks on the network, so it runs off the looper that delivers the fixes.
            Thread { map(locationResult.lastLocation) }.start()

        }
    }

    //停止定位服务
    fun stopLocation(){
        if(this.mFusedLocationClient != null){
            // Only the callback is removed; the client stays, so a later requestLocationUpdate
            // reuses it.
            this.mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
        }
    }

    //查询设备是否有安装Google Play服务  activity：调启对话框时所必须的
    fun isHaveGooglePlay(activity: Activity, requestCode: Int): Boolean {
        // Returns true only on ConnectionResult.SUCCESS; for a user-resolvable problem a dialog is
        // shown first, with its result delivered to the activity under requestCode, but the method
        // still returns false.
        val api = GoogleApiAvailability.getInstance()
        val code = api.isGooglePlayServicesAvailable(activity)
        if (code != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(code)) {
                api.getErrorDialog(activity,code,requestCode).show()
            }
            return false
        }
        return true
    }

    interface MyLocationCallback{
        fun locationSuccess(location: Location)
        fun locationFailure()
    }

    /**
     * Runs once per fix on its own thread and asks for at most one address; on a null or empty
     * list or an IOException the model keeps its earlier country and address.
     */
    fun map(location: Location) {
        val geocoder = Geocoder(MyApplication.appContext, Locale.getDefault())
        try {
            val addressList = geocoder.getFromLocation(
                location.latitude,
                location.longitude, 1
            )
            //获得详细地址
            val builder = StringBuilder()
            if (addressList != null && addressList.size > 0) {
                val address = addressList[0] //位置集合
                for (i in 0 until address.getMaxAddressLineIndex()) {
                    builder.append(address.getAddressLine(i)).append(" ")
                }
                builder.append(address.getCountryName())
                // country may become null when the geocoder gives no country name.
                GoogleMapInfoLocationModel.country=address.countryName
                Log.i("location", "address.getCountryName()=="+address.getCountryName())
                builder.append(address.getAdminArea())
                Log.i("location", "address.getAdminArea()=="+address.getAdminArea())
                builder.append(address.getLocality()).append(" ")
                Log.i("location", "address.getLocality()=="+address.getLocality())
                builder.append(address.getSubLocality())
                Log.i("location", "address.getSubLocality()=="+address.getSubLocality())
                builder.append(address.getFeatureName())
                Log.i("location", "address.getFeatureName()=="+address.getFeatureName())

                Log.i("google地图",address.getCountryName()+address.getAdminArea()+address.getLocality()+address.getSubLocality()+address.getFeatureName())
                // Joins the non-null parts with no separator, country first; for parts "A", null,
                // "B", "C", null the address is "ABC".
                GoogleMapInfoLocationModel.address=listOfNotNull(address.getCountryName(),address.getAdminArea(),address.getLocality(),address.getSubLocality(),address.getFeatureName()).joinToString("")

            }

        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("google地图", "解析数据异常=="+e)
        }
    }



}
