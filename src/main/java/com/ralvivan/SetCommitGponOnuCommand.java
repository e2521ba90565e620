/*
 * Returns a fixed tcapi commit command for the GPON_ONU node; buildCommand ignores any arguments
 * it receives.
 */
package com.ralvivan;

/**
 * Applies the GPON_ONU settings.
 */
public final class SetCommitGponOnuCommand extends TcapiCommand {
    public SetCommitGponOnuCommand() {
        super(CommandType.EG_SET_COMMIT_GPON_ONU);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi commit GPON_ONU";
    }
}
