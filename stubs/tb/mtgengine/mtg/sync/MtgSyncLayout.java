package tb.mtgengine.mtg.sync;

/**
 * Stand-in (native meeting engine): the video layout the syncer shares with the meeting.
 */
public class MtgSyncLayout {
    public int layoutType;
}
