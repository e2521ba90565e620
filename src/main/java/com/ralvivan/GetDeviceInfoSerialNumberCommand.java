/*
 * Reads the serial number with a fixed tcapi get query that ignores any args, and returns the
 * reply's single value without further checks.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The TR-069 serial number.
 */
public final class GetDeviceInfoSerialNumberCommand extends TcapiCommand {
    public GetDeviceInfoSerialNumberCommand() {
        super(CommandType.EG_GET_DEVICE_INFO_SERIALNM);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get DeviceInfo SerialNum";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) value(reply);
    }
}
