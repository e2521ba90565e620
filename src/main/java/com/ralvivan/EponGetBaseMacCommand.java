/*
 * Sends the fixed CLI line "sys mac" and hands back what value(reply) extracts, cast to whatever
 * type the caller assigns it to.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The base MAC, the EPON authentication key.
 */
public final class EponGetBaseMacCommand extends TcapiCommand {
    public EponGetBaseMacCommand() {
        super(CommandType.E_GET_BASE_MAC);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sys mac";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) value(reply);
    }
}
