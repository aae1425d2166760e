package tb.mtguiengine.mtgui.module.edu;

import tb.mtguiengine.mtgui.module.MtgEngineMgr;

/**
 * Class mode: when the meeting's "eduMode" parameter is on, students (not host, not assistant)
 * may only chat with the teacher - notification 9 tells the chat its permission (0 all, 1 host
 * only); student joins and leaves go to the app as notifications 10 and 11 with the uid.
 */
public class MtgEduModuleImpl implements IMtgEduModuleKit {
    public interface IMtgUIEduCallBack {
        Object onNotification(int notifyId, Object param);
    }

    private IMtgUIEduCallBack mCallBack;
    private boolean mEduMode;

    @Override
    public void initModule() {
    }

    @Override
    public void unInitModule() {
        mCallBack = null;
        mEduMode = false;
    }

    @Override
    public void setEduCallBack(IMtgUIEduCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onMeetingReady() {
        mEduMode = MtgEngineMgr.getInstance().mtgControlKit().findParamBool("eduMode", false);
        if (mCallBack != null) {
            boolean teacher = MtgEngineMgr.getInstance().isSelfMeetingController();
            mCallBack.onNotification(9, mEduMode && !teacher ? 1 : 0);
        }
    }

    @Override
    public void onUserJoin(int uid, String userName, byte audioRight) {
        if (mEduMode && mCallBack != null) {
            mCallBack.onNotification(10, uid);
        }
    }

    @Override
    public void onUserLeave(int uid, int reason) {
        if (mEduMode && mCallBack != null) {
            mCallBack.onNotification(11, uid);
        }
    }
}
