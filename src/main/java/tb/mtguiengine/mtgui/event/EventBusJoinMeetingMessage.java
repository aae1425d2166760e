/*
 * Event payload for joining a room. It holds the room id, the room name and the int bAutoRoom
 * flag, all set once by the constructor.
 */
package tb.mtguiengine.mtgui.event;

public class EventBusJoinMeetingMessage {
    public int roomid;
    public String roomName;
    public int bAutoRoom;
    public EventBusJoinMeetingMessage(int roomid, String roomname, int auto)
    {
        this.roomid = roomid;
        bAutoRoom = auto;
        roomName = roomname;
    }
}
