/*
 * Reads a push whose ack comes from the base class and whose values start at param 1: the group
 * id, the invited user id, and a reply status as an int at param 3. Param 0 is not read here.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NF_NIVR: its values in param order.
 */
public class BAResponseNF_NIVR extends BAResponseBaseNte {
    private String groupId;
    private String invitedUerId;
    private int replyStatus;

    public BAResponseNF_NIVR(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        groupId = response.getParam(1);
        invitedUerId = response.getParam(2);
        replyStatus = response.getParamToInt(3);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getInvitedUerId() {
        return invitedUerId;
    }

    public int getReplyStatus() {
        return replyStatus;
    }
}
