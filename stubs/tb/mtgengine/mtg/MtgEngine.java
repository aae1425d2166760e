package tb.mtgengine.mtg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native meeting engine (media transport, capture, renderer and devices), which
 * cannot run here. It keeps the meeting state the app drives - who joined, the local audio and
 * video sources, the canvases views are bound to, the options - and reports each change to the
 * registered handler on the main thread, the way the engine does. No media flows.
 */
public class MtgEngine {
    private static final MtgEngine sInstance = new MtgEngine();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Object> mOptions = new HashMap<>();
    /** View → "uid/sourceId" bound by addOrUpdateVideoCanvas. */
    private final Map<ViewGroup, String> mCanvases = new HashMap<>();
    private final List<String> mOpenVideos = new ArrayList<>();
    private final List<Integer> mSubscribedAudio = new ArrayList<>();
    private IMtgEngineEvHandler mHandler;
    private Context mContext;
    private MtgControlKit mControlKit;
    private MtgAudioDeviceMgrKit mAudioDeviceKit;
    private MtgSvrRecordKit mSvrRecordKit;
    private MtgScreenShareKit mScreenShareKit;
    private MtgLiveKit mLiveKit;
    private boolean mJoined;
    private boolean mLocalAudioEnabled;
    private boolean mAudioOpen;
    private boolean mDefaultSpeakerphone;
    private int mSelfUid;
    private int mNextUid = 1;
    private String mDisplayName;
    private String mUserName;
    private ViewGroup mPreviewCanvas;
    private int mPreviewProfile = -1;

    public static MtgEngine shareInstance() {
        return sInstance;
    }

    /** 0 on success, 8 when already created. */
    public int create(Context context, String siteKey) {
        if (mContext != null) {
            return 8;
        }
        mContext = context.getApplicationContext();
        // The kits belong to the one engine and live as long as it does.
        if (mControlKit == null) {
            mControlKit = new MtgControlKit(this);
            mAudioDeviceKit = new MtgAudioDeviceMgrKit();
            mSvrRecordKit = new MtgSvrRecordKit(this);
            mScreenShareKit = new MtgScreenShareKit(this);
            mLiveKit = new MtgLiveKit();
        }
        return 0;
    }

    public void destroy() {
        if (mAudioDeviceKit != null) {
            mAudioDeviceKit.stop();
            mControlKit.onLeave();
        }
        mContext = null;
        mHandler = null;
        mJoined = false;
        mCanvases.clear();
        mOpenVideos.clear();
        mOptions.clear();
    }

    public void setEngineHandler(IMtgEngineEvHandler handler) {
        mHandler = handler;
    }

    public int setOption(int optionId, Object value) {
        mOptions.put(optionId, value);
        return 0;
    }

    public void setDefaultSpeakerphone(boolean on) {
        mDefaultSpeakerphone = on;
    }

    /**
     * Joins: the engine assigns this client a uid, reports onJoinMeeting with the given names and
     * then onMeetingReady. Returns 0, or a non-zero code when the engine is not created or no
     * meeting token / meeting id is given. A meeting whose JSON token allows no more attendees
     * ("maxAttendees": 0) is refused with result 207.
     */
    public int joinMeeting(String meetingToken, long meetingId, int type, final String displayName, final String userName, String option) {
        if (mContext == null) {
            return 1;
        }
        if (meetingToken == null || meetingToken.isEmpty() || meetingId <= 0) {
            return 2;
        }
        if (meetingToken.startsWith("{")) {
            int max = -1;
            try {
                max = new org.json.JSONObject(meetingToken).optInt("maxAttendees", -1);
            } catch (org.json.JSONException e) {
                // an opaque token
            }
            if (max == 0) {
                // the meeting is full: the join is refused with 207
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHandler != null) {
                            mHandler.onJoinMeeting(0, (byte) 0, displayName, userName, (byte) 0, 207);
                        }
                    }
                });
                return 0;
            }
        }
        mSelfUid = mNextUid++;
        mDisplayName = displayName;
        mUserName = userName;
        mJoined = true;
        mControlKit.onJoin(mSelfUid, displayName, meetingToken);
        mAudioDeviceKit.start(mContext, mDefaultSpeakerphone);
        final int uid = mSelfUid;
        post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.onJoinMeeting(uid, (byte) 1, mDisplayName, mUserName, (byte) 1, 0);
                }
                mControlKit.reportJoined();
                if (mHandler != null) {
                    mHandler.onMeetingReady();
                }
            }
        });
        return 0;
    }

    public int rejoinMeeting() {
        if (!mJoined) {
            return 1;
        }
        final int uid = mSelfUid;
        post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.onJoinMeeting(uid, (byte) 1, mDisplayName, mUserName, (byte) 1, 0);
                    mHandler.onMeetingReady();
                }
            }
        });
        return 0;
    }

    public int leaveMeeting() {
        return endMeeting(false);
    }

    public int closeMeeting() {
        return endMeeting(true);
    }

    private int endMeeting(final boolean close) {
        if (!mJoined) {
            return 1;
        }
        mJoined = false;
        mAudioOpen = false;
        mOpenVideos.clear();
        mSubscribedAudio.clear();
        mAudioDeviceKit.stop();
        mControlKit.onLeave();
        mSvrRecordKit.stop();
        post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    if (close) {
                        mHandler.onCloseMeeting(0);
                    } else {
                        mHandler.onLeaveMeeting(0);
                    }
                }
            }
        });
        return 0;
    }

    public void enableLocalAudio(boolean enable) {
        mLocalAudioEnabled = enable;
    }

    /** Opens the microphone: onLocalAudioStatus(1). */
    public int openAudio() {
        if (!mJoined) {
            return 1;
        }
        mAudioOpen = true;
        postLocalAudioStatus(1);
        return 0;
    }

    /** Closes the microphone: onLocalAudioStatus(0). */
    public int closeAudio() {
        if (!mJoined) {
            return 1;
        }
        mAudioOpen = false;
        postLocalAudioStatus(0);
        return 0;
    }

    public boolean isAudioOpen() {
        return mAudioOpen;
    }


    private void postLocalAudioStatus(final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.onLocalAudioStatus(status);
                }
            }
        });
    }

    /** Opens a local camera source: onLocalVideoStatus(sourceId, 1). */
    public int openVideo(int profile, final String sourceId) {
        if (!mJoined) {
            return 1;
        }
        if (!mOpenVideos.contains(sourceId)) {
            mOpenVideos.add(sourceId);
        }
        postLocalVideoStatus(sourceId, 1);
        return 0;
    }

    /** Closes a local camera source: onLocalVideoStatus(sourceId, 0). */
    public int closeVideoWithReason(String sourceId, int reason) {
        if (!mOpenVideos.remove(sourceId)) {
            return 1;
        }
        postLocalVideoStatus(sourceId, 0);
        return 0;
    }


    private void postLocalVideoStatus(final String sourceId, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.onLocalVideoStatus(sourceId, status);
                }
            }
        });
    }

    /** Front and back camera swap; there is one source, so nothing to report. */
    public int switchVideoDevice() {
        return mJoined ? 0 : 1;
    }

    public int addOrUpdateVideoCanvas(ViewGroup view, int uid, int renderMode, String bgColor, String sourceId) {
        mCanvases.put(view, uid + "/" + sourceId);
        return 0;
    }

    public int removeVideoCanvas(ViewGroup view) {
        return mCanvases.remove(view) == null ? 1 : 0;
    }

    public int setZOrderVideoCanvas(ViewGroup view, boolean onTop) {
        return mCanvases.containsKey(view) ? 0 : 1;
    }


    public int addOrUpdatePreviewCanvas(ViewGroup view, int renderMode) {
        mPreviewCanvas = view;
        return 0;
    }

    public int removePreviewCanvas(ViewGroup view) {
        if (mPreviewCanvas != view) {
            return 1;
        }
        mPreviewCanvas = null;
        return 0;
    }

    public int startPreview(int profile) {
        mPreviewProfile = profile;
        return 0;
    }

    public int stopPreview() {
        mPreviewProfile = -1;
        return 0;
    }

    public int subscribeAudio(int uid) {
        if (!mSubscribedAudio.contains(uid)) {
            mSubscribedAudio.add(uid);
        }
        return 0;
    }

    public int unsubscribeAudio(int uid) {
        mSubscribedAudio.remove((Integer) uid);
        return 0;
    }

    /** Sends a meeting message; with no other engine on this machine nobody receives it. */
    public int sendMessage(int toUid, String message) {
        return mJoined ? 0 : 1;
    }

    public Object getInterface(int id) {
        switch (id) {
            case 1:
                return mAudioDeviceKit;
            case 3:
                return mSvrRecordKit;
            case 4:
                return mScreenShareKit;
            case 5:
                return mControlKit;
            case 6:
                return mLiveKit;
            default:
                return null;
        }
    }

    int selfUid() {
        return mSelfUid;
    }

    boolean isJoined() {
        return mJoined;
    }

    void postToEngineHandler(final java.util.function.Consumer<IMtgEngineEvHandler> event) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    event.accept(mHandler);
                }
            }
        });
    }

    void post(Runnable r) {
        mMainHandler.post(r);
    }
}
