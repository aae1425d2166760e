package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GST: its values in param order.
 */
public class BAResponseGST extends ABSResponse {
    private String groupID;

    public BAResponseGST(BAResponse response) {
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
