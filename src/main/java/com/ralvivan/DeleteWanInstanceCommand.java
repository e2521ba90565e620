/*
 * Builds the sendcmd line that deletes the WAN named by the argument, and reports the set result
 * as a Boolean.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Deletes the WAN with the given interface name.
 */
public final class DeleteWanInstanceCommand extends SendcmdCommand {
    public DeleteWanInstanceCommand() {
        super(OnuCommandType.EG_DEL_WAN_INSTANCE);
    }

    @Override
    public String buildCommand(Object... args) {
        // The value from arg(args) fills %s, so an argument x gives "sendcmd 71 wancdbg delwan x".
        return String.format("sendcmd 71 wancdbg delwan %s", arg(args));
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // The boolean from parseSetResult is boxed and returned as V, unchecked.
        return (V) ResponseParser.parseSetResult(reply);
    }
}
