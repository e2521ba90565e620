/*
 * Asks the ONU for its PON mode. buildCommand always returns the same tcapi line, and parseResult
 * turns the reply value into an OnuConst.PonType constant, looked up by its name.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * The PON type the ONU runs.
 */
public final class CheckPonTypeCommand extends TcapiCommand {
    public CheckPonTypeCommand() {
        super(CommandType.EG_CHECK_PON_TYPE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get XPON_Common xponMode";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // Enum.valueOf needs an exact constant name. A mismatch becomes a ParseException, which
        // CommandChannel.execute wraps in an IOException.
        try {
            return (V) OnuConst.PonType.valueOf(value(reply));
        } catch (IllegalArgumentException e) {
            throw new ParseException("bad pon type: " + reply, 0);
        }
    }
}
