/*
 * Turns a SimulationMode constant into a sendcmd lancdbg setlanmode command, using the constant's
 * name() as the device argument, and reads the reply through ResponseParser.parseSetResult.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;


import java.text.ParseException;

/**
 * Sets what the ONU simulates on its LAN side (a SimulationMode).
 */
public final class SetLanModeCommand extends SendcmdCommand {
    public SetLanModeCommand() {
        super(OnuCommandType.EG_SET_LANMODE);
    }

    @Override
    public String buildCommand(Object... args) {
        // The first argument must be a SimulationMode, or this cast throws ClassCastException.
        OnuConst.SimulationMode mode = (OnuConst.SimulationMode) TextParseUtils.requireMinLength(1, args)[0];
        return String.format("sendcmd 71 lancdbg setlanmode %s", mode.name());
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
