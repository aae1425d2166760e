package com.bellelin.basdk.cmd.response;

/**
 * Reply to a group call room's creation (457): the result message ("succeed") and the room's id.
 */
public class BAResponseGCC extends ABSResponse {
    private String resultMsg;
    private String roomId;

    public BAResponseGCC(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        resultMsg = response.getProp("resultMsg");
        roomId = response.getProp("roomID");
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getRoomId() {
        return roomId;
    }
}
