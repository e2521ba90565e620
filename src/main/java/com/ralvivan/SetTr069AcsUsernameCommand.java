/*
 * Builds a tcapi set command for Cwmp_Entry acsUserName from the value arg(args) yields. The
 * commit is a separate command.
 */
package com.ralvivan;

/**
 * Sets the ACS user.
 */
public final class SetTr069AcsUsernameCommand extends TcapiCommand {
    public SetTr069AcsUsernameCommand() {
        super(CommandType.EG_SET_TR069ACS_USERNAME);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set Cwmp_Entry acsUserName " + arg(args);
    }
}
