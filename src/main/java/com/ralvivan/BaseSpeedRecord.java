/*
 * Turns a parameter map into one row holding a name, an up value and a down value, each under a
 * configurable key. buildMap stores the map first, so that getUpValue and getDownValue, which
 * subclasses can override, read from it. toMap ignores params and puts defaultValue in both value
 * slots.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSpeedRecord {

    public String upKey;
    public String name;
    public String upValue;
    public String downKey;
    public String downValueName;

    public String nameKey = "phy_name";
    public String upStatusKey = "phy_up";
    public String downStatusKey = "phy_down";
    public String defaultValue = "0";

    public String valueKey;

    public Map<String,Object> params;

    public Object getUpValue()
    {
        return getParam(upKey);
    }

    public Object getDownValue() {
        return getParam(downKey);
    }

    /**
     * Returns the string "0" when params is null or lacks the key, so a missing key never yields
     * null.
     */
    public Object getParam(String keyString)
    {
        if(params != null && params.containsKey(keyString))
        {
            return params.get(keyString);
        }
        return "0";
    }


    public HashMap<String, Object> buildMap(Map<String,Object> params)
    {
        // The map stays in the field, so later getter calls keep reading this same map.
        this.params = params;
        HashMap<String,Object> item = new HashMap<>();
        item.put(nameKey, name);
        item.put(upStatusKey, getUpValue());
        item.put(downStatusKey, getDownValue());
        return item;
    }

    public HashMap<String, Object> toMap()
    {
        HashMap<String,Object> item  = new HashMap<>();
        item.put(nameKey, name);
        item.put(upStatusKey, defaultValue);
        item.put(downStatusKey, defaultValue);
        return item;
    }

}
