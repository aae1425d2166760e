package tb.mtguiengine.mtgui.module.ant.screenshare;

/**
 * Sharing the local screen with the meeting.
 */
public interface IMtgUIScreenShareModuleKit {
    /** Whether the screen-share button is enabled and shown, and the local share's start and stop. */
    interface IMtgUICreateScreenShareBtnStatusListener {
        void onScreenShareBtnStatus(boolean isEnabled, boolean enable);

        void onScreenShareStart();

        void onScreenShareStop();
    }

    void startScreenShare();

    void stopScreenShare();
}
