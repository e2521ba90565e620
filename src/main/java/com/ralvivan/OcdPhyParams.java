/*
 * Sets the OCD name key and its up and down labels.
 */
package com.ralvivan;

public class OcdPhyParams extends DslLineBase {
    public OcdPhyParams() {
        this.nameKey = "NameVl_OCD";
        this.upKey = "OCD Up";
        this.downKey = "OCD Down";
    }
}
