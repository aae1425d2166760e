/*
 * Holds the fields of a group list request: group id and name, mute type and mute ids, a type, an
 * ssid and a relation type. The int fields type and relationType read 0 until set; user id, device
 * id and timestamp have getters only.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class GroupListRequest {
    private String groupId;
    private String muteType;
    private int type;
    /**
     * Several mute ids travel as one string, so the caller joins them before setMuteIds.
     */
    private String muteIds;
    private String groupName;
    private String ssid;
    private int relationType;
    private String userId;
    private String deviceId;
    /**
     * The timestamp is kept as a string, not a number, and is not parsed here.
     */
    private String timestamp;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMuteType() {
        return muteType;
    }

    public void setMuteType(String muteType) {
        this.muteType = muteType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMuteIds() {
        return muteIds;
    }

    public void setMuteIds(String muteIds) {
        this.muteIds = muteIds;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
