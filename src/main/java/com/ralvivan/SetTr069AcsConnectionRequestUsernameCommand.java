/*
 * Builds a tcapi set command for Cwmp_Entry conReqUserName from the value arg(args) yields.
 * Committing Cwmp_Entry is a separate command.
 */
package com.ralvivan;

/**
 * Sets the connection-request user.
 */
public final class SetTr069AcsConnectionRequestUsernameCommand extends TcapiCommand {
    public SetTr069AcsConnectionRequestUsernameCommand() {
        super(CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set Cwmp_Entry conReqUserName " + arg(args);
    }
}
