package com.bellelin.basdk.data;

/**
 * A call room shown in a group chat's call banner.
 */
public class BACallMember {
    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
