package com.ralvivan;

/** Design A command EG_SET_TR069ACS_URL, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule50 extends FeatureModule50 {
}
