/*
 * Reads a reply carrying a creation date as a long from param 0 and an id from param 1. The
 * getters return these values once transResponse has run.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push CC: its values in param order.
 */
public class BAResponseCC extends ABSResponse {
    private long createDate;
    private String id;

    public BAResponseCC(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        createDate = response.getParamToLong(0);
        id = response.getParam(1);
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }
}
