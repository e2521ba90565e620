/*
 * Binds EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD to a tr069test setconnreqpwd template with one
 * %s slot and a null third argument.
 */
package com.ralvivan;

/** Design A command EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD. */
public class FeatureModule54 extends FeatureModule {
    public FeatureModule54() {
        super(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD, "sendcmd 71 othertest tr069test setconnreqpwd %s", null);
    }
}
