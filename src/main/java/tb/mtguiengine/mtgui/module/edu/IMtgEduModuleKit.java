/*
 * Declares the class-mode module's lifecycle and its callback, plus the meeting-ready, user-join
 * and user-leave events it reacts to.
 */
package tb.mtguiengine.mtgui.module.edu;

/**
 * Class (edu) mode of a meeting.
 */
public interface IMtgEduModuleKit {
    void initModule();

    void unInitModule();

    void setEduCallBack(MtgEduModuleImpl.IMtgUIEduCallBack callBack);

    void onMeetingReady();

    void onUserJoin(int uid, String userName, byte audioRight);

    void onUserLeave(int uid, int reason);
}
