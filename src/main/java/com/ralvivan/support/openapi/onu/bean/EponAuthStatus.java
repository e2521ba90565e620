package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON registration state and the LLID the OLT gave.
 */
public final class EponAuthStatus extends XPonAuthCommon {
    public String llid;
    public RegStatus status = RegStatus.REG_INIT;

    public String getLlid() {
        return llid;
    }

    public void setLlid(String llid) {
        this.llid = llid;
    }

    public RegStatus getRegStatus() {
        return status;
    }

    public void setRegStatus(RegStatus status) {
        this.status = status;
    }
}
