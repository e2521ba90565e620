/*
 * Reads ModelName from the showdevinfo reply; a missing field raises a ParseException.
 */
package com.ralvivan;

/** Design A command EG_GET_CPE_MODELNAME. */
public class FeatureModule19 extends FeatureModule {
    public FeatureModule19() {
        super(CommandId.EG_GET_CPE_MODELNAME, "sendcmd 71 othertest tr069test showdevinfo", "ModelName");
    }
}
