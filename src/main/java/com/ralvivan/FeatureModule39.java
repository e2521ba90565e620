/*
 * Binds EG_GET_MAPPING_LAN to one fixed shell line and the name MapLan.
 */
package com.ralvivan;

/** Design A command EG_GET_MAPPING_LAN. */
public class FeatureModule39 extends FeatureModule {
    public FeatureModule39() {
        super(CommandId.EG_GET_MAPPING_LAN, "sendcmd 71 lancdbg showmaplan", "MapLan");
    }
}
