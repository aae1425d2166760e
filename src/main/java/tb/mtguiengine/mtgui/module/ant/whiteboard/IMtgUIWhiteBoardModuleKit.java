package tb.mtguiengine.mtgui.module.ant.whiteboard;

/**
 * The whiteboard of the meeting.
 */
public interface IMtgUIWhiteBoardModuleKit {
    /** Whether the whiteboard button is enabled, and shown. */
    interface IMtgUICreateWbBtnStatusListener {
        void onShareWhiteBtnStatus(boolean isEnabled, boolean enable);

        void onWhiteboardCreated();
    }

    void showWhiteBoard();

    void removeWhiteBoard();
}
