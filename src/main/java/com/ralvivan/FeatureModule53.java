/*
 * Binds EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME to a tr069test setconnrequser template with
 * one %s slot and a null third argument.
 */
package com.ralvivan;

/** Design A command EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME. */
public class FeatureModule53 extends FeatureModule {
    public FeatureModule53() {
        super(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME, "sendcmd 71 othertest tr069test setconnrequser %s", null);
    }
}
