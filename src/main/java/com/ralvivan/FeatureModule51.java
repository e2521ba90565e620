/*
 * Binds EG_SET_TR069ACS_USERNAME to a tr069test setacsuser template with one %s slot; third
 * argument null.
 */
package com.ralvivan;

/** Design A command EG_SET_TR069ACS_USERNAME. */
public class FeatureModule51 extends FeatureModule {
    public FeatureModule51() {
        super(CommandId.EG_SET_TR069ACS_USERNAME, "sendcmd 71 othertest tr069test setacsuser %s", null);
    }
}
