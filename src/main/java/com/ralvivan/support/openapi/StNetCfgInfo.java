/*
 * Carries five IP settings as strings and moves them through an Android Parcel. The five-argument
 * constructor turns each null argument into an empty string, but the setters and the Parcel
 * constructor store values as given, so fields can still be null. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: IP, netmask, gateway, DNS1, DNS2.
 */
package com.ralvivan.support.openapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * IP地址、子网掩码、网关地址、首选DNS 、备选DNS
 * 封装
 * 
 * 
 */
public class StNetCfgInfo implements Parcelable  {

	public String IP="";//IP 地址 
	public String  Netmask="";//子网掩码 
	public String  Gateway="";//网关地址 
	public String  DNS1="";//首选DNS地址 
	public String  DNS2="";//备选DNS地址 

	public StNetCfgInfo(String iP, String netmask, String gateway, String DNS1,
			String DNS2) {
		super();

		// Null becomes an empty string, so the getters return empty text rather than null until a
		// setter stores null.
		if(iP!=null)
			IP = iP;
		else
			IP = "";

		if(netmask!=null)
			Netmask = netmask;
		else
			Netmask = "";

		if(gateway!=null)
			Gateway = gateway;
		else
			Gateway = "";

		if(DNS1!=null)
			this.DNS1 = DNS1;
		else
			this.DNS1 = "";

		if(DNS2!=null)
			this.DNS2 = DNS2;
		else
			this.DNS2 = "";
	}
	/**
	 * Reads the fields in the order writeToParcel wrote them; swapping any two reads would mix up
	 * the values.
	 */
	public StNetCfgInfo(Parcel pc) {
		IP=pc.readString();
		Netmask=pc.readString();
		Gateway=pc.readString();
		DNS1=pc.readString();
		DNS2=pc.readString();
	}
	public StNetCfgInfo() {
		super();
	}

	public String getDNS1() {
		return DNS1;
	}
	public String getDNS2() {
		return DNS2;
	}
	public String getGateway() {
		return Gateway;
	}
	public String getIP() {
		return IP;
	}
	public String getNetmask() {
		return Netmask;
	}
	public void setDNS1(String dNS1) {
		DNS1 = dNS1;
	}
	public void setDNS2(String dNS2) {
		DNS2 = dNS2;
	}
	public void setGateway(String gateway) {
		Gateway = gateway;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	public void setNetmask(String netmask) {
		Netmask = netmask;
	}
	@Override
	public String toString() {
		return "InnerStNetCfgInfo{" +
				"IP='" + IP + '\'' +
				", Netmask='" + Netmask + '\'' +
				", Gateway='" + Gateway + '\'' +
				", DNS1='" + DNS1 + '\'' +
				", DNS2='" + DNS2 + '\'' +
				'}';
	}
	@Override
	public int describeContents() {
		// No special contents, such as file descriptors, are flagged.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel pc, int index) {
		pc.writeString(IP);
		pc.writeString(Netmask);
		pc.writeString(Gateway);
		pc.writeString(DNS1);
		pc.writeString(DNS2);
	}
	public static final Parcelable.Creator<StNetCfgInfo> CREATOR
			= new Parcelable.Creator<StNetCfgInfo>() {
		@Override
		public StNetCfgInfo createFromParcel(Parcel in) {
			return new StNetCfgInfo(in);
		}
		@Override
		public StNetCfgInfo[] newArray(int size) {
			return new StNetCfgInfo[size];
		}
	};
}
