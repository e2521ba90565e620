/*
 * Binds EG_GET_WAN_STATUS to a GetWanStatusCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_GET_WAN_STATUS. */
public class FeatureModule68 extends FeatureModule {
    public FeatureModule68() {
        super(CommandId.EG_GET_WAN_STATUS, new GetWanStatusCommand());
    }
}
