package com.ralvivan;

/** Design A command EG_CREATE_WAN, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule05 extends FeatureModule05 {
}
