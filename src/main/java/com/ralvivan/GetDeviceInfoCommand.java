/*
 * Runs the showdevinfo sendcmd and builds a DeviceInfo from named fields of the reply, each looked
 * up with ResponseParser.valueOf.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;


import java.text.ParseException;

/**
 * Reads the ONU's device info.
 */
public final class GetDeviceInfoCommand extends SendcmdCommand {
    public GetDeviceInfoCommand() {
        super(OnuCommandType.EG_GET_DEVICE_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest showdevinfo";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        DeviceInfo info = new DeviceInfo();
        info.extendVersion = ResponseParser.valueOf(reply, "ExtendVersion");
        info.operator = ResponseParser.valueOf(reply, "Operator");
        info.areaCode = ResponseParser.valueOf(reply, "AreaCode");
        String hardware = ResponseParser.valueOf(reply, "HardwareVersion");
        // Only a value that is found replaces hardwareVersion, so a reply without it keeps
        // whatever the new DeviceInfo holds.
        if (hardware != null) {
            info.hardwareVersion = hardware;
        }
        // Only an exact "EPON" gives EPON; any other text or a missing field falls to GPON, so
        // "epon" maps to GPON.
        info.ponType = "EPON".equals(ResponseParser.valueOf(reply, "PonType")) ? OnuConst.PonType.EPON : OnuConst.PonType.GPON;
        return (V) info;
    }
}
