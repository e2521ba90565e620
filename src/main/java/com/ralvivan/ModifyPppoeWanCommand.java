/*
 * Builds the prolinecmd line that sets the PPPoE user and password of the Wan given by wan(args),
 * and maps the reply to a Wan error code.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * Sets the PPPoE account of the WAN given.
 */
public final class ModifyPppoeWanCommand extends TcapiCommand {
    public ModifyPppoeWanCommand() {
        super(CommandType.EG_MODIFY_PPPOE_WAN);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wan set ifindex " + wan(args).getIndex() + " pppoe " + wan(args).getPppoe().user + " " + wan(args).getPppoe().password;
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // SUCCESS when parseSetResult accepts the reply, else FAIL.
        return (V) (ResponseParser.parseSetResult(reply) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }
}
