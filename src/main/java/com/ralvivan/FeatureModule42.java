/*
 * Binds EG_SET_PSP_SET_RDPAWANTYPE to a wancdbg setwantype template with one %s slot; third
 * argument null.
 */
package com.ralvivan;

/** Design A command EG_SET_PSP_SET_RDPAWANTYPE. */
public class FeatureModule42 extends FeatureModule {
    public FeatureModule42() {
        super(CommandId.EG_SET_PSP_SET_RDPAWANTYPE, "sendcmd 71 wancdbg setwantype %s", null);
    }
}
