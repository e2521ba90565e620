/*
 * Parses the RegState value of a sendcmd reply into an AcsRegStatus.REGISTER_STATE and wraps it in
 * a RegisterProcess. That object works out the registration stage from the state's name on every
 * getRegisterProcess call. The three GetTr069AcsRegister commands reuse this parseResult on their
 * own tcapi replies, so any change to the accepted keys or stages affects them too.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;


import java.text.ParseException;

/**
 * Reads how far the ITMS registration got.
 */
public final class GetRegisterStatusCommand extends SendcmdCommand {
    public GetRegisterStatusCommand() {
        super(OnuCommandType.EG_GET_REGISTER_STATUS);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showregstatus";
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        final AcsRegStatus.REGISTER_STATE state;
        try {
            // Enum valueOf needs the exact constant name. Null gives NullPointerException and
            // unknown text gives IllegalArgumentException, and both become a ParseException
            // carrying the full reply.
            state = AcsRegStatus.REGISTER_STATE.valueOf(ResponseParser.valueOf(reply, "RegState"));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ParseException("bad register state: " + reply, 0);
        }
        return (V) new AcsRegStatus.RegisterProcess(state) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                // The checks run in order and the first match wins. REGISTER_OK and
                // REGISTER_REGISTED map to SUCCESS before any prefix test, and a name starting
                // with REGISTER_OLT maps to REGISTER_OLT even if it also contains BUSINESS. A name
                // matching no rule gives START.
                String name = registerState.name();
                if (registerState == AcsRegStatus.REGISTER_STATE.REGISTER_OK || registerState == AcsRegStatus.REGISTER_STATE.REGISTER_REGISTED) {
                    return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                } else if (name.startsWith("REGISTER_OLT")) {
                    return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                } else if (name.startsWith("REGISTER_CHANNEL") || name.startsWith("REGISTER_DOWN_INIT") || name.startsWith("REGISTER_DOWN_TIMEOUT")) {
                    return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                } else if (name.contains("BUSINESS")) {
                    return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                } else if (name.startsWith("REGISTER_NO") || name.startsWith("REGISTER_REMOTE") || registerState == AcsRegStatus.REGISTER_STATE.REGISTER_TIMEOUT) {
                    return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                }
                return AcsRegStatus.REGISTER_PROCESS.START;
            }
        };
    }
}
