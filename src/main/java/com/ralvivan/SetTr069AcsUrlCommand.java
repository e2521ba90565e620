/*
 * Builds a tcapi set command for Cwmp_Entry acsUrl from the value arg(args) yields. The commit is
 * a separate command.
 */
package com.ralvivan;

/**
 * Sets the ACS address.
 */
public final class SetTr069AcsUrlCommand extends TcapiCommand {
    public SetTr069AcsUrlCommand() {
        super(CommandType.EG_SET_TR069ACS_URL);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi set Cwmp_Entry acsUrl " + arg(args);
    }
}
