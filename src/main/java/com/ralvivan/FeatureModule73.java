/*
 * Binds E_GET_PON_MAC_STAT to a GetPonMacStatCommand, as EG_GET_PON_STAT also does.
 */
package com.ralvivan;

/** Design A command E_GET_PON_MAC_STAT. */
public class FeatureModule73 extends FeatureModule {
    public FeatureModule73() {
        super(CommandId.E_GET_PON_MAC_STAT, new GetPonMacStatCommand());
    }
}
