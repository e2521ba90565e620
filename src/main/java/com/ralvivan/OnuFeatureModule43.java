package com.ralvivan;

/** Design A command EG_GET_AREA_CODE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule43 extends FeatureModule43 {
}
