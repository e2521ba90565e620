/*
 * Reads issueResult from deviceAccount_Entry and wraps it in an ItmsStatus as its only set part;
 * the inform and connection-request states stay null.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

/**
 * Whether the ITMS issued its configuration (an ItmsStatus).
 */
public final class GetEntryDeviceAccountCommand extends TcapiCommand {
    public GetEntryDeviceAccountCommand() {
        super(CommandType.EG_GET_ENTRY_DEVICE_ACCOUNT);
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get deviceAccount_Entry issueResult";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // A value that names no IssueResult constant fails valueOf and is thrown again as a
        // ParseException with the reply.
        try {
            return (V) new ItmsStatus(null, ItmsStatus.IssueResult.valueOf(value(reply)), null);
        } catch (IllegalArgumentException e) {
            throw new ParseException("bad issue result: " + reply, 0);
        }
    }
}
