package com.ralvivan;

/** Design A command EG_SET_TR069ACS_PASSWORD, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule52 extends FeatureModule52 {
}
