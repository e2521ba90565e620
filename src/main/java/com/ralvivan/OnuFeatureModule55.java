package com.ralvivan;

/** Design A command EG_SET_LOID_PWD, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule55 extends FeatureModule55 {
}
