/*
 * Process-wide Google location result held in static fields and read by AppWebJavascript; the
 * strings start empty rather than null.
 */
package com.meltatec.red.model;

public class GoogleMapInfoLocationModel {

    public static Boolean success = false;

    public static String longitude = "";
    public static String latitude = "";

    /**
     * 地址信息
     */
    public static String country = "";
    public static String address = "";
    public static String message = "出错";
}
