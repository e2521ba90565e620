/*
 * Binds EG_SET_TR069ACS_PASSWORD to a tr069test setacspwd template with one %s slot; third
 * argument null.
 */
package com.ralvivan;

/** Design A command EG_SET_TR069ACS_PASSWORD. */
public class FeatureModule52 extends FeatureModule {
    public FeatureModule52() {
        super(CommandId.EG_SET_TR069ACS_PASSWORD, "sendcmd 71 othertest tr069test setacspwd %s", null);
    }
}
