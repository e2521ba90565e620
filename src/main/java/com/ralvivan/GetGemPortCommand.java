/*
 * Lists GEM ports with a prolinecmd show that ignores any args; the reply passes through value as
 * is, without being split into ports.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The GPON GEM ports in use.
 */
public final class GetGemPortCommand extends TcapiCommand {
    public GetGemPortCommand() {
        super(CommandType.EG_GET_GEMPORT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd gemport show";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) value(reply);
    }
}
