/*
 * Plain holder pairing an IM id with a room id and room name.
 */
package tb.mtguiengine.mtgui.view.chat;

public class User {
    public long imId;
    public int roomId;
    public String roomName;
}
