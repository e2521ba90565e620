/*
 * Serializable pair of strings whose public fields are annotated with the JSON names key and
 * value.
 */
package com.ralvivan;

import java.io.Serializable;

/**
 * Json Key Value 数据类型
 *
 */
public class KeyValuePair implements Serializable {
    @JsonName("key")
    public String key;
    @JsonName("value")
    public String value;

    public KeyValuePair(String key, String val) {
        this.key = key;
        this.value = val;
    }
}
