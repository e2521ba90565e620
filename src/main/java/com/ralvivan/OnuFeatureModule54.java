package com.ralvivan;

/** Design A command EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule54 extends FeatureModule54 {
}
