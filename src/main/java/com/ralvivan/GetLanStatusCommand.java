/*
 * Runs the LAN state sendcmd and reports true when the text ":up" appears anywhere in the reply.
 */
package com.ralvivan;

import android.text.TextUtils;


import java.text.ParseException;

/**
 * Whether any LAN port has link ("LANn:up").
 */
public final class GetLanStatusCommand extends SendcmdCommand {
    public GetLanStatusCommand() {
        super(OnuCommandType.EG_GET_LAN_STATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 lancdbg showlanstate";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // A null or empty reply is an error. Otherwise "LAN1:down LAN2:up" gives true, and a reply
        // where every port is down gives false.
        if (TextUtils.isEmpty(reply)) {
            throw new ParseException("命令没有返回", 0);
        }
        return (V) Boolean.valueOf(reply.contains(":up"));
    }
}
