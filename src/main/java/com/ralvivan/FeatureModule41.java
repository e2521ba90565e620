/*
 * Binds EG_ACTIVE_PARTITION to a SetPonTypeCommand instead of a shell template.
 */
package com.ralvivan;

/** Design A command EG_ACTIVE_PARTITION. */
public class FeatureModule41 extends FeatureModule {
    public FeatureModule41() {
        super(CommandId.EG_ACTIVE_PARTITION, new SetPonTypeCommand());
    }
}
