/*
 * Binds EG_SET_WAN_INSTANCE to a SetWanInstanceCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_SET_WAN_INSTANCE. */
public class FeatureModule69 extends FeatureModule {
    public FeatureModule69() {
        super(CommandId.EG_SET_WAN_INSTANCE, new SetWanInstanceCommand());
    }
}
