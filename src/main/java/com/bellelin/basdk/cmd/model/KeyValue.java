/*
 * Pairs a label with a value as two plain strings, both null until their setters are called.
 */
package com.bellelin.basdk.cmd.model;

public class KeyValue {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
