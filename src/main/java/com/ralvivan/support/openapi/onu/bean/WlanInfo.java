/*
 * Holds one SSID's settings. WlanInfoDisplayCommand fills it from the ONU's rows, and
 * WlanInfoAddCommand and WlanInfoChangeCommand send its fields back in their command lines.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * One SSID of the ONU's WLAN.
 */
public final class WlanInfo {
    /**
     * The ONU's SSID index. WlanInfoChangeCommand sends it to pick the SSID, and
     * WlanInfoAddCommand leaves it out.
     */
    public int index;
    public String ssid;
    public String password;
    public String authMode;
    /**
     * Read from the ONU as true only for "1", and sent back through flag.
     */
    public boolean enable;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuthMode() {
        return authMode;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
