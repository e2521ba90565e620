package com.ralvivan;

/**
 * Maps the optical port onto the LAN.
 */
public final class SetOpticalMappingToLanOnCommand extends TcapiCommand {
    public SetOpticalMappingToLanOnCommand() {
        super(CommandType.EG_SET_OPTICAL_MAPPING_TO_LAN_ON);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd maplan on";
    }
}
