/*
 * Holds one WLAN station as the ONU reports it, with mac, ip, name and rssi all kept as text and
 * read through getters.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * A station connected to the ONU's WLAN.
 */
public final class WirelessDevice {
    public String mac;
    public String ip;
    public String name;
    public String rssi;

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public String getRssi() {
        return rssi;
    }
}
