/*
 * Reads a reply carrying an fguid string in param 0 and a point value as a long in param 1, and
 * exposes both through getters.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push FST: its values in param order.
 */
public class BAResponseFST extends ABSResponse {
    private String fguid;
    private long point;

    public BAResponseFST(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        fguid = response.getParam(0);
        point = response.getParamToLong(1);
    }

    public String getFguid() {
        return fguid;
    }

    public long getPoint() {
        return point;
    }
}
