package com.bellelin.basdk.cmd.response;

/**
 * Reply or push CC: its values in param order.
 */
public class BAResponseCC extends ABSResponse {
    private String createDate;
    private String id;

    public BAResponseCC(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        createDate = response.getParam(0);
        id = response.getParam(1);
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }
}
