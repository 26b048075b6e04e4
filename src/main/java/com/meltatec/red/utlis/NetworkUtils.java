/*
 * Reads the active network through ConnectivityManager and Wi-Fi details through WifiManager.
 * isConnected asks whether a link is up. getNetworkType sorts the active network by transport and,
 * for mobile networks, by radio subtype. The Wi-Fi getters return "" rather than null.
 */
package com.meltatec.red.utlis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.meltatec.red.MyApplication;

/**
 * The device's network state.
 */
public class NetworkUtils {

    public enum NetworkType {
        NETWORK_ETHERNET, NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
    }

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.Companion.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, and both callers treat that as no connection.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType() {
        NetworkInfo info = activeInfo();
        // Being available is weaker than being connected: a network still connecting can be
        // available, so getNetworkType may report a type while isConnected is false.
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.NETWORK_ETHERNET;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        // Any transport other than ethernet, Wi-Fi and mobile, such as Bluetooth or VPN, is
        // reported as unknown.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                // These older radio subtypes are grouped as 2G.
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // NR is grouped with LTE as 4G, since the enum has no separate 5G value.
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetworkType.NETWORK_UNKNOWN;
            default:
                // Every other subtype, such as UMTS or HSPA, counts as 3G, including subtypes the
                // cases above do not list.
                return NetworkType.NETWORK_3G;
        }
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** The connected Wi-Fi's name without quotes, or "". */
    public static String getSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        // Android wraps a UTF-8 SSID in double quotes. Every quote character is removed, so a name
        // shown as "Home" in quotes comes back as Home.
        return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    /** The connected access point's MAC address, or "". */
    public static String getWifiBSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }
}
