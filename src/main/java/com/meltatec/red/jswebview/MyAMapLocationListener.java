/*
 * Receives AMap location callbacks and writes each result into the AppWebJavascript.Info object
 * given to its constructor, which AppWebJavascript later turns into JSON for the page. Every
 * non-null result's error code is published in the static AppWebJavascript.AmapError. On a
 * non-zero code, it makes a Google location request and records the error text in the shared
 * object.
 */
package com.meltatec.red.jswebview;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.meltatec.red.MyApplication;
import com.meltatec.red.utlis.GoogleLocationUtil;

import java.util.Objects;

public class MyAMapLocationListener implements AMapLocationListener {
    private AppWebJavascript.Info infoLocation;
    private GoogleLocationUtil locationUtil = new GoogleLocationUtil();

    /**
     * MyAMapLocationListener 的默认构造函数
     */
    public MyAMapLocationListener() {
    }

    /**
     * The no-argument constructor leaves infoLocation null, and onLocationChanged writes to it, so
     * only this constructor gives a listener that can store results.
     */
    public MyAMapLocationListener(AppWebJavascript.Info infoLocation) {
        this.infoLocation = infoLocation;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Written before the branch, so a success resets it to 0 and myLocation goes back to
            // the AMap report.
            AppWebJavascript.AmapError = amapLocation.getErrorCode();
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                double latitude = amapLocation.getLatitude();
                double longitude = amapLocation.getLongitude();

                // Fields are overwritten in place; when a new fix has no country, the earlier
                // country is kept, and message is never cleared.
                infoLocation.success = true;
                infoLocation.latitude = amapLocation.getLatitude();
                infoLocation.longitude = amapLocation.getLongitude();
                // Parts are joined with no separator, so province, city, district, street, number
                // and area name run together as one string.
                infoLocation.address = amapLocation.getProvince()
                        + amapLocation.getCity()
                        + amapLocation.getDistrict()
                        + amapLocation.getStreet()
                        + amapLocation.getStreetNum()
                        + amapLocation.getAoiName();

                // Country is copied only when the SDK gives both a non-blank address and a
                // non-blank country.
                if (AppWebJavascript.isNotBlank(amapLocation.getAddress()) && AppWebJavascript.isNotBlank(amapLocation.getCountry())) {
                    infoLocation.country = amapLocation.getCountry();
                }
            } else {
                // 用谷歌定位
                locationUtil.requestLocationUpdate(Objects.requireNonNull(MyApplication.Companion.getAppContext()));
                locationUtil.stopLocation();
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // Example: error code 12 with info text X gives message "12,X," followed by the
                // location detail.
                infoLocation.message = amapLocation.getErrorCode() + "," +
                        amapLocation.getErrorInfo() + "," + amapLocation.getLocationDetail();
            }
        } else {
            // No result: the shared object reports no fix until the next one arrives.
            infoLocation.success = false;
        }
    }
}
