/*
 * Sets the inherited nameKey, upKey and downKey to LCD values.
 */
package com.ralvivan;

public class LcdNameLabels extends DslLineBase{

    public LcdNameLabels() {
        super.nameKey="NameVl_LCD";
        super.upKey="LCD Up";
        super.downKey="LCD Down";
    }
    
}
