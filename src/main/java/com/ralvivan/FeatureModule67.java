/*
 * Binds EG_GET_WAN_INDEX to a GetWanIndexCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_GET_WAN_INDEX. */
public class FeatureModule67 extends FeatureModule {
    public FeatureModule67() {
        super(CommandId.EG_GET_WAN_INDEX, new GetWanIndexCommand());
    }
}
