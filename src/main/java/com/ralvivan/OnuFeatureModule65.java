package com.ralvivan;

/** Design A command EG_GET_LAN_STATUS, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule65 extends FeatureModule65 {
}
