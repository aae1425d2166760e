package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_GROUP_EGT: its values in param order.
 */
public class BAResponseNTE_GROUP_EGT extends BAResponseBaseNte {
    private String groupID;
    private String ownerID;
    private String ssid;

    public BAResponseNTE_GROUP_EGT(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupID = response.getParam(0);
        ownerID = response.getParam(1);
        ssid = response.getParam(2);
    }

    public String getGroupID() {
        return groupID;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public String getSsid() {
        return ssid;
    }
}
