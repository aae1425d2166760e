package com.bellelin.basdk.cmd.response;

/**
 * The group call banner (reply to the room-user query, 460): the group and its rooms (roomInfo,
 * "roomID,roomName" entries).
 */
public class BAResponseGCU extends ABSResponse {
    private String groupID;
    private String roomInfo;

    public BAResponseGCU(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        groupID = response.getProp("groupID");
        roomInfo = response.getProp("roomInfo");
    }

    public String getGroupID() {
        return groupID;
    }

    public String getRoomInfo() {
        return roomInfo;
    }
}
