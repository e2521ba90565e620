/*
 * Returns the single value that the inherited value helper reads from a prolinecmd tcont show
 * reply, with no further parsing or checks.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The GPON T-CONTs in use.
 */
public final class GetTcontsCommand extends TcapiCommand {
    public GetTcontsCommand() {
        super(CommandType.EG_GET_TCONTS);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd tcont show";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) value(reply);
    }
}
