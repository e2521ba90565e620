package com.ralvivan;

/** Design A command EG_GET_WAN_NAME, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule37 extends FeatureModule37 {
}
