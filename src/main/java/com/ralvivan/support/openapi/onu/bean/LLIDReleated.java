package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON LLID related counters.
 */
public final class LLIDReleated {
    public String llid;
    public String state;

    public String getLlid() {
        return llid;
    }

    public void setLlid(String llid) {
        this.llid = llid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
