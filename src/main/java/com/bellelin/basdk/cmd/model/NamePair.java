/*
 * Pairs a key with a value as two strings that the accessors store and return unchanged, null
 * until set.
 */
package com.bellelin.basdk.cmd.model;

public class NamePair {
    private String key;
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
