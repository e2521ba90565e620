/*
 * Binds EG_GET_OTHER_LINK_STATE to a GetOtherLinkStateCommand rather than a shell template.
 */
package com.ralvivan;

/** Design A command EG_GET_OTHER_LINK_STATE. */
public class FeatureModule75 extends FeatureModule {
    public FeatureModule75() {
        super(CommandId.EG_GET_OTHER_LINK_STATE, new GetOtherLinkStateCommand());
    }
}
