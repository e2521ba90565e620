/*
 * Reads HardwareVersion from showdevinfo; a reply without that field raises a ParseException.
 */
package com.ralvivan;

/** Design A command EG_GET_CPE_HARDWAREVERSION. */
public class FeatureModule16 extends FeatureModule {
    public FeatureModule16() {
        super(CommandId.EG_GET_CPE_HARDWAREVERSION, "sendcmd 71 othertest tr069test showdevinfo", "HardwareVersion");
    }
}
