/*
 * Holds a prefix and a suffix string as a pair; both are stored and read unchanged and stay null
 * until assigned.
 */
package com.bellelin.basdk.cmd.model;

public class PairInfo {
    private String prefix;
    private String suffix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
