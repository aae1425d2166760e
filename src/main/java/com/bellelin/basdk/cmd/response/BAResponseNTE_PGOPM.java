/*
 * Once the base class has parsed, reads the group ID from param 0 and the message ID from param 1.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NTE_PGOPM: its values in param order.
 */
public class BAResponseNTE_PGOPM extends BAResponseBaseNte {
    private String groupID;
    private String msgID;

    public BAResponseNTE_PGOPM(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupID = response.getParam(0);
        msgID = response.getParam(1);
    }

    public String getGroupID() {
        return groupID;
    }

    public String getMsgID() {
        return msgID;
    }
}
