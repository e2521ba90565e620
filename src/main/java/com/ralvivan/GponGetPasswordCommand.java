/*
 * Returns the single value that the inherited value helper reads from a prolinecmd xponpwd show
 * reply, as is, with no format or null check.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The GPON (SN) password.
 */
public final class GponGetPasswordCommand extends TcapiCommand {
    public GponGetPasswordCommand() {
        super(CommandType.G_GET_GPON_PASSWORD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd xponpwd show";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) value(reply);
    }
}
