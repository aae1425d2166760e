package tb.mtguiengine.mtgui;

import android.content.Context;

/**
 * The meeting module's facade for the app: initialise with the meeting site, set the meeting
 * listener, join (which opens the meeting screen) and leave.
 */
public abstract class MtgUISDK {
    public static MtgUISDK getInstance() {
        return MtgUISDKImpl.sInstance;
    }

    /** 0 on success, 8 when already initialised, else the engine's error. */
    public abstract int initUISDK(Context context, String siteKey);

    public abstract void unInitUISDK();

    public abstract int setOption(int optionId, Object optionValue);

    public abstract void setMeetingListener(IMtgUIMeetingListener listener);

    /** Opens the meeting screen, which joins with the meeting config the site issued. */
    public abstract int joinMeeting(String meetingConfig, String userName, String displayName, long meetingId, String meetingPwd, String option);

    public abstract int leaveMeeting();
}
