package com.ralvivan;

import java.text.ParseException;

/**
 * The registration stage with the management channel to the ACS (an AcsRegStatus.RegisterProcess, read as "RegState=").
 */
public final class GetTr069AcsRegisterConnCommand extends TcapiCommand {
    public GetTr069AcsRegisterConnCommand() {
        super(CommandType.EG_GET_TR069ACS_REGISTER_CONN);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get deviceAccount_Entry acsStatus";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return new GetRegisterStatusCommand().parseResult(reply);
    }
}
