package com.bellelin.basdk.cmd.response;

/**
 * Push of a group call room (the notice of a room command, 457–462): the props the room command
 * carries (createID, groupID, roomID, roomName, invitedIDs, roomClose), what was done to the room
 * (optype: createinvited, invited, join, quit) and whether the room is new (isFirst, "1").
 */
public class BAResponseGNC extends ABSResponse {
    private String isFirst;
    private String createID;
    private String groupID;
    private String roomID;
    private String roomName;
    private String invitedIDs;
    private int roomClose;
    private String optype;

    public BAResponseGNC(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        isFirst = response.getProp("isFirst");
        createID = response.getProp("createID");
        groupID = response.getProp("groupID");
        roomID = response.getProp("roomID");
        roomName = response.getProp("roomName");
        invitedIDs = response.getProp("invitedIDs");
        roomClose = response.getPropToInt("roomClose");
        optype = response.getProp("optype");
    }

    public String getIsFirst() {
        return isFirst;
    }

    public String getCreateID() {
        return createID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getInvitedIDs() {
        return invitedIDs;
    }

    public int getRoomClose() {
        return roomClose;
    }

    public String getOptype() {
        return optype;
    }
}
