package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_GROUP_NRA: its values in param order, after the notice type in param 0.
 */
public class BAResponseNTE_GROUP_NRA extends BAResponseBaseNte {
    private String groupID;

    public BAResponseNTE_GROUP_NRA(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupID = response.getParam(1);
    }

    public String getGroupID() {
        return groupID;
    }
}
