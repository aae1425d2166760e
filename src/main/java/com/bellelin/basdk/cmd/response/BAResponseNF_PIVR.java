/*
 * Reads a push with an ack stored by the base class and three values from params 1 to 3: group id,
 * reply status as an int, and user id. NF_NIVR puts its status last instead, so indexes cannot be
 * copied between the two classes.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NF_PIVR: its values in param order.
 */
public class BAResponseNF_PIVR extends BAResponseBaseNte {
    private String groupId;
    private int replyStatus;
    private String userId;

    public BAResponseNF_PIVR(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupId = response.getParam(1);
        replyStatus = response.getParamToInt(2);
        userId = response.getParam(3);
    }

    public String getGroupId() {
        return groupId;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public String getUserId() {
        return userId;
    }
}
