package com.bellelin.basdk.data;

/**
 * A group call room: its name, the group it belongs to and the ids of the users in it.
 */
public class CallRoomInfo extends MeetingGroup {
    private String roomName;
    private String groupId;
    private String memberIds;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }
}
