/*
 * Builds a tcapi set command for DeviceInfo SerialNum, appending after one space whatever
 * arg(args) returns, and keeps the inherited parseResult.
 */
package com.ralvivan;

/**
 * Sets the TR-069 serial number.
 */
public final class SetCpeManufacturerSnCommand extends TcapiCommand {
    public SetCpeManufacturerSnCommand() {
        super(CommandType.EG_SET_CPE_MANUFACTURERSN);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set DeviceInfo SerialNum " + arg(args);
    }
}
