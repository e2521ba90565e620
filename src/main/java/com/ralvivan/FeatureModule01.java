package com.ralvivan;

/** Design A command EG_HEARTBEAT. */
public class FeatureModule01 extends FeatureModule {
    public FeatureModule01() {
        super(CommandId.EG_HEARTBEAT, new HeartbeatCommand());
    }
}
