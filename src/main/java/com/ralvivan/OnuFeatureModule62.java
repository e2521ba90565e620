package com.ralvivan;

/** Design A command EG_SET_AREA_CODE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule62 extends FeatureModule62 {
}
