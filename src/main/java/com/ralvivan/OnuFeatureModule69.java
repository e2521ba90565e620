package com.ralvivan;

/** Design A command EG_SET_WAN_INSTANCE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule69 extends FeatureModule69 {
}
