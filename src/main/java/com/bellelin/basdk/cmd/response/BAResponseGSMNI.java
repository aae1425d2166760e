package com.bellelin.basdk.cmd.response;

/**
 * The group notice 803 NNN (a member's nickname in a group): after the kind, the group, the
 * nickname and the member.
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
        groupId = response.getParam(1);
        nickName = response.getParam(2);
        userId = response.getParam(3);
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
