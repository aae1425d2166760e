package tb.mtgengine.mtg.breakoutroom;

/**
 * Stand-in (native meeting engine): a member (by IM user id) of a breakout room.
 */
public class MtgBreakoutRoomUser {
    public long userID;
    public int breakoutRoomID;
}
