/*
 * Maps the engine's numeric join, close, leave and disconnect results to dialogs, toasts or calls
 * on a MeetingModuleStateListener. Two flags form the shared state: mbIsInConf is set by a
 * successful join and cleared on disconnect or leave, and mbReconnection marks an active reconnect
 * cycle. Reconnects run through a Handler that calls rejoinMeeting two seconds after the latest
 * scheduling request. initModule must run first, because scheduling is skipped while the handler
 * is null; unInitModule cancels pending attempts. Most dialogs need setUIChangeListener to have
 * supplied an activity and are skipped without it.
 */
package tb.mtguiengine.mtgui.module.meetingui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.event.EventBusBackHomeMeeting;
import tb.mtguiengine.mtgui.macros.MtgUIDialogID;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;
import tb.mtguiengine.mtgui.utils.MtgUIToastUtils;
import tb.mtguiengine.mtgui.view.chat.MtgGroupingMessageManage;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogMgr;
import tb.mtguiengine.mtgui.view.dialog.MtgUIWaitingReconnectDialog;
import tb.mtguiengine.mtgui.view.toolbar.MtgUIToolbar;

/**
 * @Description: 会议加入离开handler模块
 */
public class MtgMeetingJoinModule {
    /**
     * Wherever onNotifyMeetingLeave or onNotifyMeetingLeft is called, onNotifyMeetingDestroy
     * follows; several paths call onNotifyMeetingDestroy alone.
     */
    public interface MeetingModuleStateListener{
        void onNotifyMeetingLeave();
        void onNotifyMeetingLeft(int reasonCode);
        void onNotifyMeetingDestroy();
    }
    /**
     * 是否正在进行重连
     */
    private boolean mbReconnection = false;

    /**
     * Only a result-0 join sets this true; onTimeOut reads it to skip the retry dialog once a
     * rejoin has succeeded.
     */
    private boolean mbIsInConf = false;
    private Handler mHandlerReconnection;
    private Context mContext;
    private MeetingModuleStateListener mModuleStateListener;
    private MtgUIEngineMainModule.IMtgUIChangeListener mUIChangeListener;

    public MtgMeetingJoinModule(Context context, MeetingModuleStateListener listener){
        mContext = context;
        mModuleStateListener = listener;
    }

    public void setUIChangeListener(MtgUIEngineMainModule.IMtgUIChangeListener listener){
        mUIChangeListener = listener;
    }

    /**
     * 当前是否在会议中
     */
    public boolean isMbIsInConf() {
        return mbIsInConf;
    }

    public void onJoinMeeting(int nResult) {
        // Result 0 ends any reconnect cycle and closes the waiting and retry dialogs it may have
        // left open.
        if(nResult== 0){
            mbIsInConf = true;
            mbReconnection = false;
            if(MtgUIDialogMgr.getInstance().isWaittingReconnectDlgShow()){
                MtgUIDialogMgr.getInstance().dismissWaitingReconnectDlg();
            }
            if(MtgUIDialogMgr.getInstance().isDlgShowing(MtgUIDialogID.DLG_ID_RECONNECT)){
                MtgUIDialogMgr.getInstance().closeDlg(MtgUIDialogID.DLG_ID_RECONNECT);
            }
        }else if(nResult == 205 || nResult == 206){
            if (mbReconnection) {
                sendReconnectHandlerMessage();
            }else{
                if(!MtgUIDialogMgr.getInstance().isDlgShowing(MtgUIDialogID.DLG_ID_RECONNECT)){
                    showWaitingReconnectDlg();
                }
            }
        }else if(nResult == 207){
            showMaxAttendeesInRoomDlg();
        }else if(nResult == 102){
            showAppKeyLicenseExpireDlg();
        }else if(nResult == 208){
            // Fills the meeting name into the localized template before the short toast.
            String msg = String.format(mContext.getString(R.string.mtgui_dialog_close_meeting_byhost_or_server),mContext.getString(R.string.mtgui_public_meeting_name));
            MtgUIToastUtils.show(mContext, msg, Toast.LENGTH_SHORT);

            if(mModuleStateListener!=null){
                mModuleStateListener.onNotifyMeetingDestroy();
            }
        }else{
            String msg = String.format(mContext.getString(R.string.mtgui_toast_metting_close_or_error),mContext.getString(R.string.mtgui_public_meeting_name));
            MtgUIToastUtils.show(mContext, msg, Toast.LENGTH_LONG);

            if(mModuleStateListener!=null){
                mModuleStateListener.onNotifyMeetingDestroy();
            }
        }
    }

    public void onCloseMeeting(int nResult, boolean alreadyInConf) {
        // When the meeting was already entered, listeners are told at once. Otherwise the dialog's
        // button does the same and also calls the engine's leaveMeeting.
        if (alreadyInConf) {
            if(mModuleStateListener!=null){
                mModuleStateListener.onNotifyMeetingLeft(nResult);
                mModuleStateListener.onNotifyMeetingDestroy();
            }
        } else {
            showCloseMeetingByHostDlg(nResult);
        }
    }

    public void onLeaveMeeting(int nResult) {
        // mUIChangeListener is read here without a null check, so setUIChangeListener must have
        // been called before this code arrives.
        if(nResult == 10006){
            MtgGroupingMessageManage.getInstance().leaveMeeting(mUIChangeListener.getActivity());
            showKickoutByHostDlg();
        }else{
            if(mModuleStateListener!=null){
                mModuleStateListener.onNotifyMeetingLeft(nResult);
                mModuleStateListener.onNotifyMeetingDestroy();
            }
        }
    }

    public void onDisconnect(int nReseason) {
        // Cleared first, so a later reconnect timeout shows the retry dialog instead of returning
        // early.
        mbIsInConf = false;
        switch (nReseason) {
            case 300:
                showWaitingReconnectDlg();
                break;
            case 301:
                showDisconnectDuplicateUidDlg();
                break;
            case 302:
                showCloseMeetingByHostDlg(nReseason);
                break;
            default:
                // The toast shows the raw reason code for any unmatched disconnect.
                MtgUIToastUtils.show(mContext,"这不是crash,请截图记录信息，onDisconnect:" + nReseason, Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * Only clears the flag; it does not touch the engine or the reconnect handler.
     */
    public void leaveMeeting() {
        mbIsInConf = false;
    }

    public void showKickoutByHostDlg(){
        if(mUIChangeListener!=null){
            MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_KICKOUT_BYHOST, mUIChangeListener.getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same code 10006 reaches onNotifyMeetingLeft when the user acknowledges
                    // the kick-out.
                    leaveAndDestroyMeeting(10006);
                }
            }, null, null);
        }
    }

    public void showDisconnectDuplicateUidDlg(){
        if(mUIChangeListener!=null){
            MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_DISCONNECT_DUPLICATE_UID, mUIChangeListener.getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mModuleStateListener!=null){
                        mModuleStateListener.onNotifyMeetingDestroy();
                    }
                }
            }, null, null);
        }
    }

    public void showCloseMeetingByHostDlg(final int nResult){
        if(mUIChangeListener!=null){
            MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_CLOSE_MEETING_BYHOST_OR_SERVER, mUIChangeListener.getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nResult is captured, so the close code from onCloseMeeting, or 302 from
                    // onDisconnect, reaches onNotifyMeetingLeft.
                    leaveAndDestroyMeeting(nResult);
                }
            }, null, null);
        }
    }

    /**
     * 离开或结束会议的确认显示框
     */
    public void showCloseMeetingDialog(){
        if(mUIChangeListener!=null){
            // Only the second listener slot is filled; it closes all grouping meetings before
            // closing the engine meeting.
            MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_CLOSE_MEETING, mUIChangeListener.getActivity(), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MtgGroupingMessageManage.getInstance().closeAllMeeting(mUIChangeListener.getActivity());
                    MtgEngine.shareInstance().closeMeeting();
                }
            }, null);
        }
    }

    public void showLeaveMeetingDialog(final MtgUIToolbar toolbarView){
        if(mUIChangeListener!=null){
            // Three cases: a normal meeting, a grouping sub-meeting with bToMain == 1 that may
            // return to the main meeting, and one that may only exit.
            if (!MtgEngineMgr.getInstance().isGroupingMeeting()) {//普通离开会议，是否确认离会
                MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_LEAVE_MEETING, mUIChangeListener.getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//取消按钮
                                if(toolbarView!=null){
                                    toolbarView.hideToolbar();
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//确定按钮
                                if(toolbarView!=null){
                                    toolbarView.hideToolbar();
                                }
                                // The flag is cleared at confirmation, before the engine's
                                // leaveMeeting is even called.
                                mbIsInConf = false;
                                MtgEngine.shareInstance().leaveMeeting();
                            }
                        }, null);
            } else {//分组离开会议，是否确认离开或返回主会场
                if (MtgEngineMgr.getInstance().getGroupInfo().bToMain == 1) {//子会议可以返回主会
                    MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_GROUPING_MEETING_LEAVE, mUIChangeListener.getActivity(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {//返回主会场
                                    if(toolbarView!=null){
                                        toolbarView.hideToolbar();
                                    }
                                    mbIsInConf = false;
                                    // Returning to the main meeting only posts an EventBus event;
                                    // subscribers do the switch and the engine is not called here.
                                    EventBus.getDefault().post(new EventBusBackHomeMeeting());
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {//离开分组子会议
                                    if(toolbarView!=null){
                                        toolbarView.hideToolbar();
                                    }
                                    mbIsInConf = false;
                                    MtgEngine.shareInstance().leaveMeeting();
                                }
                            }, null);
                } else {//分组子会议不允许返回主会
                    MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_GROUPING_MEETING_EXIT, mUIChangeListener.getActivity(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {//离开分组子会议
                                    if(toolbarView!=null){
                                        toolbarView.hideToolbar();
                                    }
                                    mbIsInConf = false;
                                    MtgEngine.shareInstance().leaveMeeting();
                                }
                            }, null, null);
                }
            }
        }
    }

    /**
     * mbReconnection is set and a rejoin is scheduled even when the dialog cannot be shown.
     */
    public void showWaitingReconnectDlg(){
        mbReconnection = true;
        // Skips the dialog when the activity is destroyed or finishing, and when the waiting
        // dialog is already up, to avoid a duplicate.
        if(mUIChangeListener!=null && !mUIChangeListener.getActivity().isDestroyed() && !mUIChangeListener.getActivity().isFinishing()
                && !MtgUIDialogMgr.getInstance().isWaittingReconnectDlgShow()){
            MtgUIDialogMgr.getInstance().showWaitingReconnectDlg(mUIChangeListener.getActivity(), new WaitingReconnectListener());
        }
        // Each call replaces any pending attempt. Example: calls at t=0 and t=1.5s give one
        // rejoin, at t=3.5s.
        sendReconnectHandlerMessage();
    }

    public void showMaxAttendeesInRoomDlg(){
        if(mUIChangeListener!=null){
            MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_MAX_ATTENDEES_IN_ROOM, mUIChangeListener.getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mModuleStateListener!=null){
                        mModuleStateListener.onNotifyMeetingDestroy();
                    }
                }
            }, null, null);
        }
    }

    public void showAppKeyLicenseExpireDlg(){
        if(mUIChangeListener!=null){
            MtgUIDialogMgr.getInstance().showDialog(18, mUIChangeListener.getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mModuleStateListener!=null){
                        mModuleStateListener.onNotifyMeetingDestroy();
                    }
                }
            }, null, null);
        }
    }

    /**
     * Clears both flags and drops every pending handler message, so later scheduling calls do
     * nothing until initModule.
     */
    public void unInitModule(){
        mbReconnection = false;
        mbIsInConf = false;
        if (mHandlerReconnection != null) {
            mHandlerReconnection.removeCallbacksAndMessages(null);
            mHandlerReconnection = null;
        }
    }

    public void initModule(){
        mbReconnection = false;
        mbIsInConf = false;
        // Handler() binds to the calling thread's Looper, so initModule must run on a thread that
        // has one, and rejoinMeeting later runs on that thread.
        mHandlerReconnection = new HandlerReconnection();
    }

    /**
     * Listeners are notified before the engine is asked to leave.
     */
    private void leaveAndDestroyMeeting(int leaveCode){
        if(mModuleStateListener!=null){
            mModuleStateListener.onNotifyMeetingLeft(leaveCode);
            mModuleStateListener.onNotifyMeetingDestroy();
        }
        MtgEngine.shareInstance().leaveMeeting();
    }

    /**
     * Receives the waiting dialog's outcomes: user cancel, timeout, or ordinary dismissal.
     */
    public class WaitingReconnectListener implements MtgUIWaitingReconnectDialog.IWaitingReconnectDialogListener{
        @Override
        public void onCancelReconnect() {
            // A user cancel ends the cycle and tears the meeting down with Leave and then Destroy.
            mbReconnection = false;

            if(mModuleStateListener!=null){
                mModuleStateListener.onNotifyMeetingLeave();
                mModuleStateListener.onNotifyMeetingDestroy();
            }
        }

        @Override
        public void onTimeOut() {
            // A timeout ends the cycle. If a rejoin already succeeded, or there is no UI, nothing
            // more happens.
            mbReconnection = false;
            if (mbIsInConf || mUIChangeListener ==null) {
                return;
            }
            // In the retry dialog, the first button leaves and destroys the meeting, and the
            // second starts a new cycle through showWaitingReconnectDlg.
            MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_RECONNECT, mUIChangeListener.getActivity(),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mModuleStateListener!=null){
                        mModuleStateListener.onNotifyMeetingLeave();
                        mModuleStateListener.onNotifyMeetingDestroy();
                    }
                }
            },new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWaitingReconnectDlg();
                }
            },null);
        }

        @Override
        public void onNormalDismiss() {
        }
    }

    private void sendReconnectHandlerMessage() {
        if (mHandlerReconnection == null) {
            return;
        }
        // Removing the pending message keeps at most one rejoin queued.
        if(mHandlerReconnection.hasMessages(1)){
            mHandlerReconnection.removeMessages(1);
        }
        mHandlerReconnection.sendEmptyMessageDelayed(1, 2000 );
    }

    /**
     * Inner handler; only message 1 acts, calling the engine's rejoinMeeting.
     */
    class HandlerReconnection extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MtgEngine.shareInstance().rejoinMeeting();
                    break;
                default:
                    break;
            }
        }
    }
}
