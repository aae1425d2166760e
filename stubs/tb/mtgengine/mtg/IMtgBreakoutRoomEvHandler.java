package tb.mtgengine.mtg;

import java.util.ArrayList;

import tb.mtgengine.mtg.breakoutroom.MtgBreakoutRoom;
import tb.mtgengine.mtg.breakoutroom.MtgBreakoutRoomUser;

/**
 * Stand-in (native meeting engine): breakout-room events; the app overrides what it needs.
 */
public class IMtgBreakoutRoomEvHandler {
    public void onGetBreakoutRoom(ArrayList<MtgBreakoutRoom> roomList, ArrayList<MtgBreakoutRoomUser> userList) {
    }

    public void onBreakoutRoomMeetingToken(String meetingConfig) {
    }

    public void onBreakoutRoomError(int resultCode) {
    }
}
