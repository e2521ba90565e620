/*
 * Maps the IssueResult field of showinformstatus to the ItmsStatus.IssueResult constant of the
 * same name.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import java.text.ParseException;

/** Design A command EG_GET_TR069_STATUS_ISSUERESULT. */
public class FeatureModule28 extends FeatureModule {
    public FeatureModule28() {
        super(CommandId.EG_GET_TR069_STATUS_ISSUERESULT, "sendcmd 71 othertest tr069test showinformstatus", "IssueResult");
    }

    @Override
    public <V> V parseResult(String reply) throws ParseException {
        // A missing field raises a ParseException; a value that names no constant makes valueOf
        // throw IllegalArgumentException.
        return (V) ItmsStatus.IssueResult.valueOf(value(reply));
    }
}
