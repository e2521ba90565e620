/*
 * Static lookups of the SDK version and of the device number, which is read from the ro.serialno
 * system property.
 */
package com.ralvivan;

/**
 * 本机信息：SDK 版本与设备号（MEID，取系统属性 ro.serialno）。
 */
public class DeviceInfo2 {

    public static String getVersion() {
        return VersionInfo.VERSION;
    }

    public static String getMeid() {
        return SystemProps.getSysProp("ro.serialno");
    }
}
