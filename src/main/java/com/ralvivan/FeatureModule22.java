/*
 * Reads the tUserName field of showitmsconn; a missing field raises a ParseException.
 */
package com.ralvivan;

/** Design A command EG_GET_TR069ACS_USERNAME. */
public class FeatureModule22 extends FeatureModule {
    public FeatureModule22() {
        super(CommandId.EG_GET_TR069ACS_USERNAME, "sendcmd 71 othertest tr069test showitmsconn", "tUserName");
    }
}
