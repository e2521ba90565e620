/*
 * Binds EG_SET_OPTICAL_MAPPING_TO_LAN to a shell template with one %s slot; the third argument is
 * null.
 */
package com.ralvivan;

/** Design A command EG_SET_OPTICAL_MAPPING_TO_LAN. */
public class FeatureModule40 extends FeatureModule {
    public FeatureModule40() {
        super(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN, "sendcmd 71 lancdbg setmaplan %s", null);
    }
}
