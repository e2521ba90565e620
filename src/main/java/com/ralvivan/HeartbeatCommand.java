package com.ralvivan;


import java.text.ParseException;

/**
 * Keep-alive: the shell answers while it runs.
 */
public final class HeartbeatCommand extends SendcmdCommand {
    public HeartbeatCommand() {
        super(OnuCommandType.EG_HEARTBEAT);
    }

    /** The same command on the tcapi shell (design B). */
    public HeartbeatCommand(CommandType type) {
        super(type);
    }

    @Override
    public String buildCommand(Object... args) {
        return type instanceof CommandType ? "prolinecmd heartbeat" : "sendcmd 71 othertest heartbeat";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
