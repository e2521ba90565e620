/*
 * Row description for a VDSL2 profile; toPhyMap always reports the unset placeholder as the up
 * value and an empty down value, and normalizeValue turns missing values into the placeholder.
 */
package com.ralvivan;

import java.util.HashMap;

public class Vdsl2ProfileInfo extends DslLineInfo {
    public String unsetValue = "-";

    public Vdsl2ProfileInfo() {
        this.nameKey = "NameVl_VDSL2profile";
        this.upKey = "VDSL2 Profile";
        this.downKey = "phy_down";
        this.unit = "";
    }

    @Override
    public HashMap<String, Object> toPhyMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(this.phyNameKey, this.nameKey);
        hashMap.put(this.phyUpKey, unsetValue);
        hashMap.put(this.phyDownKey, "");
        return hashMap;
    }

    @Override
    public Object normalizeValue(Object obj) {
        if (obj == null) {
            return "-";
        }
        // Only the String 0 matches; an Integer 0 is returned unchanged.
        if ("0".equals(obj)) {
            return "-";
        }
        return obj;
    }
}
