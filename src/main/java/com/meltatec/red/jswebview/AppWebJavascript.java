/*
 * Exposes native device functions to pages in a WebView through @JavascriptInterface methods: a
 * location report as a JSON string, a fixed Android flag, the Wi-Fi state, the connected network's
 * SSID and BSSID, and a jump to the system Wi-Fi settings. Location comes from an AMap client that
 * is created on the first request. Its listener writes each result into the shared infoLocation
 * object. The error code it leaves in the static AmapError decides whether the report is built
 * from that object or from the static fields of GoogleMapInfoLocationModel. The Wi-Fi methods
 * share one WifiManager that is fetched on first use.
 */
package com.meltatec.red.jswebview;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.meltatec.red.model.GoogleMapInfoLocationModel;
import com.meltatec.red.utlis.GoogleLocationUtil;
import com.meltatec.red.utlis.InitData;

import org.json.JSONObject;

public class AppWebJavascript {
    private Context context;
    /**
     * Shared with the AMap listener created in initMap, which fills it in place; mainlandLocation
     * reads it to build the JSON it returns.
     */
    public Info infoLocation = new Info();
    private WifiInfo mWifiInfo;
    private WifiManager mWifiManager;
    public AMapLocationClient mAmapLocationClient = null;
    public MyAMapLocationListener mLocationListener = null;
    public AMapLocationClientOption mAmapLocationOption = null;
    /**
     * Error code of the last AMap result, written by MyAMapLocationListener; it is static, so
     * every instance sees the same value, and any non-zero value makes myLocation return the
     * Google-based report instead.
     */
    public static int AmapError = 0;
    /**
     * Key names used in the JSON built by androidGetConnectedWifi.
     */
    private final String SSID = "SSID";
    private final String BSSID = "BSSID";
    /**
     * Used here only to stop Google updates once googlelocation sees a longitude.
     */
    GoogleLocationUtil locationUtil = new GoogleLocationUtil();


    /**
     * Leaves context null, so initMap, the Wi-Fi methods and androidGotoSetting need the Context
     * constructor.
     */
    public AppWebJavascript() {
    }

    public AppWebJavascript(Context context) {
        this.context = context;
    }

    // 定位对西安初始化
    private void initMap() {
        //声明AMapLocationClient类对象
        new InitData().configGaode(context);
        // Client construction can throw; the exception is only printed, and mAmapLocationClient
        // keeps its previous value.
        try {
            mAmapLocationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //声明定位回调监听器

        mLocationListener = new MyAMapLocationListener(infoLocation);
        //设置定位回调监听
        mAmapLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mAmapLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mAmapLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);//签到定位
        mAmapLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mAmapLocationOption.setOnceLocationLatest(true);//单次定位 是否获取最近3s内精度最高的一次定位结果
        mAmapLocationOption.setInterval(3000);//定位时间间隔 3s
        mAmapLocationOption.setNeedAddress(true);//需要返回地址
        mAmapLocationOption.setMockEnable(true);//允许模拟位置

        // Calling stopLocation before startLocation restarts any run already in progress with
        // these options, as mainlandLocation also does on every later call.
        if (null != mAmapLocationClient) {
            mAmapLocationClient.setLocationOption(mAmapLocationOption);
            mAmapLocationClient.stopLocation();
            mAmapLocationClient.startLocation();

        }
    }

    // 定位ok获取方法(JS交互)
    @JavascriptInterface
    public String myLocation() {
        // A fresh buffer per call, so JSON from earlier calls never accumulates.
        return mainlandLocation(new StringBuffer());

    }

    // 用高德解析
    private String mainlandLocation(StringBuffer sb) {
        // The first call builds and starts the client, and later calls restart it; either way, the
        // fields read below hold whatever the listener last wrote into infoLocation, so an early
        // call can report success false with no coordinates.
        if (mAmapLocationClient == null) {
            initMap();
        } else {
            mAmapLocationClient.stopLocation();
            mAmapLocationClient.startLocation();
        }

        if (infoLocation != null) {
            // 用StringBuffer拼接返回给页面的解析完的地址
            sb.append("{");
            sb.append("\"success\":" + infoLocation.success);
            // Coordinates are appended unquoted as JSON numbers, and only once a fix has set
            // longitude.
            if (infoLocation.longitude != null) {
                sb.append(",\"longitude\":" + infoLocation.longitude);
                sb.append(",\"latitude\":" + infoLocation.latitude);
            }
            // Country and address are both sent only when both are non-blank; if only one is
            // non-blank, its text goes under the address key. JSONObject.quote adds the
            // surrounding quotes and escapes the text so the result stays valid JSON.
            if (isNotBlank(infoLocation.country) && isNotBlank(infoLocation.address)) {
                sb.append(",\"country\":" + JSONObject.quote(infoLocation.country));
                sb.append(",\"address\":" + JSONObject.quote(infoLocation.address));
            } else if (isNotBlank(infoLocation.address)) {
                sb.append(",\"address\":" + JSONObject.quote(infoLocation.address));
            } else if (isNotBlank(infoLocation.country)) {
                sb.append(",\"address\":" + JSONObject.quote(infoLocation.country));
            }
            sb.append("}");
            // The JSON built above is dropped when the last AMap result had a non-zero error code,
            // and the Google model is reported instead.
            if (AmapError == 0) {
                return sb.toString();
            } else {
                // 调用谷歌解析地址
                return googlelocation(new StringBuffer());
            }

        }
        return "";
    }

    // 用谷歌解析
    private String googlelocation(StringBuffer sb) {
        // Reads only static fields of GoogleMapInfoLocationModel. With their starting values
        // (false and empty strings), the output is {"success":false}, since no coordinate or
        // address branch is taken and the final else returns it unchanged.
        sb.append("{");
        sb.append("\"success\":" + GoogleMapInfoLocationModel.success);
        // Longitude is a string here, so an empty string, not null, means no fix; like the AMap
        // branch, it is appended unquoted.
        if (!GoogleMapInfoLocationModel.longitude.equals("")) {
            sb.append(",\"longitude\":" + GoogleMapInfoLocationModel.longitude);
            sb.append(",\"latitude\":" + GoogleMapInfoLocationModel.latitude);
        }
        if (isNotBlank(GoogleMapInfoLocationModel.country) && isNotBlank(GoogleMapInfoLocationModel.address)) {
            sb.append(",\"country\":" + JSONObject.quote(GoogleMapInfoLocationModel.country));
            sb.append(",\"address\":" + JSONObject.quote(GoogleMapInfoLocationModel.address));
        } else if (isNotBlank(GoogleMapInfoLocationModel.address)) {
            sb.append(",\"address\":" + JSONObject.quote(GoogleMapInfoLocationModel.address));
        }
        sb.append("}");

        // A successful fix with no address gets a fallback address field naming the coordinates;
        // replace turns the closing brace into that field plus a new brace. Example: success true,
        // longitude 113.2, latitude 23.1 ends the text with the coordinates 113.2 and 23.1 inside
        // the address string.
        if (GoogleMapInfoLocationModel.address.equals("") && GoogleMapInfoLocationModel.success) {
            return sb.toString().replace("}", ",\"address\":\"解析地址失败，经度:" + GoogleMapInfoLocationModel.longitude + "纬度:" + GoogleMapInfoLocationModel.latitude + "\"}");
        } else {
            if (!GoogleMapInfoLocationModel.longitude.equals("")) {
                // Once Google has supplied a longitude, updates are stopped through this class's
                // own GoogleLocationUtil instance.
                locationUtil.stopLocation();
            }
            return sb.toString();
        }

    }

    // 获取androidstring
    @JavascriptInterface
    public String myAndroid() {
        // Always returns the text "true"; a page can call it to find out whether this bridge is
        // present.
        return Boolean.TRUE.toString();
    }

    // 定位返回对象
    class Info {

        /**
         * Filled by MyAMapLocationListener; longitude and latitude are boxed, so null means no fix
         * has arrived yet.
         */
        public boolean success = false;

        public Double longitude;
        public Double latitude;

        /**
         * 地址信息
         */
        public String country;
        public String address;

        /**
         * Code, info and detail of the last failed AMap callback, joined with commas; it is not
         * part of the JSON sent to the page.
         */
        public String message;

        @Override
        public String toString() {
            return "Info{" +
                    "success=" + success +
                    ", longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", country='" + country + '\'' +
                    ", address='" + address + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * <p>Checks if a String is whitespace, empty ("") or null.</p>
     * <pre>
     * isBlank(null)      = true
     * isBlank("")        = true
     * isBlank(" ")       = true
     * isBlank("bob")     = false
     * isBlank("  bob  ") = false
     * </pre>
     *
     * @param str the String to check, may be null
     * @return <code>true</code> if the String is null, empty or whitespace
     */
    public static boolean isBlank(String str) {
        int strLen;
        // strLen is assigned inside the condition, and only when str is non-null.
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (Character.isWhitespace(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * <p>Checks if a String is not empty (""), not null and not whitespace only.</p>
     * <pre>
     * isNotBlank(null)      = false
     * isNotBlank("")        = false
     * isNotBlank(" ")       = false
     * isNotBlank("bob")     = true
     * isNotBlank("  bob  ") = true
     * </pre>
     *
     * @param str the String to check, may be null
     * @return <code>true</code> if the String is
     * not empty and not null and not whitespace
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }


    /**
     * Fetches WifiManager from the application context once; androidGetConnectedWifi later
     * refreshes mWifiInfo on each call.
     */
    public void initWifi() {
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiInfo = mWifiManager.getConnectionInfo();
        }
    }

    // 获取网络相关信息
    @JavascriptInterface
    public int androidNetworkStatus() {
        initWifi();
        // Returns the WifiManager state constant as an int: 0 disabling, 1 disabled, 2 enabling, 3
        // enabled, 4 unknown.
        return mWifiManager.getWifiState();
    }

    /*
     * 已连接的wifi信息 获取WIFISSID
     */
    @JavascriptInterface
    public String androidGetConnectedWifi() {
        initWifi();
        //重新获取当前连接的wifi信息
        mWifiInfo = mWifiManager.getConnectionInfo();
        // Returns null to the page, not JSON, when there is no connection info or Wi-Fi is not
        // enabled, so a page must check for null before parsing.
        if (mWifiInfo == null) {
            return null;
        }
        //wifi未开启时返回null
        int wifiState = mWifiManager.getWifiState();
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
            return null;
        }
        try {
            JSONObject rs = new JSONObject();
            // getSSID wraps a readable network name in double quotes, and stripping them gives the
            // bare name, e.g. "Office" becomes Office; any exception while building the JSON also
            // yields null.
            rs.put(SSID, mWifiInfo.getSSID().replace("\"", ""));
            rs.put(BSSID, mWifiInfo.getBSSID());
            return rs.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    // 跳转系统wifi设置界面
    @JavascriptInterface
    public void androidGotoSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }

}
