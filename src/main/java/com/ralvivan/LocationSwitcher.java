/*
 * Turns a location mode into GPS and network-location switch calls on a GpsTools object that is
 * obtained once in the constructor and reused for every call.
 */
package com.ralvivan;

import android.content.Context;

import cn.com.senter.system.framework.st327.os51.GpsTools;

import com.ralvivan.support.openapi.StLocationManager;

public class LocationSwitcher implements StLocationManager.ILocationSwitch {

    public Context context;
    public GpsTools gpsTools;

    public LocationSwitcher(Context context) {
        this.context = context;
        gpsTools = GpsTools.getInstance();
    }

    /**
     * Maps each mode to GPS and network-location switches. SensorsOnly turns network location
     * off. Unknown modes behave like Off.
     */
    @Override
    public void locationSwitch(Mode mode) {
        // Every branch sets both switches, so the result never depends on the previous state. For
        // example, BatterySaving after HighAccuracy turns GPS off and leaves network location on.
        switch (mode) {
            case HighAccuracy:
                gpsTools.gpsOn();
                gpsTools.networkLocationOn();
                break;
            case BatterySaving:
                gpsTools.gpsOff();
                gpsTools.networkLocationOn();
                break;
            case SensorsOnly:
                gpsTools.gpsOn();
                gpsTools.networkLocationOff();
                break;
            case Off:
                gpsTools.gpsOff();
                gpsTools.networkLocationOff();
                break;
            default:
                gpsTools.gpsOff();
                gpsTools.networkLocationOff();
                break;
        }
    }

}
