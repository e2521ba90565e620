/*
 * Eager singleton that forwards red-light power on and off to the DeviceController instance it
 * fetches on each call; it holds no state of its own.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DeviceController;

public final class StRedLight {
    public static final StRedLight SINGLTON = new StRedLight();

    public static final StRedLight getInstance() {
        return SINGLTON;
    }

    public void powerOn() {
        DeviceController.getInstance().redLightPowerOn();
    }

    public void powerOff() {
        DeviceController.getInstance().redLightPowerOff();
    }
}
