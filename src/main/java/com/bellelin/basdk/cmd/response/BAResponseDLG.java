package com.bellelin.basdk.cmd.response;

/**
 * Reply or push DLG: its values in param order.
 */
public class BAResponseDLG extends ABSResponse {
    private String groupID;

    public BAResponseDLG(BAResponse response) {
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
