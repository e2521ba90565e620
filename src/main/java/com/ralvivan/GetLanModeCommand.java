/*
 * Runs the LAN mode sendcmd and maps the LanMode field to a SimulationMode by exact constant name.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;


import java.text.ParseException;

/**
 * Reads what the ONU simulates on its LAN side.
 */
public final class GetLanModeCommand extends SendcmdCommand {
    public GetLanModeCommand() {
        super(OnuCommandType.EG_GET_LANMODE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 lancdbg showlanmode";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        String mode = ResponseParser.valueOf(reply, "LanMode");
        // The first constant whose name equals the field wins; no match, including a missing
        // field, returns UNKNOWN instead of throwing.
        for (OnuConst.SimulationMode m : OnuConst.SimulationMode.values()) {
            if (m.name().equals(mode)) {
                return (V) m;
            }
        }
        return (V) OnuConst.SimulationMode.UNKNOWN;
    }
}
