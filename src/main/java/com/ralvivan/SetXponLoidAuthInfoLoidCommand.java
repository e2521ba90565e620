/*
 * Builds a tcapi set command for XPON_LOIDAuth LOID, appending after one space whatever arg(args)
 * returns. It keeps the inherited parseResult.
 */
package com.ralvivan;

/**
 * Sets the LOID.
 */
public final class SetXponLoidAuthInfoLoidCommand extends TcapiCommand {
    public SetXponLoidAuthInfoLoidCommand() {
        super(CommandType.EG_SET_XPON_LOID_AUTH_INFO_LOID);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set XPON_LOIDAuth LOID " + arg(args);
    }
}
