/*
 * Reads the single AuthStatus value of XPON_LOIDAuth with tcapi get and wraps it, as a
 * LoidAuthStatus.AuthStatus constant, in a new LoidAuthStatus.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

/**
 * The OLT's answer to the LOID (a LoidAuthStatus).
 */
public final class GetXponLoidAuthStatusCommand extends TcapiCommand {
    public GetXponLoidAuthStatusCommand() {
        super(CommandType.EG_GET_XPON_LOID_AUTH_STATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get XPON_LOIDAuth AuthStatus";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        LoidAuthStatus status = new LoidAuthStatus();
        try {
            // The value must match a constant name exactly, case included. Unknown text is
            // rethrown as a ParseException carrying the full reply.
            status.setAuthStatus(LoidAuthStatus.AuthStatus.valueOf(value(reply)));
        } catch (IllegalArgumentException e) {
            throw new ParseException("bad auth status: " + reply, 0);
        }
        return (V) status;
    }
}
