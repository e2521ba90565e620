/*
 * Saves the database with a fixed line; the reply is parsed as a set result.
 */
package com.ralvivan;

/** Design A command EG_SET_SAVE_DB. */
public class FeatureModule08 extends FeatureModule {
    public FeatureModule08() {
        super(CommandId.EG_SET_SAVE_DB, "sendcmd 71 othertest savedb", null);
    }
}
