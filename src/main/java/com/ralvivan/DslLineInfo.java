/*
 * Turns a parsed table of DSL line statistics into a three-entry map holding the line name and its
 * up and down values. Subclasses set nameKey, upKey and downKey and may override onParsed. build
 * stores the table, runs that hook, then reads both directions through getValue and
 * normalizeValue. Other helpers read attenuation, SNR and operating status from the same table.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

public abstract class DslLineInfo {

    public Object getUpValue() {
        return getValue(upKey);
    }

    public Object getDownValue() {
        return getValue(downKey);
    }

    /**
     * A missing Oper_Status yields the string "0", which has no "Showtime" in it, so the result is
     * false.
     */
    public boolean isShowtime() {
        boolean result;
        String value = (String) getValue("Oper_Status");
        if (value.contains("Showtime")) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public void onParsed() {
    }

    public String nameKey;
    public String sourceKey;
    public String infoKey;
    public String upKey;
    public String downKey;

    public String unit = "";
    public String phyNameKey = "phy_name";
    public String phyUpKey = "phy_up";
    public String phyDownKey = "phy_down";
    public String defaultValue = "0";

    public Map<String, Object> values;

    /**
     * Both a null table and a missing key give the literal "0", not defaultValue.
     */
    public Object getValue(String key) {
        if (values != null && values.containsKey(key)) {
            return values.get(key);
        }
        return "0";
    }

    /**
     * Strips whitespace and the "kbps" suffix before parsing, e.g. "1024kbps" becomes "1024" and
     * then 1024.0; a null string gives null.
     */
    public Float parseFloat(String str) {
        str = trimRate(str);
        if (str == null) return null;
        return new Float(str);
    }

    public String trimRate(String str) {
        if (str == null) return null;
        return str.trim().replace("kbps", "");
    }

    public Float getAttnDown() {
        Object v = getValue("Attn(dB) Down");
        return parseFloat((String) v);
    }

    public Float getSnrDown() {
        Object v = getValue("SNR (dB) Down");
        return parseFloat((String) v);
    }

    /**
     * Builds the result shape without reading any values, filling both directions with
     * defaultValue.
     */
    public HashMap<String, Object> toPhyMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(phyNameKey, nameKey);
        map.put(phyUpKey, defaultValue);
        map.put(phyDownKey, defaultValue);
        return map;
    }

    /**
     * The table is stored before onParsed runs, so the hook and getUpValue/getDownValue all see
     * the new values.
     */
    public HashMap<String, Object> build(Map<String, Object> values) {
        this.values = values;
        onParsed();
        HashMap<String, Object> map = new HashMap<>();
        map.put(phyNameKey, nameKey);
        map.put(phyUpKey, normalizeValue(getUpValue()));
        map.put(phyDownKey, normalizeValue(getDownValue()));
        return map;
    }

    // 纯数字的值补上单位
    protected Object normalizeValue(Object v) {
        if (v == null) {
            return "0" + unit;
        }
        String sv = (String) v;
        sv = sv.replaceAll("-", "");
        String dealed = sv.replaceAll("[0-9\\.]*", "").trim();
        if (dealed.isEmpty()) {
            return sv + unit;
        }
        return v;
    }
}
