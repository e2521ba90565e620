/*
 * Holds the ONU's PON MAC for EPON authentication, with a getter, a setter and a toString that
 * prints it.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON authentication: the ONU's PON MAC.
 */
public final class EponAuthInfo {
    public String mac;

    public EponAuthInfo(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "EponAuthInfo{mac=" + mac + '}';
    }
}
