/*
 * Sets the inherited name, upKey and downKey fields to fixed NCD labels.
 */
package com.ralvivan;

public class NcdConfig extends BaseSpeedRecord {
    public NcdConfig() {
        this.name = "NameVl_NCD";
        this.upKey = "NCD Up";
        this.downKey = "NCD Down";
    }
}
