/*
 * Groups SDK start-up: consent for AMap's privacy terms, a one-time record of the H5 version, and
 * JPush initialisation. Each step is called on its own, and init runs only the AMap step.
 */
package com.meltatec.red.utlis;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;

/**
 * Starts the SDKs the app uses once the user has agreed to the privacy terms.
 */
public class InitData {

    /** AMap's privacy consent, which its location and search SDKs require before any use. */
    public void configGaode(Context context) {
        // Both AMap parts get consent, the location client and the search services, and each is
        // told that the notice was shown before it is told the user agreed.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.updatePrivacyAgree(context, true);
    }

    public static void init(Context context) {
        new InitData().configGaode(context);
    }

    /** Records the H5 version the app started with, when none is stored yet. */
    public static void getH5VersionCode(Context context) {
        // getString gives "" for an absent key, so only the first run stores a value. That value
        // is the app's version name, and it stays until the key is removed.
        if (SPStaticUtils.getString(CommonVar.H5_VERSION_CODE).isEmpty()) {
            SPStaticUtils.put(CommonVar.H5_VERSION_CODE, AppUtils.getAppVersionName());
        }
    }

    public static void initJiGuang(Context context) {
        // Debug logging is turned off before init, so the setting applies from the start.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);
    }

    /** GeTui push is not part of this build: JPush carries the app's notifications. */
    public static void initGTPush(Context context) {
    }
}
