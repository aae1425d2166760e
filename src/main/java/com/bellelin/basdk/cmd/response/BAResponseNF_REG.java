/*
 * Reads a push carrying an ack from the base class, plus a group id from param 1 and a group name
 * from param 2. Param 0 is not read.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NF_REG: its values in param order.
 */
public class BAResponseNF_REG extends BAResponseBaseNte {
    private String groupID;
    private String groupName;

    public BAResponseNF_REG(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupID = response.getParam(1);
        groupName = response.getParam(2);
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }
}
