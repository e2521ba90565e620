/*
 * Turns the LinkSta value of a sendcmd reply into a Boolean.
 */
package com.ralvivan;


import java.text.ParseException;

/**
 * Whether the optical link is up (LinkSta 1).
 */
public final class GetOpticalStateCommand extends SendcmdCommand {
    public GetOpticalStateCommand() {
        super(OnuCommandType.EG_GET_OPTICAL_STATE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg showlinkstate";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // Only the exact string "1" gives true. Null, "0", " 1" or any other text gives false,
        // never an exception.
        return (V) Boolean.valueOf("1".equals(ResponseParser.valueOf(reply, "LinkSta")));
    }
}
