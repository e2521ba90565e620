/*
 * Asks tcapi for the oltStatus field and hands the reply to GetRegisterStatusCommand.parseResult.
 * The reply is therefore read for a RegState value naming a REGISTER_STATE constant, or a
 * ParseException follows.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * The registration stage with the OLT (an AcsRegStatus.RegisterProcess, read as "RegState=").
 */
public final class GetTr069AcsRegisterOltCommand extends TcapiCommand {
    public GetTr069AcsRegisterOltCommand() {
        super(CommandType.EG_GET_TR069ACS_REGISTER_OLT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get deviceAccount_Entry oltStatus";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return new GetRegisterStatusCommand().parseResult(reply);
    }
}
