package com.ralvivan;

/**
 * A phy row read from the modem's "Name: down up" table rows: nameKey is the row's phy_name,
 * upKey and downKey the parsed value keys.
 */
public class DslLineBase extends DslLineInfo {
    public DslLineBase() {
    }

    public DslLineBase(String nameKey, String upKey, String downKey, String unit) {
        this.nameKey = nameKey;
        this.upKey = upKey;
        this.downKey = downKey;
        this.unit = unit;
    }
}
