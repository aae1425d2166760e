package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class UpdateGroupInfoParams {
    private String userId;
    private String accountName;
    private String groupId;
    private String orderIndex;
    private String sessionId;
    private String deviceId;
    private String desc;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** The invitation's remark, as the app passes it fourth (the request's Desc). */
    public void setAddDate(String addDate) {
        this.desc = addDate;
    }

    public void setOrderIndex(String orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDesc() {
        return desc;
    }
}
