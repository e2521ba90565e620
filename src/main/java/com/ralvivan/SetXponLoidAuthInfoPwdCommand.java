/*
 * Builds a tcapi set command for XPON_LOIDAuth Password. It is the tcapi counterpart of
 * SetLoidPasswordCommand, which uses sendcmd pondbg instead.
 */
package com.ralvivan;

/**
 * Sets the LOID password.
 */
public final class SetXponLoidAuthInfoPwdCommand extends TcapiCommand {
    public SetXponLoidAuthInfoPwdCommand() {
        super(CommandType.EG_SET_XPON_LOID_AUTH_INFO_PWD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set XPON_LOIDAuth Password " + arg(args);
    }
}
