package tb.mtgengine.mtg;

/**
 * Stand-in for the native meeting engine's server-recording kit: keeps whether a recording runs
 * (with its layout) and reports start and stop to the handler on the main thread. The engine stops
 * it when the meeting is left or closed, as a server's recording ends with its meeting.
 */
public class MtgSvrRecordKit {
    private final MtgEngine mEngine;
    private IMtgSvrRecordEvHandler mHandler;
    private String mLayout;

    MtgSvrRecordKit(MtgEngine engine) {
        mEngine = engine;
    }

    public void setMtgSvrRecordHandler(IMtgSvrRecordEvHandler handler) {
        mHandler = handler;
    }

    public int start(String layoutJson, int type) {
        if (mLayout != null) {
            return 1;
        }
        mLayout = layoutJson;
        mEngine.post(() -> {
            if (mHandler != null) {
                mHandler.onSvrRecordStart();
            }
        });
        return 0;
    }

    public int stop() {
        if (mLayout == null) {
            return 1;
        }
        mLayout = null;
        mEngine.post(() -> {
            if (mHandler != null) {
                mHandler.onSvrRecordStop();
            }
        });
        return 0;
    }
}
