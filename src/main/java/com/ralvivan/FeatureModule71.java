/*
 * Binds G_SET_SN_PREFIX to a SetSnPrefixCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command G_SET_SN_PREFIX. */
public class FeatureModule71 extends FeatureModule {
    public FeatureModule71() {
        super(CommandId.G_SET_SN_PREFIX, new SetSnPrefixCommand());
    }
}
