package com.ralvivan;

/** Design A command EG_GET_PON_STAT, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule44 extends FeatureModule44 {
}
