/*
 * Reads the Enable field of VoIPBasic_Common with tcapi get. It returns Boolean true only when the
 * single value is exactly "1", and false otherwise, null included.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Whether the VoIP service is on.
 */
public final class GetVoipEnableCommand extends TcapiCommand {
    public GetVoipEnableCommand() {
        super(CommandType.EG_GET_VOIP_ENABLE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get VoIPBasic_Common Enable";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) Boolean.valueOf("1".equals(value(reply)));
    }
}
