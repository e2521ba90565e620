/*
 * Issues the fixed prolinecmd sfpmode show query and maps the value that value(reply) extracts
 * onto a ModuleTypes.ModuleType constant by exact name.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * What the SFP module works as (a ModuleTypes.ModuleType).
 */
public final class SfpModeDisplayCommand extends TcapiCommand {
    public SfpModeDisplayCommand() {
        super(CommandType.EG_SFP_MODE_DISPLAY);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd sfpmode show";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException when no constant
        // matches. That exception becomes a ParseException with offset 0 that carries the raw
        // reply.
        try {
            return (V) ModuleTypes.ModuleType.valueOf(value(reply));
        } catch (IllegalArgumentException e) {
            throw new ParseException("bad sfp mode: " + reply, 0);
        }
    }
}
