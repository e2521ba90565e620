/*
 * Reuses GetTr069OuiCommand's line and reply parsing for the manufacturer OUI.
 */
package com.ralvivan;

/** Design A command EG_GET_CPE_MANUFACTUREROUI. */
public class FeatureModule18 extends FeatureModule {
    public FeatureModule18() {
        super(CommandId.EG_GET_CPE_MANUFACTUREROUI, new GetTr069OuiCommand());
    }
}
