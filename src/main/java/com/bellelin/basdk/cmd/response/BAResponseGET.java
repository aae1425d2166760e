package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GET: its values in param order.
 */
public class BAResponseGET extends ABSResponse {
    private String groupID;

    public BAResponseGET(BAResponse response) {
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
