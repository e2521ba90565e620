/*
 * Parcelable holder for three free-form strings, written and read in the order data1, data2,
 * data3. The no-arg constructor leaves all three null until the setters fill them. toUpperCaseAll
 * changes the object in place and returns it, so calls can be chained.
 */
package com.ralvivan.support.netmanage.localsocketlib;

import android.os.Parcel;
import android.os.Parcelable;

public class Data implements Parcelable {
    public String data1;
    public String data2;
    public String data3;

    public Data() {

    }

    public String getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    /**
     * Upper-cases each field in place using the default locale and returns this. Every field must
     * be non-null: a null field throws NullPointerException at its own step, after any earlier
     * fields have already been changed.
     */
    public Data toUpperCaseAll() {
        this.data1 = data1.toUpperCase();
        this.data2 = data2.toUpperCase();
        this.data3 = data3.toUpperCase();
        return this;
    }

    @Override
    public String toString() {
        return "Data{" +
                "d1='" + data1 + '\'' +
                ", d2='" + data2 + '\'' +
                ", d3='" + data3 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data1);
        dest.writeString(this.data2);
        dest.writeString(this.data3);
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them.
     */
    public Data(Parcel in) {
        this.data1 = in.readString();
        this.data2 = in.readString();
        this.data3 = in.readString();
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel source) {
            return new Data(source);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
}
