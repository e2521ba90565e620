package com.ralvivan;

/** Design A command EG_GET_TR069ACS_PASSWORD, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule23 extends FeatureModule23 {
}
