package tb.mtguiengine.mtgui.model;

/**
 * The breakout room this session is in; roomId 0 is the main meeting.
 */
public class RoomInfo {
    public int roomId;
    public String roomName;

    public RoomInfo(int roomId, String roomName) {
        this.roomId = roomId;
        this.roomName = roomName;
    }

    public void clear() {
        roomId = 0;
        roomName = "";
    }
}
