/*
 * Fills the inherited DslLineBase keys for line attenuation, remote values as up and local as
 * down, in dB.
 */
package com.ralvivan;

public class LineAttenProfileInfo extends DslLineBase {
    public LineAttenProfileInfo() {
        this.nameKey = "NameVl_LineAttn";
        this.upKey = "Remote Line Atten(dB)";
        this.downKey = "Local Line Atten(dB)";
        this.unit = "dB";
    }
}
