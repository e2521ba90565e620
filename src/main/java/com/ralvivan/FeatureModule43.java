/*
 * Binds EG_GET_AREA_CODE to the showdevinfo shell line and turns its reply into an AreaCodeInfo,
 * matching the area code against each AreaCode's toString() and the Operator value against each
 * Operator's name().
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import java.text.ParseException;

/** Design A command EG_GET_AREA_CODE. */
public class FeatureModule43 extends FeatureModule {
    public FeatureModule43() {
        super(CommandId.EG_GET_AREA_CODE, "sendcmd 71 othertest showdevinfo", "AreaCode");
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        AreaCodeInfo info = new AreaCodeInfo();
        String code = value(reply);
        // There is no break, so the last matching constant wins; with no match the field stays as
        // new AreaCodeInfo() left it.
        for (AreaCodeInfo.AreaCode c : AreaCodeInfo.AreaCode.values()) {
            if (c.toString().equals(code)) {
                info.setAreaCode(c);
            }
        }
        String operator = ResponseParser.valueOf(reply, "Operator");
        for (AreaCodeInfo.Operator o : AreaCodeInfo.Operator.values()) {
            if (o.name().equals(operator)) {
                info.setOperator(o);
            }
        }
        // The caller picks V and the cast is unchecked, so a V other than AreaCodeInfo fails only
        // where the result is used.
        return (V) info;
    }
}
