package com.ralvivan;

/** Design A command EG_DEL_WAN, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule07 extends FeatureModule07 {
}
