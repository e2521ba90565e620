package com.ralvivan;

/** Design A command EG_GET_WAN_INDEX, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule67 extends FeatureModule67 {
}
