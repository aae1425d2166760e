package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GRU: its values in param order.
 */
public class BAResponseGRU extends ABSResponse {
    private String groupID;

    public BAResponseGRU(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        groupID = response.getParam(0);
    }

    public String getGroupID() {
        return groupID;
    }
}
