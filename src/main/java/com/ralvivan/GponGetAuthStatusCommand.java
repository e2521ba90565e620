/*
 * Reads the GPON_ONU AuthStatus value with tcapi get and returns a new GponAuthStatus with its
 * register auth state set; other fields keep their defaults.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

import java.text.ParseException;

/**
 * Whether the OLT authenticated the ONU (a GponAuthStatus with its register auth state).
 */
public final class GponGetAuthStatusCommand extends TcapiCommand {
    public GponGetAuthStatusCommand() {
        super(CommandType.G_GET_AUTHSTATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get GPON_ONU AuthStatus";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        GponAuthStatus status = new GponAuthStatus();
        // Only exactly "1" counts as authenticated. Null or any other text gives false without an
        // exception.
        status.setRegisterAuthState("1".equals(value(reply)));
        return (V) status;
    }
}
