/*
 * Sets the inherited name, upKey and downKey to INP values.
 */
package com.ralvivan;

public class InpNameLabels extends BaseSpeedRecord{

    public InpNameLabels() {
        super.name="NameVl_INP";
        super.upKey="INP Up";
        super.downKey="INP Down";
    }

}
