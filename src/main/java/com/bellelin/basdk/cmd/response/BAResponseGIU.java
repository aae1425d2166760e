package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GIU: its values in param order.
 */
public class BAResponseGIU extends ABSResponse {
    private String groupID;

    public BAResponseGIU(BAResponse response) {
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
