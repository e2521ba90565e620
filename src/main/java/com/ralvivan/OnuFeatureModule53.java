package com.ralvivan;

/** Design A command EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule53 extends FeatureModule53 {
}
