package com.ralvivan;

/** Design A command EG_GET_LASER_RX, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule33 extends FeatureModule33 {
}
