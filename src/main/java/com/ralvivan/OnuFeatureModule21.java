package com.ralvivan;

/** Design A command EG_GET_TR069ACS_URL, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule21 extends FeatureModule21 {
}
