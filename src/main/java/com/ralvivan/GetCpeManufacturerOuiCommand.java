/*
 * Reads the manufacturer OUI with a fixed tcapi get query that ignores any args, and returns the
 * reply through value unchanged.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The TR-069 manufacturer OUI.
 */
public final class GetCpeManufacturerOuiCommand extends TcapiCommand {
    public GetCpeManufacturerOuiCommand() {
        super(CommandType.EG_GET_CPE_MANUFACTUREROUI);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get DeviceInfo ManufacturerOUI";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) value(reply);
    }
}
