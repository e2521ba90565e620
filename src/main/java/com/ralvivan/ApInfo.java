/*
 * Plain holder for one access point's connection settings (SSID, password, channel, MAC and an
 * enabled flag), each read and written through getter and setter pairs.
 */
package com.ralvivan;

public class ApInfo {
    /**
     * description: ap连接基本信息<br/>
     */
    public String ssid;
    public String password;
    public int channel;
    public String mac;
    /**
     * New instances start enabled, and only setEnabled changes that.
     */
    public boolean enabled = true;

    public String getMac() {
        return mac;
    }

    public int getChannel() {
        return channel;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }


    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
