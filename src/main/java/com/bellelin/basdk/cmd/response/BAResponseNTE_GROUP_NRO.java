package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_GROUP_NRO: its values in param order.
 */
public class BAResponseNTE_GROUP_NRO extends BAResponseBaseNte {
    private String groupID;
    private String userIDs;
    private boolean setMgr;

    public BAResponseNTE_GROUP_NRO(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupID = response.getParam(0);
        userIDs = response.getParam(1);
        setMgr = "1".equals(response.getParam(2));
    }

    public String getGroupID() {
        return groupID;
    }

    public String getUserIDs() {
        return userIDs;
    }

    public boolean isSetMgr() {
        return setMgr;
    }
}
