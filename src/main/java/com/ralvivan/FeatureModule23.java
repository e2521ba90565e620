/*
 * Reads the tUserPassword field of showitmsconn; a reply without it raises a ParseException.
 */
package com.ralvivan;

/** Design A command EG_GET_TR069ACS_PASSWORD. */
public class FeatureModule23 extends FeatureModule {
    public FeatureModule23() {
        super(CommandId.EG_GET_TR069ACS_PASSWORD, "sendcmd 71 othertest tr069test showitmsconn", "tUserPassword");
    }
}
