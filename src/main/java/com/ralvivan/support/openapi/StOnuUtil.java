/*
 * Switches ONU power through the DeviceController. powerOn, powerOff and their capitalised aliases
 * all end in enable, which does nothing when no controller instance is available. Power-on calls
 * setPinType and power-off calls setPinTypeIfReady, both with the ONU3Pin type.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DeviceController;

/**
 *   PON 管理
 * */
public final class StOnuUtil {


    /**
     * ONU 上电
     */
    public static void powerOn() {
        enable(true);
    }

    /**
     * ONU 上电
     */
    public static void PowerOn() {
        powerOn();
    }

    /**
     * ONU 断电
     */
    public static void powerOff() {
        enable(false);
    }

    /**
     * ONU 断电
     */
    public static void PowerOff() {
        powerOff();
    }


    /**
     * 设置ONU的使能状态
     */
    public static void enable(boolean enable) {
        final DeviceController oper = DeviceController.getInstance();

        if (null == oper)
            return;

        if (enable) {
            oper.setPinType(DeviceController.OnuPinType.ONU3Pin);
        } else {
            oper.setPinTypeIfReady(DeviceController.OnuPinType.ONU3Pin);
        }
    }
}
