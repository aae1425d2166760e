package tb.mtguiengine.mtgui.module.breakoutroom;

/**
 * Breakout rooms: the room this user is assigned to, moving into it and back to the main meeting.
 */
public interface IMtgBreakoutRoomModuleKit {
    /** isKeepAlive: the module lives on across a move between rooms. */
    void initModule(boolean isKeepAlive);

    void unInitModule(boolean isKeepAlive);

    void setBreakoutRoomCallBack(MtgBreakoutRoomModuleImpl.IMtgBreakoutRoomCallBack callBack);

    void onJoinMeetingSuccess();

    void onMeetingReady(String siteUrl);

    void onLeaveMeeting();

    void onUserJoin(int uid, String userName, byte audioRight);

    void onUserLeave(int uid, int reason);

    void clickGroupingToolbar();

    void clickReqHelpToolbar();
}
