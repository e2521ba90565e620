package com.ralvivan;

/** Design A command EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule24 extends FeatureModule24 {
}
