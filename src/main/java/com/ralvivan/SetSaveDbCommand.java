/*
 * Returns a fixed tcapi save command. buildCommand ignores its arguments, and the class keeps the
 * inherited parseResult.
 */
package com.ralvivan;

/**
 * Saves the settings to flash.
 */
public final class SetSaveDbCommand extends TcapiCommand {
    public SetSaveDbCommand() {
        super(CommandType.EG_SET_SAVE_DB);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi save";
    }
}
