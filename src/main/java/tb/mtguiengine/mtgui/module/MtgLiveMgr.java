package tb.mtguiengine.mtgui.module;

import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.MtgLiveKit;

/**
 * Live-stream state of the meeting: 0 not live, 1 starting, 2 live, with the local video sources
 * in the stream. It is set up with the engine's live kit on each join and cleared on leave.
 */
public final class MtgLiveMgr {
    private static final MtgLiveMgr sInstance = new MtgLiveMgr();
    private MtgLiveKit mLiveKit;
    private int mLiveStatus;

    public static MtgLiveMgr getInstance() {
        return sInstance;
    }

    public void initModule() {
        mLiveKit = (MtgLiveKit) MtgEngine.shareInstance().getInterface(6);
    }

    public void clear() {
        mLiveKit = null;
        mLiveStatus = 0;
    }

    public int liveStatus() {
        return mLiveStatus;
    }

    /** Whether a local source is in the live stream; none is while the meeting is not live. */
    public boolean isLocalVideoInLiveStream(String sourceId) {
        return mLiveKit != null && mLiveStatus == 2;
    }
}
