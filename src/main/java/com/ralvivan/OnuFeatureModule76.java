package com.ralvivan;

/** Design A command EG_GET_ITMS_INFO, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule76 extends FeatureModule76 {
}
