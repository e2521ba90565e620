/*
 * Holds a static IP setup as strings (address, netmask, gateway and two DNS servers) and can be
 * passed over IPC as a Parcelable. The no-arg and five-argument constructors turn null into "",
 * but the setters and the Parcel constructor store values as given, so fields can still be null.
 * isSameConfig compares another instance field by field through isSameValue. writeToParcel and the
 * Parcel constructor share the field order ip, netmask, gateway, dns1, dns2.
 */
package com.ralvivan.support.netmanage.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class InnerStNetCfgInfo implements Parcelable {

    public String ip;

    public String netmask;

    public String gateway;

    public String dns1;

    public String dns2;

    /**
     * Starts every field as an empty string rather than null.
     */
    public InnerStNetCfgInfo() {
        ip = "";
        netmask = "";
        gateway = "";
        dns1 = "";
        dns2 = "";
    }

    public InnerStNetCfgInfo(String ip, String netmask, String gateway,
                             String dns1, String dns2) {
        if (ip != null) {
            this.ip = ip;
        } else {
            this.ip = "";
        }

        if (netmask != null) {
            this.netmask = netmask;
        } else {
            this.netmask = "";
        }
        if (gateway != null) {
            this.gateway = gateway;
        } else {
            this.gateway = "";
        }
        if (dns1 != null) {
            this.dns1 = dns1;
        } else {
            this.dns1 = "";
        }
        if (dns2 != null) {
            this.dns2 = dns2;
        } else {
            this.dns2 = "";
        }
    }

    /**
     * Two values count as equal when both are null, both are "", or both are non-empty and equal.
     * A null against "" returns false, so a null stored by a setter or read from a Parcel does not
     * match an empty field set by the constructors.
     */
    private boolean isSameValue(String source, String target) {
        if (source == null && target == null) {
            return true;
        }
        if (("".equals(source)) && ("".equals(target))) {
            return true;
        }

        if ((!TextUtils.isEmpty(source)) && (!TextUtils.isEmpty(target))) {
            if (source.equals(target)) {
                return true;
            }
        }
        return false;
    }

    public String getDns1() {
        return dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public String getGateway() {
        return gateway;
    }

    public String getIp() {
        return ip;
    }

    public String getNetmask() {
        return netmask;
    }

    /**
     * Returns false for a null argument. Otherwise it returns true only if all five fields pass
     * isSameValue, checked in order with short-circuit &&.
     */
    public boolean isSameConfig(InnerStNetCfgInfo inerNetCfgInfo) {
        if (inerNetCfgInfo == null) {
            return false;
        }
        String ip = inerNetCfgInfo.getIp();
        String netmask = inerNetCfgInfo.getNetmask();
        String gateway = inerNetCfgInfo.getGateway();
        String dns1 = inerNetCfgInfo.getDns1();
        String dns2 = inerNetCfgInfo.getDns2();
        return isSameValue(this.ip, ip) && isSameValue(this.netmask, netmask)
                && isSameValue(this.gateway, gateway)
                && isSameValue(this.dns1, dns1) && isSameValue(this.dns2, dns2);

    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    @Override
    public String toString() {
        return "InnerStNetCfgInfo{" +
                "IP='" + ip + '\'' +
                ", Netmask='" + netmask + '\'' +
                ", Gateway='" + gateway + '\'' +
                ", DNS1='" + dns1 + '\'' +
                ", DNS2='" + dns2 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ip);
        dest.writeString(this.netmask);
        dest.writeString(this.gateway);
        dest.writeString(this.dns1);
        dest.writeString(this.dns2);
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Unlike the other constructors, it
     * keeps null values instead of replacing them with "".
     */
    public InnerStNetCfgInfo(Parcel in) {
        this.ip = in.readString();
        this.netmask = in.readString();
        this.gateway = in.readString();
        this.dns1 = in.readString();
        this.dns2 = in.readString();
    }

    public static final Parcelable.Creator<InnerStNetCfgInfo> CREATOR = new Parcelable.Creator<InnerStNetCfgInfo>() {
        @Override
        public InnerStNetCfgInfo createFromParcel(Parcel source) {
            return new InnerStNetCfgInfo(source);
        }

        @Override
        public InnerStNetCfgInfo[] newArray(int size) {
            return new InnerStNetCfgInfo[size];
        }
    };
}
