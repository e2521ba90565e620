/*
 * Models the result of a remote access-point scan: a count plus a list of DataBean entries. Each
 * entry holds one access point's name, signal, security, BSSID, speed, frequency, quality, channel
 * and a linked flag, filled from the JSON keys named in JsonKey. Both the outer bean and each
 * entry are Parcelable. The outer parcel nests the entries through DataBean.CREATOR, so a whole
 * scan result travels as one parcel.
 */
package com.ralvivan.wifiboxassistant.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.JsonKey;

import java.util.List;

public class RemoteScanApBean implements Parcelable {

    /**
     * Stored as sent next to the list; nothing here compares it with the size of dataList.
     */
    @JsonKey("apNumber")
    public int apNumber;
    @JsonKey("data")
    public List<DataBean> dataList;
    public static final Parcelable.Creator<RemoteScanApBean> CREATOR = new Parcelable.Creator<RemoteScanApBean>() {
        public RemoteScanApBean createFromParcel(Parcel source) {
            return new RemoteScanApBean(source);
        }

        public RemoteScanApBean[] newArray(int size) {
            return new RemoteScanApBean[size];
        }
    };

    /**
     * Reads apNumber and then the list, built entry by entry through DataBean.CREATOR, in the same
     * order writeToParcel uses; a list written as null comes back as null.
     */
    public RemoteScanApBean(Parcel source) {
        this.apNumber = source.readInt();
        this.dataList = source.createTypedArrayList(DataBean.CREATOR);
    }

    public int getApNumber() {
        return apNumber;
    }

    public List<DataBean> getDataList() {
        return dataList;
    }


    public void setApNumber(int apNumber) {
        this.apNumber = apNumber;
    }

    public void setDataList(List<DataBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.apNumber);
        // Each entry is written by its own writeToParcel, so DataBean alone sets the entry format.
        dest.writeTypedList(this.dataList);
    }

    public static class DataBean implements Parcelable {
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
        @JsonKey("apQuality")
        public String quality;
        @JsonKey("apChannel")
        public String channel;
        /**
         * ScanApActivity uses 1 for the row that is currently connected and 0 for every other row
         * it touches.
         */
        @JsonKey("apLinked")
        public int linked;
        /**
         * Used for single DataBean parcels and also by RemoteScanApBean to rebuild each list
         * entry.
         */
        public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        /**
         * Reads eight strings and then the int flag, matching writeToParcel field for field; if
         * the two orders drift apart, later fields receive the wrong values.
         */
        public DataBean(Parcel source) {
            this.essid = source.readString();
            this.rssi = source.readString();
            this.securityPolicy = source.readString();
            this.bssid = source.readString();
            this.linkSpeed = source.readString();
            this.frequency = source.readString();
            this.quality = source.readString();
            this.channel = source.readString();
            this.linked = source.readInt();
        }

        public String getBssid() {
            return bssid;
        }

        public String getChannel() {
            return channel;
        }

        public int getLinked() {
            return linked;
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

        /**
         * ScanApActivity changes entries in place through this setter and then notifies its
         * adapter, so the row updates without a new bean.
         */
        public void setLinked(int linked) {
            this.linked = linked;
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
        public String toString() {
            // Used for logging; each value is printed under a key-style label, and linked appears
            // as apConnectState.
            return "DataBean{" +
                    "apEssid='" + essid + '\'' +
                    ", apRssi='" + rssi + '\'' +
                    ", apSecurityPolicy='" + securityPolicy + '\'' +
                    ", apBssid='" + bssid + '\'' +
                    ", apLinkSpeed='" + linkSpeed + '\'' +
                    ", apFrequency='" + frequency + '\'' +
                    ", apQuality='" + quality + '\'' +
                    ", apChannel='" + channel + '\'' +
                    ", apConnectState='" + linked + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.essid);
            dest.writeString(this.rssi);
            dest.writeString(this.securityPolicy);
            dest.writeString(this.bssid);
            dest.writeString(this.linkSpeed);
            dest.writeString(this.frequency);
            dest.writeString(this.quality);
            dest.writeString(this.channel);
            // The flag comes last here and must stay last in the Parcel constructor too.
            dest.writeInt(this.linked);
        }
    }
}
