/*
 * Reads a push carrying an ack plus six string params at indexes 1 to 6: description, group id,
 * operation date, user id, user name and gID. Param 0 is skipped, and the date is kept as text
 * rather than parsed.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push NF_NIVU: its values in param order.
 */
public class BAResponseNF_NIVU extends BAResponseBaseNte {
    private String desc;
    private String groupID;
    private String opraDate;
    private String userID;
    private String userName;
    private String gID;

    public BAResponseNF_NIVU(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        // Must run first so that getAck returns the push's ack rather than null.
        super.transResponse(response);
        desc = response.getParam(1);
        groupID = response.getParam(2);
        opraDate = response.getParam(3);
        userID = response.getParam(4);
        userName = response.getParam(5);
        gID = response.getParam(6);
    }

    public String getDesc() {
        return desc;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getOpraDate() {
        return opraDate;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getgID() {
        return gID;
    }
}
