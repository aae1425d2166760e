/*
 * Contract for the meeting's video area, which its owner drives in a set order. It calls
 * initModule and createView first, then registers the listeners for the events the module raises.
 * The meeting engine's callbacks (joins, leaves, permissions, names, audio and video status,
 * volume, network) are then forwarded through the on... methods. destroyView and unInitModule tear
 * it down. In MtgVideoModuleKImpl a user gets a tile only after createView has supplied a Context,
 * so createView must come before the join callbacks.
 */
package tb.mtguiengine.mtgui.module.video;

import android.content.Context;
import android.widget.FrameLayout;

import tb.mtgengine.mtg.sync.MtgSyncLayout;

/**
 * The video area: a tile for each user's video (grid, or the speaker large with the others in a
 * list), pure-audio mode and the screen-share view.
 */
public interface IMtgVideoModuleKit {
    /**
     * MtgVideoModuleKImpl calls onReceiveViewChanged with show true after a tile is added and laid
     * out, and with false after a leaving user's tile is removed.
     */
    interface IMtgUIOnDataFrameChangeListener {
        void onReceiveViewChanged(MtgUIDataInfo dataInfo, boolean show);

        void onOrderChanged(MtgUIDataInfo dataInfo);
    }

    /**
     * MtgVideoModuleKImpl calls onModifySubscribeVideo with true when it binds a tile's canvas on
     * the engine and false when it unbinds it. It passes the source id as the source name and
     * "camera" as the type.
     */
    interface IMtgUISubscribeListener {
        void onModifySubscribeVideo(boolean subscribe, int uid, String sourceId, String sourceName, String sourceType);

        void onModifySubscribeAudio(boolean subscribe, int uid, String sourceId);
    }

    /**
     * Raised when the stop-share bar, shown by openOrCloseScreenShare(true), is clicked.
     */
    interface IMtgStopScreenShareListener {
        void onStopScreenShare();
    }

    /**
     * Raised only when pure-audio mode is left, after remote tiles with enabled video have been
     * rebound.
     */
    interface IMtgExitPureAudioModeListener {
        void onExitPureAudioMode();
    }

    /**
     * In MtgVideoModuleKImpl, isShow is true only for the grid layout (type 0).
     */
    interface IMtgUILayoutChangeListener {
        void onMtgListViewFullShow(boolean isShow, int type);
    }

    void initModule();

    void unInitModule();

    void createView(Context context, FrameLayout parent);

    void destroyView();

    /**
     * In MtgVideoModuleKImpl the mode is copied into tiles created afterwards; existing tiles keep
     * theirs.
     */
    void setRenderMode(int renderMode);

    void setDataFrameChangeListener(IMtgUIOnDataFrameChangeListener listener);

    void setSubscribeListener(IMtgUISubscribeListener listener);

    void setStopScreenShareListener(IMtgStopScreenShareListener listener);

    void setExitPureAudioModeListener(IMtgExitPureAudioModeListener listener);

    void setLayoutChangeListener(IMtgUILayoutChangeListener listener);

    void setOrientation(int orientation);

    void setAppEnterBackground(boolean background);

    void onScreenWidthOrHeightChanged(int width, int height);

    /**
     * In MtgVideoModuleKImpl, true unbinds every remote tile and false rebinds those whose video
     * is enabled.
     */
    void enterOrExitPureAudioMode(Boolean enter);

    /** 0 grid, 1 speaker. */
    void setVideoLayoutType(Integer type);

    void switchContainerListPosition(int position);

    void setDataListViewForceCollapse(boolean collapse);

    void openOrCloseScreenShare(boolean open);

    void onJoinMeetingSuccess(int uid, String userName, byte audioRight);

    void onMeetingReady();

    void onLeaveMeeting();

    void onUserJoin(int uid, String userName, byte audioRight);

    void onUserLeave(int uid, int reason);

    void onModifyHost(int oldHost, int newHost);

    void onModifyPresenter(int oldPresenter, int newPresenter);

    void onModifyGlobalPermission(int oldMask, int newMask);

    void onModifyPermission(int uid, int oldMask, int newMask, boolean notify);

    void onModifyVideoPermission(int uid, String sourceId, int oldMask, int newMask, boolean notify);

    void onModifyDisplayName(int uid, String oldName, String newName);

    void onModifyMeetingSynchr(int type);

    void onModifyFollowPresenter(int type);

    void onModifyMeetingSyncLayout(MtgSyncLayout layout);

    void onLocalModifyVideoSourceName(String sourceId, String oldName, String newName);

    void onModifyVideoSourceName(int uid, String sourceId, String oldName, String newName);

    void onLocalAudioStatus(int status);

    void onLocalVideoStatus(String sourceId, int status);

    void onRemoteAudioStatus(int uid, int status);

    void onRemoteVideoStatus(int uid, String sourceId, int status, int reason);

    void onAppEnterBackgroundStatus(int uid, boolean background);

    void onRecordVolumeIndication(int volume);

    void onUserAudioVolumeIndication(int uid, int volume);

    void onUserFirstVideoFrame(int uid, String sourceId, int width, int height, int elapsed);

    void onNetworkQuality(int up, int down);
}
