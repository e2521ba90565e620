package com.ralvivan;

/** Design A command EG_GET_LASER_TX, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule34 extends FeatureModule34 {
}
