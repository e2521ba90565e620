package com.ralvivan;

/** Design A command EG_GET_WAN_STATUS, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule68 extends FeatureModule68 {
}
