/*
 * Reads a reply naming a group in param 0 and its owner's id in param 1, both as strings, and
 * returns them through getters.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GUO: its values in param order.
 */
public class BAResponseGUO extends ABSResponse {
    private String groupID;
    private String ownerID;

    public BAResponseGUO(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        groupID = response.getParam(0);
        ownerID = response.getParam(1);
    }

    public String getGroupID() {
        return groupID;
    }

    public String getOwnerID() {
        return ownerID;
    }
}
