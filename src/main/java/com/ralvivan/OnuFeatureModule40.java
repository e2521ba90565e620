package com.ralvivan;

/** Design A command EG_SET_OPTICAL_MAPPING_TO_LAN, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule40 extends FeatureModule40 {
}
