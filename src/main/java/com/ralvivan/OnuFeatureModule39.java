package com.ralvivan;

/** Design A command EG_GET_MAPPING_LAN, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule39 extends FeatureModule39 {
}
