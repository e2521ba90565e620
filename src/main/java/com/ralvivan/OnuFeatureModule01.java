package com.ralvivan;

/** Design A command EG_HEARTBEAT, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule01 extends FeatureModule01 {
}
