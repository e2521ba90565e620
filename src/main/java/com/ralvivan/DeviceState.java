package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * What the running ONU session knows about the device: its PON type and whether init finished.
 */
public final class DeviceState {
    private static final DeviceState instance = new DeviceState();

    public OnuConst.PonType ponType = OnuConst.PonType.GPON;
    public boolean initialized;
    /** A CMCC firmware from 201804 on (set by the design B devices' getDeviceInfo). */
    public boolean newCmccFirmware;

    public static DeviceState getInstance() {
        return instance;
    }

    public OnuConst.PonType getPonType() {
        return ponType;
    }

    public void setPonType(OnuConst.PonType ponType) {
        if (ponType != null) {
            this.ponType = ponType;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setNewCmccFirmware(boolean newCmccFirmware) {
        this.newCmccFirmware = newCmccFirmware;
    }

    /** Whether the firmware names its IPTV WAN by the IPTV service (the new CMCC firmware) rather than OTHER. */
    public boolean hasIptvService() {
        return newCmccFirmware;
    }
}
