/*
 * Builds a tcapi set command for DeviceInfo ManufacturerOUI, appending after one space whatever
 * arg(args) returns, and keeps the inherited parseResult.
 */
package com.ralvivan;

/**
 * Sets the TR-069 manufacturer OUI.
 */
public final class SetCpeManufacturerOuiCommand extends TcapiCommand {
    public SetCpeManufacturerOuiCommand() {
        super(CommandType.EG_SET_CPE_MANUFACTUREROUI);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set DeviceInfo ManufacturerOUI " + arg(args);
    }
}
