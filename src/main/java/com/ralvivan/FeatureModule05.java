/*
 * Creates WANs through WanCommandBuilder, with a 30 s reply time-out instead of 17 s.
 */
package com.ralvivan;

/** Design A command EG_CREATE_WAN. */
public class FeatureModule05 extends FeatureModule {
    public FeatureModule05() {
        super(CommandId.EG_CREATE_WAN, new WanCommandBuilder());
        timeout = 30000;
    }
}
