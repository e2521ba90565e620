package com.ralvivan;

/** Design A command EG_RESET, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule09 extends FeatureModule09 {
}
