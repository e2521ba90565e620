package com.ralvivan;

/** Design A command EG_GET_TR069ACS_USERNAME, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule22 extends FeatureModule22 {
}
