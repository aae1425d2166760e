package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GSN: its values in param order.
 */
public class BAResponseGSN extends ABSResponse {
    private String groupID;

    public BAResponseGSN(BAResponse response) {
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
