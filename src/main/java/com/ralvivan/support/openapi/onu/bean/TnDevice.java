/*
 * Describes a device by IP, MAC, vendor, model and URL strings plus a wireless flag, and passes it
 * between Android components as a Parcelable.
 */
package com.ralvivan.support.openapi.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class TnDevice implements Parcelable {

	public String ip;
	public String mac;
	public String vendor;
	public String model;
	public String url;

	public boolean wireless;

	public TnDevice() {
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.ip);
		dest.writeString(this.mac);
		dest.writeString(this.vendor);
		dest.writeString(this.model);
		dest.writeString(this.url);
		// The boolean is written as one byte, 1 or 0.
		dest.writeByte(this.wireless ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; changing one order without the
	 * other shifts every later value.
	 */
	public TnDevice(Parcel in) {
		this.ip = in.readString();
		this.mac = in.readString();
		this.vendor = in.readString();
		this.model = in.readString();
		this.url = in.readString();
		// Any nonzero byte counts as wireless.
		this.wireless = in.readByte() != 0;
	}

	/**
	 * Android uses this static CREATOR field to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<TnDevice> CREATOR = new Parcelable.Creator<TnDevice>() {
		@Override
		public TnDevice createFromParcel(Parcel source) {
			return new TnDevice(source);
		}

		@Override
		public TnDevice[] newArray(int size) {
			return new TnDevice[size];
		}
	};
}
