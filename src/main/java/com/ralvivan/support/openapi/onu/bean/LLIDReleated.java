package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON LLID related counters.
 */
public final class LLIDReleated {
    public String llid;
    public String state;
    /** GEM port, T-CONT count and LLID as the devices of design A report them. */
    public String GEMPORT;
    public String TCONTS;
    public String LLID;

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
