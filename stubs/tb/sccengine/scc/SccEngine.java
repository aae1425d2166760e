// Stand-in for the call media engine (native renderer and devices, cannot be had): a plain engine
// with no media. joinRoom reports onJoinRoom and onRoomReady to the handler, leaveRoom reports
// onLeaveRoom, each later on the main thread as the engine would; canvases, subscriptions and
// switches only keep their state. destroy drops the handler, so no event follows it.
package tb.sccengine.scc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SccEngine {
    private static SccEngine instance;
    private static String appId;

    private final Handler main = new Handler(Looper.getMainLooper());
    private SccEngineConfig config;
    private ISccEngineEvHandler handler;
    private boolean inRoom;
    private boolean audioStarted;
    private boolean loudspeaker;
    private boolean frontCamera = true;
    private int videoProfile = -1;
    private int previewProfile = -1;
    private final Map<View, Integer> videoCanvases = new HashMap<>();
    private final Map<View, Integer> previewCanvases = new HashMap<>();
    private final Set<Integer> audioSubscriptions = new HashSet<>();
    private final Map<String, Integer> videoSubscriptions = new HashMap<>();

    public static void init(Context context, String key) {
        appId = key;
    }

    public static synchronized SccEngine shareInstance() {
        if (instance == null) {
            instance = new SccEngine();
        }
        return instance;
    }

    public int createWithConfig(Context context, SccEngineConfig config) {
        if (appId == null || config == null) {
            return -1;
        }
        this.config = config;
        return 0;
    }

    public int setEngineHandler(ISccEngineEvHandler handler) {
        this.handler = handler;
        return 0;
    }

    public int joinRoom(String token, String roomKey, int uid, String name, String extra) {
        if (config == null) {
            return -1;
        }
        inRoom = true;
        long roomId;
        try {
            roomId = Long.parseLong(roomKey);
        } catch (NumberFormatException e) {
            roomId = roomKey.hashCode() & 0x7fffffffL;
        }
        final long id = roomId;
        main.post(() -> {
            if (handler != null) {
                handler.onJoinRoom(id, uid, 0);
                handler.onRoomReady();
            }
        });
        return 0;
    }

    public int leaveRoom() {
        if (!inRoom) {
            return 0;
        }
        inRoom = false;
        audioSubscriptions.clear();
        videoSubscriptions.clear();
        main.post(() -> {
            if (handler != null) {
                handler.onLeaveRoom(0);
            }
        });
        return 0;
    }

    public void destroy() {
        inRoom = false;
        handler = null;
        config = null;
        stopAudio();
        stopVideo();
        stopPreview();
        videoCanvases.clear();
        previewCanvases.clear();
    }

    public int startAudio() {
        audioStarted = true;
        return 0;
    }

    public int stopAudio() {
        audioStarted = false;
        return 0;
    }

    public int startVideo(int profile) {
        videoProfile = profile;
        return 0;
    }

    public int stopVideo() {
        videoProfile = -1;
        return 0;
    }

    public int startPreview(int profile) {
        previewProfile = profile;
        return 0;
    }

    public int stopPreview() {
        previewProfile = -1;
        return 0;
    }

    public int switchVideoDevice() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int setLoudspeakerStatus(boolean on) {
        loudspeaker = on;
        return 0;
    }

    public int addOrUpdateVideoCanvas(View view, int uid, int mode, String background, String sourceId) {
        videoCanvases.put(view, uid);
        return 0;
    }

    public int removeVideoCanvas(View view) {
        videoCanvases.remove(view);
        return 0;
    }

    public int addOrUpdatePreviewCanvas(View view, int mode) {
        previewCanvases.put(view, mode);
        return 0;
    }

    public int removePreviewCanvas(View view) {
        previewCanvases.remove(view);
        return 0;
    }

    public int subscribeAudio(int uid) {
        audioSubscriptions.add(uid);
        return 0;
    }

    public int subscribeVideo(int uid, int profile, String sourceId) {
        videoSubscriptions.put(sourceId, uid);
        return 0;
    }

    public int unsubscribeVideo(int uid, String sourceId) {
        videoSubscriptions.remove(sourceId);
        return 0;
    }
}
