package com.ralvivan;

/** Design A command EG_GET_TR069_STATUS_ISSUERESULT, attached by SenterOnuDevice under its CommandCode. */
public final class OnuFeatureModule28 extends FeatureModule28 {
}
