/*
 * Sets the name, upstream and downstream keys used to read a DSL line's CRC counters.
 */
package com.ralvivan;

public class CrcDslLineInfo extends DslLineBase {
    public CrcDslLineInfo() {
        nameKey = "NameVl_CRC";
        upKey = "CRC Up";
        downKey = "CRC Down";
    }
}
