/*
 * Reads the tURL field of showitmsconn; a missing field raises a ParseException.
 */
package com.ralvivan;

/** Design A command EG_GET_TR069ACS_URL. */
public class FeatureModule21 extends FeatureModule {
    public FeatureModule21() {
        super(CommandId.EG_GET_TR069ACS_URL, "sendcmd 71 othertest tr069test showitmsconn", "tURL");
    }
}
