/*
 * Reads a reply giving a group id, a nickname and a user id from params 0, 1 and 2.
 * BAResponseGSMNI holds the same values but reads them from params 1 to 3, so the indexes differ
 * between the two classes.
 */
package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GSMN: its values in param order.
 */
public class BAResponseGSMN extends ABSResponse {
    private String groupID;
    private String nickName;
    private String userID;

    public BAResponseGSMN(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        groupID = response.getParam(0);
        nickName = response.getParam(1);
        userID = response.getParam(2);
    }

    public String getGroupID() {
        return groupID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserID() {
        return userID;
    }
}
