/*
 * Builds the command that deletes one WAN by its interface index, and maps the reply to
 * Wan.ErrorNO.SUCCESS or FAIL.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * Deletes the WAN given (a Wan) by its index.
 */
public final class DelWanInstanceCommand extends TcapiCommand {
    public DelWanInstanceCommand() {
        super(CommandType.EG_DEL_WAN_INSTANCE);
    }

    @Override
    public String buildCommand(Object... args) {
        // The Wan taken from the arguments by wan(args) supplies getIndex(), which ends the
        // command line.
        return "prolinecmd wan del ifindex " + wan(args).getIndex();
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // A reply that parseSetResult accepts gives SUCCESS, and any other gives FAIL. The cast to
        // V is unchecked.
        return (V) (ResponseParser.parseSetResult(reply) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }
}
