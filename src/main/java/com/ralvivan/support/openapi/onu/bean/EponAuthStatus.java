package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON registration: the LLID the OLT gave and whether the ONU is registered.
 */
public final class EponAuthStatus extends XPonAuthCommon {
    public String llid;

    public String getLlid() {
        return llid;
    }

    public void setLlid(String llid) {
        this.llid = llid;
    }
}
