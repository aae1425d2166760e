package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_GROUP_EGT: its values in param order, after the notice type in param 0.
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
        groupID = response.getParam(1);
        ownerID = response.getParam(2);
        ssid = response.getParam(3);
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
