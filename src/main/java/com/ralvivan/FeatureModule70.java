/*
 * Binds G_GET_SN_PREFIX to a GetSnPrefixCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command G_GET_SN_PREFIX. */
public class FeatureModule70 extends FeatureModule {
    public FeatureModule70() {
        super(CommandId.G_GET_SN_PREFIX, new GetSnPrefixCommand());
    }
}
