package com.bellelin.basdk.cmd.response;

/**
 * Reply or push GSMNI: its values in param order.
 */
public class BAResponseGSMNI extends ABSResponse {
    private String groupId;
    private String nickName;
    private String userId;

    public BAResponseGSMNI(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        groupId = response.getParam(0);
        nickName = response.getParam(1);
        userId = response.getParam(2);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }
}
