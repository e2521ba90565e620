/*
 * Sends the same showsn query as GetSnCommand and returns only its SnPassword value, as
 * ResponseParser.valueOf yields it, with no check.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Reads the GPON password.
 */
public final class GetSnPasswordCommand extends SendcmdCommand {
    public GetSnPasswordCommand() {
        super(OnuCommandType.G_GET_SN_PWD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showsn";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.valueOf(reply, "SnPassword");
    }
}
