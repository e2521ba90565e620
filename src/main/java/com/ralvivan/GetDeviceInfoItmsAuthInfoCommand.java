/*
 * Reads the same DeviceInfo table as the extended-version query, but copies HardwareVer,
 * SoftwareVer and ModelName into a new ItmsAuthInfo.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.text.ParseException;
import java.util.Map;

/**
 * Hardware and software version and model name (an ItmsAuthInfo).
 */
public final class GetDeviceInfoItmsAuthInfoCommand extends TcapiCommand {
    public GetDeviceInfoItmsAuthInfoCommand() {
        super(CommandType.EG_GET_DEVICE_INFO_ITMSAUTHINFO);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show DeviceInfo";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        ItmsAuthInfo info = new ItmsAuthInfo();
        // Each field is taken as is and a missing key leaves null, unlike the sendcmd form, which
        // rejects a missing ModelName.
        info.hardwareVersion = v.get("HardwareVer");
        info.softwareVersion = v.get("SoftwareVer");
        info.modelName = v.get("ModelName");
        return (V) info;
    }
}
