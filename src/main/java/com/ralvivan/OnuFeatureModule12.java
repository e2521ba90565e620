package com.ralvivan;

/** Design A command EG_GET_BASE_MAC, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule12 extends FeatureModule12 {
}
