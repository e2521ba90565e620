package com.ralvivan;

import java.util.HashMap;

public class Vdsl2ProfileInfo extends BaseSpeedInfo {
    public String unsetValue = "-";

    public Vdsl2ProfileInfo() {
        this.name = "NameVl_VDSL2profile";
        this.title = "VDSL2 Profile";
        this.subTitle = "phy_down";
        this.unit = "";
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(this.nameKey, this.name);
        hashMap.put(this.valueKey, unsetValue);
        hashMap.put(this.unitKey, "");
        return hashMap;
    }

    @Override
    public Object formatValue(Object obj) {
        if (obj == null) {
            return "-";
        }
        if ("0".equals(obj)) {
            return "-";
        }
        return obj;
    }
}
