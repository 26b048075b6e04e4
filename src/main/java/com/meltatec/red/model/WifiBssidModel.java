/*
 * Holder for a Wi-Fi network's SSID and BSSID as two strings.
 */
package com.meltatec.red.model;

public class WifiBssidModel {
    public String SSID;
    public String BSSID;
}
