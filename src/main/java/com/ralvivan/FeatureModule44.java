/*
 * Binds EG_GET_PON_STAT to a GetPonMacStatCommand, the same command type E_GET_PON_MAC_STAT uses.
 */
package com.ralvivan;

/** Design A command EG_GET_PON_STAT. */
public class FeatureModule44 extends FeatureModule {
    public FeatureModule44() {
        super(CommandId.EG_GET_PON_STAT, new GetPonMacStatCommand());
    }
}
