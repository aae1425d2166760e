package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class ChangeGroupParams {
    private String groupName;
    private String userId;
    private String userIds;
    private String oldGroupId;
    private String newGroupId;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public String getOldGroupId() {
        return oldGroupId;
    }

    public String getNewGroupId() {
        return newGroupId;
    }
}
