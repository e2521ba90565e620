/*
 * Holds the details of the access point a device is connected to, plus the device's own IP,
 * gateway, mask, DNS and MAC. Each field is filled from the JSON key named in its JsonKey
 * annotation. The bean can be passed as a Parcelable, and toString and getFieldLabels render the
 * same eleven values as matching newline-separated columns.
 */
package com.ralvivan.wifiboxassistant.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.JsonKey;

public class ConnectedApInfoBean implements Parcelable {

    /**
     * Rebuilds an instance through the Parcel constructor, which must read the fields in exactly
     * the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<ConnectedApInfoBean> CREATOR = new Parcelable.Creator<ConnectedApInfoBean>() {
        @Override
        public ConnectedApInfoBean createFromParcel(Parcel source) {
            return new ConnectedApInfoBean(source);
        }

        @Override
        public ConnectedApInfoBean[] newArray(int size) {
            return new ConnectedApInfoBean[size];
        }
    };

    @JsonKey("apQuality")
    public String quality;
    @JsonKey("apEssid")
    public String essid;
    @JsonKey("apRssi")
    public String rssi;
    @JsonKey("apSecurityPolicy")
    public String securityPolicy;
    @JsonKey("apBssid")
    public String bssid;
    @JsonKey("apLinkSpeed")
    public String linkSpeed;
    @JsonKey("apFrequency")
    public String frequency;
    @JsonKey("apChannel")
    public String channel;
    @JsonKey("terminalIp")
    public String ip;
    @JsonKey("terminalGateway")
    public String gateway;
    @JsonKey("terminalMask")
    public String mask;
    @JsonKey("terminalDns")
    public String dns;
    @JsonKey("terminalMac")
    public String mac;
    @JsonKey("apConnectState")
    public int connectState;

    /**
     * Reads connectState first and quality seventh, following writeToParcel rather than the order
     * the fields are declared in. Reordering only one side would shift every later string into the
     * wrong field.
     */
    public ConnectedApInfoBean(Parcel source) {
        this.connectState = source.readInt();
        this.essid = source.readString();
        this.rssi = source.readString();
        this.securityPolicy = source.readString();
        this.bssid = source.readString();
        this.linkSpeed = source.readString();
        this.frequency = source.readString();
        this.quality = source.readString();
        this.channel = source.readString();
        this.ip = source.readString();
        this.gateway = source.readString();
        this.mask = source.readString();
        this.dns = source.readString();
        this.mac = source.readString();
    }

    public String getBssid() {
        return bssid;
    }

    public String getChannel() {
        return channel;
    }

    public int getConnectState() {
        return connectState;
    }

    public String getEssid() {
        return essid;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getLinkSpeed() {
        return linkSpeed;
    }

    public String getQuality() {
        return quality;
    }

    public String getRssi() {
        return rssi;
    }

    public String getSecurityPolicy() {
        return securityPolicy;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setLinkSpeed(String linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setSecurityPolicy(String securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.connectState);
        dest.writeString(this.essid);
        dest.writeString(this.rssi);
        dest.writeString(this.securityPolicy);
        dest.writeString(this.bssid);
        dest.writeString(this.linkSpeed);
        dest.writeString(this.frequency);
        dest.writeString(this.quality);
        dest.writeString(this.channel);
        dest.writeString(this.ip);
        dest.writeString(this.gateway);
        dest.writeString(this.mask);
        dest.writeString(this.dns);
        dest.writeString(this.mac);
    }

    public String getDns() {
        return dns;
    }

    public String getGateway() {
        return gateway;
    }


    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getMask() {
        return mask;
    }


    /**
     * These eleven labels match the eleven values in toString line for line, so the two strings
     * can be shown side by side. bssid, quality and connectState appear in neither.
     */
    public String getFieldLabels() {
        return "连接AP名\n强度\n加密类型\n连接速率\n频率\n信道\nIP 地址\n网关\n掩码\nDNS\nMAC 地址\n";
    }

    @Override
    public String toString() {
        // A null field appears as the text null, which keeps the count at eleven lines so the rows
        // stay in line with getFieldLabels.
        return essid + "\n" + rssi + "\n" + securityPolicy + "\n" + linkSpeed + "\n" + frequency + '\n' +
                channel + "\n" + ip + "\n" + gateway + "\n" + mask + "\n" + dns + "\n" + mac + "\n";
    }
}
