/*
 * Reads the SnPrefix value from the showsn reply, the same command text GetSnCommand and
 * GetSnPasswordCommand use, and returns it unchecked as a String.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Reads the vendor part of the GPON SN.
 */
public final class GetSnPrefixCommand extends SendcmdCommand {
    public GetSnPrefixCommand() {
        super(OnuCommandType.G_GET_SN_PREFIX);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showsn";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.valueOf(reply, "SnPrefix");
    }
}
