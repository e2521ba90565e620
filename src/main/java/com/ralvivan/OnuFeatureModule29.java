package com.ralvivan;

/** Design A command EG_GET_LOID_INFO, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule29 extends FeatureModule29 {
}
