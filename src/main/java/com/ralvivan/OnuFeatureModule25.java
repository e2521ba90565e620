package com.ralvivan;

/** Design A command EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule25 extends FeatureModule25 {
}
