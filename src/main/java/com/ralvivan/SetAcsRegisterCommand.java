package com.ralvivan;

import android.text.TextUtils;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;


import java.text.ParseException;

/**
 * Starts the ITMS registration with a LOID and its password (a LoidAuthInfo).
 */
public final class SetAcsRegisterCommand extends SendcmdCommand {
    public SetAcsRegisterCommand() {
        super(OnuCommandType.EG_SET_ACS_REGISTE);
    }

    /** Design B: starts the registration with the LOID already set, so it takes no argument. */
    public SetAcsRegisterCommand(CommandType type) {
        super(type);
    }

    @Override
    public String buildCommand(Object... args) {
        if (type instanceof CommandType) {
            return "prolinecmd acsregister";
        }
        LoidAuthInfo info = (LoidAuthInfo) TextParseUtils.requireMinLength(1, args)[0];
        String loid = info.getLoid();
        if (TextUtils.isEmpty(loid)) {
            throw new IllegalArgumentException("loid is empty");
        }
        String password = info.getPassword();
        return TextUtils.isEmpty(password) ? String.format("sendcmd 71 othertest tr069test register %s", loid)
                : String.format("sendcmd 71 othertest tr069test register %s %s", loid, password);
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        return (V) ResponseParser.parseSetResult(reply);
    }
}
