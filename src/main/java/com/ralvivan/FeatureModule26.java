/*
 * Maps the InformState field of showinformstatus to the ItmsStatus.InformState constant of the
 * same name.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import java.text.ParseException;

/** Design A command EG_GET_TR069_STATUS_INFORM. */
public class FeatureModule26 extends FeatureModule {
    public FeatureModule26() {
        super(CommandId.EG_GET_TR069_STATUS_INFORM, "sendcmd 71 othertest tr069test showinformstatus", "InformState");
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // A missing field raises a ParseException; a value that names no constant makes valueOf
        // throw IllegalArgumentException.
        return (V) ItmsStatus.InformState.valueOf(value(reply));
    }
}
