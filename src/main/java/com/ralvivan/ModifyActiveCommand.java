/*
 * Builds the prolinecmd line that sets a WAN's active flag from the Wan that wan(args) gives, and
 * maps the reply to a Wan error code.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * Sets the active flag of the WAN given (OnuDeviceAdapter).
 */
public final class ModifyActiveCommand extends TcapiCommand {
    public ModifyActiveCommand() {
        super(CommandType.EG_MODIFY_ACTIVE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wan set ifindex " + wan(args).getIndex() + " active " + wan(args).getActive();
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // A reply that parseSetResult accepts gives SUCCESS; any other reply gives FAIL.
        return (V) (ResponseParser.parseSetResult(reply) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }
}
