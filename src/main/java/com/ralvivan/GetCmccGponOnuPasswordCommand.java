/*
 * Reads the GPON ONU password with a fixed tcapi get query that ignores any args. The reply's
 * single value comes back through value, with no checks of its own.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The ONU authentication password.
 */
public final class GetCmccGponOnuPasswordCommand extends TcapiCommand {
    public GetCmccGponOnuPasswordCommand() {
        super(CommandType.EG_GET_CMCC_GPON_ONU_PASSWORD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get GPON_ONU Password";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) value(reply);
    }
}
