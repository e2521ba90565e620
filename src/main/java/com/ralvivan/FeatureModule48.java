/*
 * Binds EG_SET_CPE_MANUFACTUREROUI to a SetTr069OuiCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_SET_CPE_MANUFACTUREROUI. */
public class FeatureModule48 extends FeatureModule {
    public FeatureModule48() {
        super(CommandId.EG_SET_CPE_MANUFACTUREROUI, new SetTr069OuiCommand());
    }
}
