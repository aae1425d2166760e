package com.bellelin.basdk.cmd.response;

/**
 * Reply or push RMU: its values in param order.
 */
public class BAResponseRMU extends ABSResponse {
    private String groupID;
    private String userIDs;

    public BAResponseRMU(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        groupID = response.getParam(0);
        userIDs = response.getParam(1);
    }

    public String getGroupID() {
        return groupID;
    }

    public String getUserIDs() {
        return userIDs;
    }
}
