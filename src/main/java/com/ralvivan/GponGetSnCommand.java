/*
 * Builds the shell command that shows the PON serial number and returns the reply through the
 * inherited value helper.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The GPON serial number.
 */
public final class GponGetSnCommand extends TcapiCommand {
    public GponGetSnCommand() {
        super(CommandType.G_GET_GPON_SN);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd xponsn show";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // The unchecked cast lets the caller choose the result type.
        return (V) value(reply);
    }
}
