/*
 * Binds E_GET_PON_INFO_LLID to the fixed pondbg showeponauth line and the name LLID.
 */
package com.ralvivan;

/** Design A command E_GET_PON_INFO_LLID. */
public class FeatureModule58 extends FeatureModule {
    public FeatureModule58() {
        super(CommandId.E_GET_PON_INFO_LLID, "sendcmd 71 pondbg showeponauth", "LLID");
    }
}
