package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_GROUP_ERA: its values in param order.
 */
public class BAResponseNTE_GROUP_ERA extends BAResponseBaseNte {
    private String groupID;
    private String userIDs;

    public BAResponseNTE_GROUP_ERA(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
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
