/*
 * Parses the tcapi GPON_ONU node into a GponAuthStatus holding the PON id and the registration
 * status enum.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

import java.text.ParseException;
import java.util.Map;

/**
 * The PON id and registration state (a GponAuthStatus).
 */
public final class GponGetRegCommand extends TcapiCommand {
    public GponGetRegCommand() {
        super(CommandType.G_GET_GPON_REG);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show GPON_ONU";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        GponAuthStatus status = new GponAuthStatus();
        // PonId is copied unchecked and may be null.
        status.setPonId(v.get("PonId"));
        try {
            // RegStatus must name a constant exactly. A missing key (NullPointerException) or an
            // unknown name becomes a ParseException, and the partly filled status is dropped.
            status.setRegStatus(GponAuthStatus.RegStatus.valueOf(v.get("RegStatus")));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ParseException("bad reg status: " + reply, 0);
        }
        return (V) status;
    }
}
