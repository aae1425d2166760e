package tb.mtgengine.mtg;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native meeting engine's control kit. It keeps the meeting's control state -
 * host, syncer, global and per-user permissions, requests, names, lock - and reports every change
 * to the control handler on the main thread. The first user in a meeting is its host. Meeting
 * parameters are read from the meeting token when it is a JSON object; absent ones take the
 * caller's default.
 */
public class MtgControlKit {
    private final MtgEngine mEngine;
    private IMtgControlEvHandler mHandler;
    private JSONObject mParams = new JSONObject();
    private final Map<Integer, Integer> mPermission = new HashMap<>();
    private final Map<Integer, Integer> mReqPermission = new HashMap<>();
    private final Map<String, Integer> mVideoPermission = new HashMap<>();
    private final Map<String, Integer> mReqVideoPermission = new HashMap<>();
    private final Map<Integer, String> mNames = new HashMap<>();
    private int mHostUid;
    private int mSyncerUid;
    private int mGlobalPermission;
    private int mGlobalControl;
    private boolean mLocked;

    MtgControlKit(MtgEngine engine) {
        mEngine = engine;
    }

    public void setMtgControlHandler(IMtgControlEvHandler handler) {
        mHandler = handler;
    }

    void onJoin(int selfUid, String displayName, String meetingToken) {
        try {
            mParams = new JSONObject(meetingToken);
        } catch (JSONException e) {
            mParams = new JSONObject();
        }
        mNames.put(selfUid, displayName);
        if (mHostUid == 0) {
            mHostUid = selfUid;
            mPermission.put(selfUid, 0xff);
        }
    }

    /** After onJoinMeeting: tells the handler the local user's permissions and who hosts. */
    void reportJoined() {
        if (mHandler == null) {
            return;
        }
        int self = mEngine.selfUid();
        int perm = get(mPermission, self);
        if (perm != 0) {
            mHandler.onModifyPermission(self, 0, perm, false);
            mVideoPermission.put(self + "/video-default", 2);
            mHandler.onModifyVideoPermission(self, "video-default", 0, 2, false);
        }
        if (mHostUid != 0) {
            mHandler.onModifyHost(0, mHostUid);
        }
    }

    void onLeave() {
        mPermission.clear();
        mReqPermission.clear();
        mVideoPermission.clear();
        mReqVideoPermission.clear();
        mNames.clear();
        mHostUid = 0;
        mSyncerUid = 0;
        mGlobalPermission = 0;
        mGlobalControl = 0;
        mLocked = false;
    }

    private void post(Runnable r) {
        mEngine.post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    r.run();
                }
            }
        });
    }

    public boolean findParamBool(String key, boolean def) {
        return mParams.optBoolean(key, def);
    }

    public String findParamString(String key, String def) {
        return mParams.optString(key, def);
    }

    public boolean isSelfHost() {
        return mHostUid != 0 && mHostUid == mEngine.selfUid();
    }

    /** Server time in seconds. */
    public long curServerTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public int setSyncer(int uid) {
        final int old = mSyncerUid;
        mSyncerUid = uid;
        post(() -> mHandler.onModifySyncer(old, uid));
        return 0;
    }

    public int addGlobalPermission(int mask, boolean notify) {
        return setGlobalPermission(mGlobalPermission | mask);
    }

    public int removeGlobalPermission(int mask, boolean notify) {
        return setGlobalPermission(mGlobalPermission & ~mask);
    }

    private int setGlobalPermission(int value) {
        final int old = mGlobalPermission;
        mGlobalPermission = value;
        post(() -> mHandler.onModifyGlobalPermission(old, value));
        return 0;
    }

    public int addGlobalControl(int mask) {
        return setGlobalControl(mGlobalControl | mask);
    }

    public int removeGlobalControl(int mask) {
        return setGlobalControl(mGlobalControl & ~mask);
    }

    private int setGlobalControl(int value) {
        final int old = mGlobalControl;
        mGlobalControl = value;
        post(() -> mHandler.onModifyGlobalControl(old, value));
        return 0;
    }

    /** Drops the local user's pending request for the permission bits in mask. */
    public int giveupReqPermission(int mask) {
        final int uid = mEngine.selfUid();
        final int old = get(mReqPermission, uid);
        mReqPermission.put(uid, old & ~mask);
        post(() -> mHandler.onModifyReqPermission(uid, old, old & ~mask));
        return 0;
    }

    /** Asks the host for the local user's video permission (request bit 0x2). */
    public int reqVideoPermission(String sourceId) {
        return setReqVideo(sourceId, true);
    }

    public int giveupReqVideoPermission(String sourceId) {
        return setReqVideo(sourceId, false);
    }

    private int setReqVideo(String sourceId, boolean req) {
        final int uid = mEngine.selfUid();
        String key = uid + "/" + sourceId;
        final int old = get(mReqVideoPermission, key);
        final int value = req ? old | 2 : old & ~2;
        mReqVideoPermission.put(key, value);
        post(() -> mHandler.onModifyReqVideoPermission(uid, sourceId, old, value));
        return 0;
    }

    /** Grants a user's video source the video permission (bit 0x2); host only. */
    public int addVideoPermission(int uid, String sourceId) {
        if (!isSelfHost()) {
            return 1;
        }
        String key = uid + "/" + sourceId;
        final int old = get(mVideoPermission, key);
        mVideoPermission.put(key, old | 2);
        post(() -> mHandler.onModifyVideoPermission(uid, sourceId, old, old | 2, true));
        return 0;
    }

    public int modifyDisplayName(int uid, String name) {
        final String old = mNames.get(uid);
        mNames.put(uid, name);
        post(() -> mHandler.onModifyDisplayName(uid, old, name));
        return 0;
    }

    public int setAppEnterBackground(boolean background) {
        final int uid = mEngine.selfUid();
        post(() -> mHandler.onAppEnterBackgroundStatus(uid, background));
        return 0;
    }

    public int lockMeeting() {
        return setLocked(true);
    }

    public int unlockMeeting() {
        return setLocked(false);
    }

    private int setLocked(boolean lock) {
        if (!isSelfHost()) {
            return 1;
        }
        mLocked = lock;
        post(() -> {
            if (lock) {
                mHandler.onLockMeeting(0);
            } else {
                mHandler.onUnlockMeeting(0);
            }
            mHandler.onLockMeetingStatus(lock);
        });
        return 0;
    }

    /** Hands the host role to uid (host only). */
    public int setHost(int uid) {
        if (!isSelfHost()) {
            return 1;
        }
        final int old = mHostUid;
        mHostUid = uid;
        post(() -> mHandler.onModifyHost(old, uid));
        return 0;
    }

    /** The host closes a user's microphone: their audio stops for everyone. */
    public int closeRemoteAudio(int uid) {
        if (!isSelfHost()) {
            return 1;
        }
        mEngine.postToEngineHandler(h -> h.onRemoteAudioStatus(uid, 0));
        return 0;
    }

    /** The host asks a user to open a video source; that user's engine is told, not this one. */
    public int reqOpenRemoteVideo(int uid, String sourceId) {
        return isSelfHost() ? 0 : 1;
    }

    /** The host removes a user from the meeting. */
    public int kickUser(int uid) {
        if (!isSelfHost()) {
            return 1;
        }
        mEngine.postToEngineHandler(h -> h.onUserLeave(uid, 1));
        return 0;
    }

    /** Raises the local user's hand. */
    public int handsUp() {
        final int uid = mEngine.selfUid();
        final long now = curServerTimestamp();
        post(() -> mHandler.onHandsUpStatus(uid, true, now));
        return 0;
    }

    /** Puts a raised hand down (the host for anyone, a user for themself). */
    public int handsDown(int uid) {
        if (!isSelfHost() && uid != mEngine.selfUid()) {
            return 1;
        }
        post(() -> mHandler.onHandsUpStatus(uid, false, 0));
        return 0;
    }

    /** Takes the host role when the password is the meeting's host password (param "hostPwd"). */
    public int checkHostPwd(String password) {
        final int uid = mEngine.selfUid();
        final boolean ok = password != null && password.equals(mParams.optString("hostPwd", null));
        final int old = mHostUid;
        if (ok) {
            mHostUid = uid;
        }
        post(() -> {
            mHandler.onCheckHostPwdResult(ok ? 0 : 1);
            if (ok) {
                mHandler.onModifyHost(old, uid);
            }
        });
        return 0;
    }

    /** Host only: 0 everyone follows the presenter, 2 free. */
    public int setMeetingSyncType(int type) {
        if (!isSelfHost()) {
            return 1;
        }
        post(() -> mHandler.onModifyMeetingSyncType(type));
        return 0;
    }

    private static <K> int get(Map<K, Integer> map, K key) {
        Integer v = map.get(key);
        return v == null ? 0 : v;
    }
}
