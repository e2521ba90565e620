package com.ralvivan;

/**
 * A command of the "sendcmd" ONU shell (OnuDevice3): registers itself under its id with flags
 * 0x30000 and a 17 s reply time-out. The few that design B shares are built with its CommandType id.
 */
public abstract class SendcmdCommand implements OnuCommand {
    public final Enum<?> type;

    protected SendcmdCommand(Enum<?> type) {
        this.type = type;
    }

    @Override
    public void sendCommand(CommandChannel channel) {
        register(channel, type, this);
    }

    /** Registers command under type's id with flags 0x30000 and a 17 s time-out; no channel, nothing. */
    static void register(CommandChannel channel, Enum<?> type, OnuCommand command) {
        if (channel == null) {
            return;
        }
        CommandRequest request = new CommandRequest();
        request.id = type.ordinal();
        request.name = type.toString();
        request.flags = 0x30000;
        request.timeout = 17000;
        request.command = command;
        channel.register(request);
    }

    /** The first argument as text; a missing or empty one is refused. */
    protected static String arg(Object... args) {
        Object value = TextParseUtils.requireMinLength(1, args)[0];
        if (value == null || value.toString().isEmpty()) {
            throw new IllegalArgumentException("missing argument");
        }
        return value.toString();
    }
}
