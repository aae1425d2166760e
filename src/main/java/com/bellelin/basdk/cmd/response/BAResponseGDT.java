package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GDT: its values in param order.
 */
public class BAResponseGDT extends ABSResponse {
    private String groupID;

    public BAResponseGDT(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        groupID = response.getParam(0);
    }

    public String getGroupID() {
        return groupID;
    }
}
