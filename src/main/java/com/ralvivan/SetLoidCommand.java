/*
 * Builds, registers and parses the command that sets the LOID. sendCommand registers a request
 * keyed by EG_SET_LOID's ordinal with this object as its command, so the channel can later call
 * buildCommand with the LOID and parseResult on the reply.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;

public class SetLoidCommand implements OnuCommand {
    @Override
    public String buildCommand(Object... args) {
        // Requires at least one argument. A null or empty LOID throws before any command text is
        // built.
        final String loid = (String) TextParseUtils.requireMinLength(1, args)[0];
        if (TextUtils.isEmpty(loid)) {
            throw new RuntimeException("没有找到设置的loid参数值");
        }
        return String.format("sendcmd 71 pondbg setloid %s", loid);
    }

    @Override
    public void sendCommand(CommandChannel channel) {
        CommandRequest request = new CommandRequest();
        request.id = OnuCommandType.EG_SET_LOID.ordinal();
        request.name = OnuCommandType.EG_SET_LOID.toString();
        request.flags = 0x00030000;
        request.timeout = 1000 * 17;
        request.command = this;
        channel.register(request);
    }

    @Override
    public <V> V parseResult(String cmd) throws ParseException {
        return (V) ResponseParser.parseSetResult(cmd);
    }
}
