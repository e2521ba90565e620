/*
 * Reads the DeviceInfo table and fills only extendVersion and operator of a new DeviceInfo, from
 * its ExtendVer and Operator entries; other fields keep their defaults.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;
import java.util.Map;

/**
 * The extended version (build stamp last) and the operator (a DeviceInfo).
 */
public final class GetDeviceInfoExtendVerCommand extends TcapiCommand {
    public GetDeviceInfoExtendVerCommand() {
        super(CommandType.EG_GET_DEVICE_INFO_EXTENDVER);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show DeviceInfo";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        DeviceInfo info = new DeviceInfo();
        // An absent key gives null here; no ParseException is raised.
        info.extendVersion = v.get("ExtendVer");
        info.operator = v.get("Operator");
        return (V) info;
    }
}
