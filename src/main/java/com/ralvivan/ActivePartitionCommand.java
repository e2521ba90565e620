package com.ralvivan;

/**
 * Boots the firmware partition of the given PON type (an OnuConst.PonType) next.
 */
public final class ActivePartitionCommand extends TcapiCommand {
    public ActivePartitionCommand() {
        super(CommandType.EG_ACTIVE_PARTITION);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd partition active " + arg(args);
    }
}
