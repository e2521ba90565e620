package com.ralvivan.support.openapi.onu.bean;

/**
 * What the GPON and EPON registration states share.
 */
public abstract class XPonAuthCommon {

    public enum RegStatus {
        REG_INIT, REG_STANDBY, REG_SN, REG_RANGING, REG_OPERATION, REG_POPUP, REG_EMERGENCY_STOP, REG_UNKNOWN
    }

    public boolean registerAuthState;

    public boolean getRegisterAuthState() {
        return registerAuthState;
    }

    public void setRegisterAuthState(boolean registerAuthState) {
        this.registerAuthState = registerAuthState;
    }
}
