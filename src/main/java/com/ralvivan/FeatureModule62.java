package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import java.text.ParseException;

/** Design A command EG_SET_AREA_CODE. */
public class FeatureModule62 extends FeatureModule {
    public FeatureModule62() {
        super(CommandId.EG_SET_AREA_CODE, "sendcmd 71 othertest setareacode %s", null);
    }

    /** Sets area code (its number) and operator from an AreaCodeInfo. */
    @Override
    public String buildCommand(Object... args) {
        AreaCodeInfo info = (AreaCodeInfo) TextParseUtils.requireMinLength(1, args)[0];
        return super.buildCommand(info.getAreaCode().toString()) + " " + info.getOperator().name();
    }
}
