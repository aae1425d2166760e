package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NF_RIG: its values in param order.
 */
public class BAResponseNF_RIG extends BAResponseBaseNte {
    private String groupId;

    public BAResponseNF_RIG(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupId = response.getParam(1);
    }

    public String getGroupId() {
        return groupId;
    }
}
