/*
 * Sends a fixed sendcmd query and returns the reply's MAC value as a String, exactly as
 * ResponseParser.valueOf yields it, with no check.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Reads the EPON MAC.
 */
public final class GetMacCommand extends SendcmdCommand {
    public GetMacCommand() {
        super(OnuCommandType.E_GET_MAC);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showmac";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.valueOf(reply, "MAC");
    }
}
