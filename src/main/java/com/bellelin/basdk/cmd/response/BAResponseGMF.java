/*
 * Reads a reply naming a group (param 0) and its new name (param 1). Both stay strings, exactly as
 * the response holds them.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GMF: its values in param order.
 */
public class BAResponseGMF extends ABSResponse {
    private String groupID;
    private String newName;

    public BAResponseGMF(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        groupID = response.getParam(0);
        newName = response.getParam(1);
    }

    public String getGroupID() {
        return groupID;
    }

    public String getNewName() {
        return newName;
    }
}
