/*
 * Maps the ConnReqState field of showinformstatus to the ItmsStatus.ConnReqState constant of the
 * same name.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import java.text.ParseException;

/** Design A command EG_GET_TR069_STATUS_CONNREQSTATE. */
public class FeatureModule27 extends FeatureModule {
    public FeatureModule27() {
        super(CommandId.EG_GET_TR069_STATUS_CONNREQSTATE, "sendcmd 71 othertest tr069test showinformstatus", "ConnReqState");
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // A missing field raises a ParseException; a value that names no constant makes valueOf
        // throw IllegalArgumentException.
        return (V) ItmsStatus.ConnReqState.valueOf(value(reply));
    }
}
