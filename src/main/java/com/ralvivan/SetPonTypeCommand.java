/*
 * Converts a PonType constant into a sendcmd pondbg setpontype command, passing the constant's
 * name() as the device argument, and parses the reply with the shared set-result parser.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;


import java.text.ParseException;

/**
 * Sets the PON type (GPON or EPON) the ONU boots in.
 */
public final class SetPonTypeCommand extends SendcmdCommand {
    public SetPonTypeCommand() {
        super(OnuCommandType.EG_SET_PON_TYPE);
    }

    @Override
    public String buildCommand(Object... args) {
        // requireMinLength asks for at least one argument. That argument must be a PonType, or the
        // cast throws ClassCastException.
        OnuConst.PonType type = (OnuConst.PonType) TextParseUtils.requireMinLength(1, args)[0];
        return String.format("sendcmd 71 pondbg setpontype %s", type.name());
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
