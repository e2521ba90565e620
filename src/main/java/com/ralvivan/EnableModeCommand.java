package com.ralvivan;

/**
 * The CLI login: enters the privileged mode.
 */
public final class EnableModeCommand extends TcapiCommand {
    public EnableModeCommand() {
        super(CommandType.EG_ENABLE_MODE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "enable";
    }
}
