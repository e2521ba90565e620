/*
 * Binds EG_SET_TR069ACS_URL to a tr069test setacsurl template with one %s slot; third argument
 * null.
 */
package com.ralvivan;

/** Design A command EG_SET_TR069ACS_URL. */
public class FeatureModule50 extends FeatureModule {
    public FeatureModule50() {
        super(CommandId.EG_SET_TR069ACS_URL, "sendcmd 71 othertest tr069test setacsurl %s", null);
    }
}
