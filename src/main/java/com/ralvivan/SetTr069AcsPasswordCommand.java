/*
 * Builds a tcapi set command for Cwmp_Entry acsPassword from the value arg(args) yields. The
 * commit is a separate command.
 */
package com.ralvivan;

/**
 * Sets the ACS password.
 */
public final class SetTr069AcsPasswordCommand extends TcapiCommand {
    public SetTr069AcsPasswordCommand() {
        super(CommandType.EG_SET_TR069ACS_PASSWORD);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set Cwmp_Entry acsPassword " + arg(args);
    }
}
