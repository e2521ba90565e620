/*
 * Lists LLIDs with a prolinecmd show that ignores any args; the reply is returned through value
 * without being split.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The EPON LLIDs in use.
 */
public final class GetLlidCommand extends TcapiCommand {
    public GetLlidCommand() {
        super(CommandType.EG_GET_LLID);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd llid show";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) value(reply);
    }
}
