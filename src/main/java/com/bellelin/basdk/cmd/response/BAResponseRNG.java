/*
 * Reads the group ID from param 0 and its name from param 1, with no base-class parsing before
 * them.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push RNG: its values in param order.
 */
public class BAResponseRNG extends ABSResponse {
    private String groupID;
    private String groupName;

    public BAResponseRNG(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        groupID = response.getParam(0);
        groupName = response.getParam(1);
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }
}
