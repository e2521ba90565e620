/*
 * Binds G_SET_GPON_PASSWORD to a SetSnPasswordCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command G_SET_GPON_PASSWORD. */
public class FeatureModule46 extends FeatureModule {
    public FeatureModule46() {
        super(CommandId.G_SET_GPON_PASSWORD, new SetSnPasswordCommand());
    }
}
