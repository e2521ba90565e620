/*
 * Builds the shell command that sets the PON password, appending whatever the inherited arg helper
 * takes from args.
 */
package com.ralvivan;

/**
 * Sets the GPON (SN) password.
 */
public final class GponSetPasswordCommand extends TcapiCommand {
    public GponSetPasswordCommand() {
        super(CommandType.G_SET_GPON_PASSWORD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd xponpwd set " + arg(args);
    }
}
