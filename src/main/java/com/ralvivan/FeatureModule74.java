/*
 * Binds G_GET_GEMSTAT_INFO to a GetGemStatCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command G_GET_GEMSTAT_INFO. */
public class FeatureModule74 extends FeatureModule {
    public FeatureModule74() {
        super(CommandId.G_GET_GEMSTAT_INFO, new GetGemStatCommand());
    }
}
