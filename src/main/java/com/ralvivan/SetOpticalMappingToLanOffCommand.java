/*
 * Returns a fixed prolinecmd maplan off command. It takes no arguments and does not override
 * parseResult.
 */
package com.ralvivan;

/**
 * Ends the optical-to-LAN mapping.
 */
public final class SetOpticalMappingToLanOffCommand extends TcapiCommand {
    public SetOpticalMappingToLanOffCommand() {
        super(CommandType.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd maplan off";
    }
}
