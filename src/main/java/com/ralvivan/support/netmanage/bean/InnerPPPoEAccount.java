/*
 * Immutable PPPoE user-name and password pair that can be passed between processes as a
 * Parcelable. writeToParcel writes the two strings in a fixed order and the Parcel constructor
 * reads them back in that same order, so the two methods must be changed together.
 */
package com.ralvivan.support.netmanage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public final class InnerPPPoEAccount implements Parcelable {

    public final String userName;
    public final String password;

    public InnerPPPoEAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(password);
    }

    /**
     * Reads userName and then password, matching the order in writeToParcel; a null string written
     * on one side comes back as null here.
     */
    public InnerPPPoEAccount(Parcel in) {
        this.userName = in.readString();
        this.password = in.readString();
    }

    public static final Creator<InnerPPPoEAccount> CREATOR = new Creator<InnerPPPoEAccount>() {
        @Override
        public InnerPPPoEAccount createFromParcel(Parcel source) {
            return new InnerPPPoEAccount(source);
        }

        @Override
        public InnerPPPoEAccount[] newArray(int size) {
            return new InnerPPPoEAccount[size];
        }
    };
}
