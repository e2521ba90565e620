package com.ralvivan;


import java.text.ParseException;

/**
 * Enables or disables a WAN: args are the WAN index and a Boolean.
 */
public final class SetWanInstanceCommand extends SendcmdCommand {
    public SetWanInstanceCommand() {
        super(OnuCommandType.EG_SET_WAN_INSTANCE);
    }

    @Override
    public String buildCommand(Object... args) {
        Object[] a = TextParseUtils.requireMinLength(2, args);
        return String.format("sendcmd 71 wancdbg setwanenable %s %s", a[0], Boolean.TRUE.equals(a[1]) ? "1" : "0");
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
