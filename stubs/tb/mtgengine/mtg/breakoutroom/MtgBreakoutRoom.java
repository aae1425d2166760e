package tb.mtgengine.mtg.breakoutroom;

/**
 * Stand-in (native meeting engine): one breakout room; the name is URI-encoded.
 */
public class MtgBreakoutRoom {
    public int breakoutRoomID;
    public String breakoutRoomName;
}
