/*
 * Sends the fixed CLI line "exit" and ignores any arguments.
 */
package com.ralvivan;

/**
 * Leaves the CLI.
 */
public final class ExitCommand extends TcapiCommand {
    public ExitCommand() {
        super(CommandType.EG_EXIT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "exit";
    }
}
