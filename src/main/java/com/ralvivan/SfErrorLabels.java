/*
 * Sets the SF error name key and its up and down labels.
 */
package com.ralvivan;

public class SfErrorLabels extends DslLineBase {
    public SfErrorLabels() {
        this.nameKey = "NameVl_SFERR";
        this.upKey = "SFErr Up";
        this.downKey = "SFErr Down";
    }
}
