/*
 * Builds an ItmsStatus from the InformState, IssueResult and ConnReqState values of one
 * showinformstatus reply, mapping each by its exact enum constant name.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;


import java.text.ParseException;

/**
 * Reads the ITMS inform, configuration and connection-request states.
 */
public final class GetTr069StatusCommand extends SendcmdCommand {
    public GetTr069StatusCommand() {
        super(OnuCommandType.EG_GET_TR069_STATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showinformstatus";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        try {
            // The three lookups run left to right. The first missing value (NullPointerException)
            // or unknown name (IllegalArgumentException) aborts the whole result with a
            // ParseException, so no partial ItmsStatus is ever returned.
            return (V) new ItmsStatus(ItmsStatus.InformState.valueOf(ResponseParser.valueOf(reply, "InformState")),
                    ItmsStatus.IssueResult.valueOf(ResponseParser.valueOf(reply, "IssueResult")),
                    ItmsStatus.ConnReqState.valueOf(ResponseParser.valueOf(reply, "ConnReqState")));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ParseException("bad inform status: " + reply, 0);
        }
    }
}
