/*
 * Asks tcapi for the EPON_ONU node and puts the reply's LLID entry into a new EponAuthStatus; the
 * cast is unchecked, so the caller's type must be EponAuthStatus.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;

import java.text.ParseException;

/**
 * The EPON LLID (an EponAuthStatus).
 */
public final class EponGetAuthStatusCommand extends TcapiCommand {
    public EponGetAuthStatusCommand() {
        super(CommandType.E_GET_AUTHSTATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show EPON_ONU";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        EponAuthStatus status = new EponAuthStatus();
        status.setLlid(values(reply).get("LLID"));
        return (V) status;
    }
}
