/*
 * Reads SoftwareVersion from showdevinfo; a reply without that field raises a ParseException.
 */
package com.ralvivan;

/** Design A command EG_GET_CPE_SOFTWAREVERSION. */
public class FeatureModule17 extends FeatureModule {
    public FeatureModule17() {
        super(CommandId.EG_GET_CPE_SOFTWAREVERSION, "sendcmd 71 othertest tr069test showdevinfo", "SoftwareVersion");
    }
}
