package com.ralvivan;

/** Design A command EG_GET_OPTICAL_STATE, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule64 extends FeatureModule64 {
}
