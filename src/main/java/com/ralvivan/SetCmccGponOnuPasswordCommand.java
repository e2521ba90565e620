/*
 * Builds a tcapi set command for the GPON_ONU Password field, appending after one space whatever
 * arg(args) returns.
 */
package com.ralvivan;

/**
 * Sets the ONU authentication password.
 */
public final class SetCmccGponOnuPasswordCommand extends TcapiCommand {
    public SetCmccGponOnuPasswordCommand() {
        super(CommandType.EG_SET_CMCC_GPON_ONU_PASSWORD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set GPON_ONU Password " + arg(args);
    }
}
