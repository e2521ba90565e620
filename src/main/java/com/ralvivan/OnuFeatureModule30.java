package com.ralvivan;

/** Design A command EG_GET_LOID_AUTH, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule30 extends FeatureModule30 {
}
