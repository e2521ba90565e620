package com.ralvivan;

import android.text.TextUtils;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import java.text.ParseException;

/** Design A command EG_SET_LOID_PWD. */
public class FeatureModule55 extends FeatureModule {
    public FeatureModule55() {
        super(CommandId.EG_SET_LOID_PWD, "sendcmd 71 pondbg setloidauth %s", null);
    }

    /** Sets LOID and password (a LoidAuthInfo) in one line; an empty password is left off. */
    @Override
    public String buildCommand(Object... args) {
        LoidAuthInfo info = (LoidAuthInfo) TextParseUtils.requireMinLength(1, args)[0];
        String line = super.buildCommand(info.getLoid());
        return TextUtils.isEmpty(info.getPassword()) ? line : line + " " + info.getPassword();
    }
}
