package com.ralvivan;

/** Design A command EG_GET_VERSION, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule63 extends FeatureModule63 {
}
