package com.ralvivan;

/** Design A command EG_GET_DEV_INFO, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule11 extends FeatureModule11 {
}
