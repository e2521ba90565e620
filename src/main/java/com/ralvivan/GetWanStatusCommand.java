/*
 * Maps the State value of a showwanstate reply for the given index onto Wan.WanState.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;


import java.text.ParseException;

/**
 * Reads the connection state of the WAN with the given index.
 */
public final class GetWanStatusCommand extends SendcmdCommand {
    public GetWanStatusCommand() {
        super(OnuCommandType.EG_GET_WAN_STATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return String.format("sendcmd 71 wancdbg showwanstate %s", arg(args));
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        String state = ResponseParser.valueOf(reply, "State");
        // A linear search by exact name replaces valueOf, so null or unknown text never throws and
        // falls back to Unknown. Matching is case-sensitive.
        for (Wan.WanState s : Wan.WanState.values()) {
            if (s.name().equals(state)) {
                return (V) s;
            }
        }
        return (V) Wan.WanState.Unknown;
    }
}
