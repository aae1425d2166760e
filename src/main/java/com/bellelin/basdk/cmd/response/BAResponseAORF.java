/*
 * Reads a push that carries an ack plus three params: the invited group, a reply status as an int,
 * and a user id. transResponse first lets the base class store the ack, then reads params 0 to 2
 * in that order.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push AORF: its values in param order.
 */
public class BAResponseAORF extends BAResponseBaseNte {
    private String invitedGroupId;
    private int replyStatus;
    private String userId;

    public BAResponseAORF(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        super.transResponse(response);
        invitedGroupId = response.getParam(0);
        replyStatus = response.getParamToInt(1);
        userId = response.getParam(2);
    }

    public String getInvitedGroupId() {
        return invitedGroupId;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public String getUserId() {
        return userId;
    }
}
