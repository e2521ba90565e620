package com.ralvivan;

import java.text.ParseException;

/**
 * The registration stage with the whole registration (an AcsRegStatus.RegisterProcess, read as "RegState=").
 */
public final class GetTr069AcsRegisterCompleteCommand extends TcapiCommand {
    public GetTr069AcsRegisterCompleteCommand() {
        super(CommandType.EG_GET_TR069ACS_REGISTER_COMPLETE);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get deviceAccount_Entry registerStatus";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return new GetRegisterStatusCommand().parseResult(reply);
    }
}
