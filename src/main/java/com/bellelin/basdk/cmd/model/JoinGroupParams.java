package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them: a
 * grouping and its new name, which goes out as the second param.
 */
public class JoinGroupParams {
    private String groupId;
    private String inviteCode;

    public void setGroupName(String groupName) {
        this.inviteCode = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
