/*
 * Binds G_GET_PON_TCONT_COUNT to the fixed pondbg showtcont line and the name TcontCount.
 */
package com.ralvivan;

/** Design A command G_GET_PON_TCONT_COUNT. */
public class FeatureModule57 extends FeatureModule {
    public FeatureModule57() {
        super(CommandId.G_GET_PON_TCONT_COUNT, "sendcmd 71 pondbg showtcont", "TcontCount");
    }
}
