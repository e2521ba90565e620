package com.ralvivan;

import android.text.TextUtils;
import com.ralvivan.support.openapi.onu.bean.Wan;
import java.text.ParseException;

/** Design A command EG_DEL_WAN. */
public class FeatureModule07 extends FeatureModule {
    public FeatureModule07() {
        super(CommandId.EG_DEL_WAN, "sendcmd 71 wancdbg delwan %s", null);
    }

    /** Deletes the WAN by its interface name, or by its service model when it has none. */
    @Override
    public String buildCommand(Object... args) {
        Wan wan = (Wan) TextParseUtils.requireMinLength(1, args)[0];
        return super.buildCommand(TextUtils.isEmpty(wan.getInterfaceName()) ? wan.getServiceModel() : wan.getInterfaceName());
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        Boolean ok = super.parseResult(reply);
        return (V) (ok ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }
}
