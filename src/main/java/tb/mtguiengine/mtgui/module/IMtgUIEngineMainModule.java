/*
 * Declares the session a caller drives: initialize it with a context and site key, join a meeting
 * with a config, names, timeout and tokens, then leave or close it and uninitialize. Listeners and
 * the parent view are set on it. The host activity passes its back press, key events, activity
 * results, orientation, size changes and background changes through it.
 */
package tb.mtguiengine.mtgui.module;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import tb.mtguiengine.mtgui.IMtgUIMeetingListener;
import tb.mtguiengine.mtgui.IMtgUIVideoEffectListener;

/**
 * The meeting session the facade and the meeting screen drive.
 */
public interface IMtgUIEngineMainModule {
    int initialize(Context context, String siteKey);

    void unInitialize();

    int joinMeeting(String meetingConfig, String nickName, String userId, long timeout, String roomToken, String meetingTokenSign);

    int leaveMeeting();

    int closeMeeting();

    boolean isInConf();

    int setOption(int optionId, Object optionValue);

    void setMeetingListener(IMtgUIMeetingListener listener);

    void setVideoEffectListener(IMtgUIVideoEffectListener listener);

    void setUIChangeListener(MtgUIEngineMainModule.IMtgUIChangeListener listener);

    void setParentView(ViewGroup parent);

    void setOrientation(int orientation);

    void onBackPressed();

    void setAppEnterBackground(boolean enterBackground);

    void onScreenWidthOrHeightChanged(int newParentWidth, int newParentHeight);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onKeyDown(int keyCode, KeyEvent event);
}
