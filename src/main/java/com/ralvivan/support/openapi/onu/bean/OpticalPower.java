/*
 * Holds received and transmitted optical power as strings. Each starts at the NA placeholder until
 * a reading is set.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 光通信参数
 */
public final class OpticalPower {


    /**
     * Comparing against this constant tells a reading that was never set from a real one.
     */
    public static final String powerDefaultValue = "NA";
    /**
     * 收光
     */
    public String rxPower = powerDefaultValue;
    /**
     * 发光
     */
    public String txPower = powerDefaultValue;

    public String getRxPower() {
        return rxPower;
    }

    public String getTxPower() {
        return txPower;
    }

    public void setRxPower(String rxPower) {
        this.rxPower = rxPower;
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }
}
