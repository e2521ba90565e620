package com.ralvivan;

/** Design A command EG_GET_WAN_INFO, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule06 extends FeatureModule06 {
}
