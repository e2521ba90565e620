package com.ralvivan;

/** Design A command EG_GET_PON_TYPE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule66 extends FeatureModule66 {
}
