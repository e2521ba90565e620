/*
 * Reads LOID and password into a LoidAuthInfo from the tcapi node named by the argument. For
 * example, argument "X" sends "tcapi show X_LOIDAuth".
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;
import java.util.Map;

/**
 * LOID and password (a LoidAuthInfo) of the given PON type's node.
 */
public final class GetXponLoidAuthInfoCommand extends TcapiCommand {
    public GetXponLoidAuthInfoCommand() {
        super(CommandType.EG_GET_XPON_LOID_AUTH_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show " + arg(args) + "_LOIDAuth";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Map<String, String> v = values(reply);
        // Missing keys pass null into the constructor; nothing in this method throws
        // ParseException.
        return (V) new LoidAuthInfo(v.get("LOID"), v.get("Password"));
    }
}
