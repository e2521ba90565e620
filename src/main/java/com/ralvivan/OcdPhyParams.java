package com.ralvivan;

/**
 * keyName must equal DslKeys.PhyLineKeys.PhyLineFieldKeys.OCD.
 */
public class OcdPhyParams extends DslLineBase {
    public OcdPhyParams() {
        this.keyName = "NameVl_OCD";
        this.upLabel = "OCD Up";
        this.downLabel = "OCD Down";
    }
}
