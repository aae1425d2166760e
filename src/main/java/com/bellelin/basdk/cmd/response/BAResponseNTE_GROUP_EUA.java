package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_GROUP_EUA: its values in param order.
 */
public class BAResponseNTE_GROUP_EUA extends BAResponseBaseNte {
    private String groupID;
    private String userIDs;
    private String userNames;

    public BAResponseNTE_GROUP_EUA(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupID = response.getParam(0);
        userIDs = response.getParam(1);
        userNames = response.getParam(2);
    }

    public String getGroupID() {
        return groupID;
    }

    public String getUserIDs() {
        return userIDs;
    }

    public String getUserNames() {
        return userNames;
    }
}
