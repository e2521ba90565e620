/*
 * Returns the Sn value of the showsn reply unchecked. GetSnPrefixCommand and GetSnPasswordCommand
 * send the same command text and read other keys.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Reads the serial part of the GPON SN.
 */
public final class GetSnCommand extends SendcmdCommand {
    public GetSnCommand() {
        super(OnuCommandType.G_GET_SN);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showsn";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.valueOf(reply, "Sn");
    }
}
