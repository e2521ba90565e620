package com.ralvivan.support.openapi.onu.bean;

/**
 * What the GPON and EPON registration states share.
 */
public abstract class XPonAuthCommon {

    public boolean registerAuthState;

    public boolean getRegisterAuthState() {
        return registerAuthState;
    }

    public void setRegisterAuthState(boolean registerAuthState) {
        this.registerAuthState = registerAuthState;
    }
}
