/*
 * Builds a tcapi set command for Cwmp_Entry conReqPassword from the value arg(args) yields. The
 * Cwmp_Entry commit is issued separately by SetItmsConfigCommitCommand.
 */
package com.ralvivan;

/**
 * Sets the connection-request password.
 */
public final class SetTr069AcsConnectionRequestPasswordCommand extends TcapiCommand {
    public SetTr069AcsConnectionRequestPasswordCommand() {
        super(CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set Cwmp_Entry conReqPassword " + arg(args);
    }
}
