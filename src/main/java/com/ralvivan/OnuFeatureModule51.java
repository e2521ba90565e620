package com.ralvivan;

/** Design A command EG_SET_TR069ACS_USERNAME, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule51 extends FeatureModule51 {
}
