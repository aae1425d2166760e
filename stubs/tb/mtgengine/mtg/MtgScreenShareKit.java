package tb.mtgengine.mtg;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native meeting engine's screen-share kit: keeps the canvases that show a
 * user's shared screen, which shared screens are subscribed and whether the local screen is
 * shared. No pixels flow.
 */
public class MtgScreenShareKit {
    private final MtgEngine mEngine;
    private final Map<ViewGroup, Integer> mCanvases = new HashMap<>();
    private final Map<Integer, Integer> mSubscribed = new HashMap<>();
    private boolean mSharing;

    MtgScreenShareKit(MtgEngine engine) {
        mEngine = engine;
    }

    /** Starts sharing the local screen with the capture consent the system gave (data). */
    public int startScreenShare(android.content.Intent captureConsent) {
        if (captureConsent == null || mSharing) {
            return 1;
        }
        mSharing = true;
        return 0;
    }

    public int stopScreenShare() {
        if (!mSharing) {
            return 1;
        }
        mSharing = false;
        return 0;
    }

    public int addOrUpdateCanvas(ViewGroup view, int uid, int renderMode, String bgColor) {
        mCanvases.put(view, uid);
        return 0;
    }

    public int removeCanvas(ViewGroup view) {
        return mCanvases.remove(view) == null ? 1 : 0;
    }

    public int subscribeScreenShare(int uid, int subScreen) {
        mSubscribed.put(subScreen, uid);
        return 0;
    }

    public int unsubscribeScreenShare(int subScreen) {
        return mSubscribed.remove(subScreen) == null ? 1 : 0;
    }
}
