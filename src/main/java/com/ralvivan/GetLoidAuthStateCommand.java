/*
 * Runs the auth state sendcmd and maps the AuthState field, by exact constant name, onto a
 * LoidAuthStatus.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;


import java.text.ParseException;

/**
 * Reads the result of the LOID authentication.
 */
public final class GetLoidAuthStateCommand extends SendcmdCommand {
    public GetLoidAuthStateCommand() {
        super(OnuCommandType.EG_GET_LOID_AUTH_STATE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showauthstate";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        LoidAuthStatus status = new LoidAuthStatus();
        String state = ResponseParser.valueOf(reply, "AuthState");
        // No default is set first, so a missing or unknown state leaves the status as a new
        // LoidAuthStatus has it, and no exception is raised.
        for (LoidAuthStatus.AuthStatus s : LoidAuthStatus.AuthStatus.values()) {
            if (s.name().equals(state)) {
                status.setAuthStatus(s);
            }
        }
        return (V) status;
    }
}
