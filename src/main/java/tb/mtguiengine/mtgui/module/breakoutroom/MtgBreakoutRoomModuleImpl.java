/*
 * Drives the breakout-room flow of a meeting UI: it moves the local user from the main meeting
 * into an assigned room and back, and keeps the toolbar, dialogs and toasts in step with the room
 * state. Input comes from three places: EventBus events on the main thread, IM push messages, and
 * the breakout-room kit's asynchronous callbacks in BreakoutRoomEvHandler. All of them share
 * mRoomid, mRoomName, mGroupInfo and a set of flags. A move always goes through
 * LeaveMeetingGoGroup, which leaves the current meeting. onLeaveMeeting then asks the kit for a
 * meeting token, and onBreakoutRoomMeetingToken hands the resulting config to the callback, which
 * joins the next meeting. Two Handlers post delayed work: a randomised move into a room, and a
 * once-per-second countdown that closes the rooms when their duration runs out.
 */
package tb.mtguiengine.mtgui.module.breakoutroom;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tb.mtgengine.mtg.IMtgBreakoutRoomEvHandler;
import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.breakoutroom.MtgBreakoutRoom;
import tb.mtgengine.mtg.breakoutroom.MtgBreakoutRoomKit;
import tb.mtgengine.mtg.breakoutroom.MtgBreakoutRoomUser;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.event.EventBusBackHomeMeeting;
import tb.mtguiengine.mtgui.event.EventBusGroupingMeetingInfo;
import tb.mtguiengine.mtgui.event.EventBusHostCloseAllMeeting;
import tb.mtguiengine.mtgui.event.EventBusHostRejectInvite;
import tb.mtguiengine.mtgui.event.EventBusIMKicked;
import tb.mtguiengine.mtgui.event.EventBusJoinMeetingMessage;
import tb.mtguiengine.mtgui.macros.MtgUIDialogID;
import tb.mtguiengine.mtgui.model.RoomInfo;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.utils.MtgUIBubbleToastUtils;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.utils.TRCLOG;
import tb.mtguiengine.mtgui.view.chat.GroupInfo;
import tb.mtguiengine.mtgui.view.chat.MtgGroupingMessageManage;
import tb.mtguiengine.mtgui.view.chat.jupiter.manager.Jupiter;
import tb.mtguiengine.mtgui.view.chat.jupiter.manager.MessagePushManager;
import tb.mtguiengine.mtgui.view.chat.jupiter.message.BaseMessage;
import tb.mtguiengine.mtgui.view.chat.jupiter.message.GeneralMessage;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogMgr;
import tb.mtguiengine.mtgui.view.dialog.MtgUIPassiveLeaveDialog;

/**
 * Both Handler fields are created during construction with the no-argument Handler constructor, so
 * they bind to the constructing thread's Looper, and that thread must have one.
 */
public class MtgBreakoutRoomModuleImpl implements IMtgBreakoutRoomModuleKit, MessagePushManager.IMessagePushListener {
    private Activity mActivity;
    private IMtgBreakoutRoomCallBack mCallBack;

    private MtgBreakoutRoomKit mBreakoutRoomKit;

    /**
     * Id of the breakout room assigned to this user; 0 means no assignment, and
     * clickGroupingToolbar, gotoBreakoutRoom and onBreakoutRoomError all test for that value.
     */
    private int mRoomid;
    /**
     * 1 means move into the assigned room without asking; any other value shows the host's invite
     * dialog instead.
     */
    private int mAutoRoom;

    private String mRoomName;
    /**
     * Allows exactly one retry on error 10105; a successful token and unInitModule both set it
     * back to true.
     */
    private boolean isFirstBreakoutRoomError = true;
    private GroupInfo mGroupInfo = new GroupInfo();
    /**
     * Server seconds minus local seconds, added to the local clock by the countdown. For example,
     * server 1000100 and local 1000000 give 100.
     */
    private long mTimeDiff;
    /**
     * These three identity fields are captured in LeaveMeetingGoGroup before leaveMeeting is
     * called, so that onLeaveMeeting can use them in the token request.
     */
    private String mDisplayName;
    private String mUserName;
    private int mSelfUid;
    /**
     * True while outside a joined meeting: from construction, from every LeaveMeetingGoGroup call
     * and from unInitModule, until onJoinMeetingSuccess sets it false. While true, room routing is
     * deferred and push messages are not forwarded.
     */
    private boolean isDestoryMeeting = true;
    /**
     * isLoginIM and isMeetingReady together make getBreakoutRoomInfo run in a breakout room once
     * both the manual group info and the meeting-ready signal have arrived, whichever comes
     * second.
     */
    private boolean isLoginIM = false;
    private boolean isMeetingReady = false;
    /**
     * Holds the previous open state, so the "grouping closed" toast shows only on a transition
     * from open to closed.
     */
    private boolean mIsRoomsOpening;
    /**
     * Set when a room assignment arrives while not in a meeting. onGetBreakoutRoom later uses it
     * to auto-move the user or show the invite dialog.
     */
    private boolean isAgainGroup = false;
    /**
     * Once set, onEventBusGroupingMeetingInfo ignores every update until unInitModule clears the
     * flag.
     */
    private boolean isCloseAllMeeting = false;


    public MtgBreakoutRoomModuleImpl(Activity context) {
        mActivity = context;
    }

    @Override
    public void initModule(boolean isKeepAlive) {
        if (!isKeepAlive) {
            EventBus.getDefault().register(this);

            mBreakoutRoomKit = MtgBreakoutRoomKit.shareInstance();
            mBreakoutRoomKit.create();
            mBreakoutRoomKit.setEventHandler(new BreakoutRoomEvHandler());

            MessagePushManager.getInstance().registerMessagePushListener(this);
        }
    }

    @Override
    public void unInitModule(boolean isKeepAlive) {
        isDestoryMeeting = true;
        // Pending messages are removed first, so a queued countdown tick or delayed room move
        // cannot fire after the meeting is torn down.
        if (mHandlerGroupTimeDown.hasMessages(0)) {
            mHandlerGroupTimeDown.removeMessages(0);
        }
        if (mDelayedHandler.hasMessages(1)) {
            mDelayedHandler.removeMessages(1);
        }
        isLoginIM = false;
        isMeetingReady = false;
        isFirstBreakoutRoomError=true;
        isAgainGroup = false;
        isCloseAllMeeting = false;
        if (!isKeepAlive) {
            MessagePushManager.getInstance().unRegisterMessagePushListener(this);
            mHandlerGroupTimeDown = null;
            mDelayedHandler = null;
            // The event handler is detached before destroy, so no kit callback reaches this object
            // during or after teardown.
            mBreakoutRoomKit.setEventHandler(null);
            mBreakoutRoomKit.destroy();
            mBreakoutRoomKit=null;

            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void setBreakoutRoomCallBack(IMtgBreakoutRoomCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onUserLeave(int userId, int reason) {
        if (MtgEngineMgr.getInstance().isHostUid(userId)) {
            if (MtgEngineMgr.getInstance().isGroupingMeeting()) {
                MtgUICustomToastUtils.showCustomTips(mActivity, String.format(mActivity.getString(R.string.mtgui_toast_leave_grouping), mActivity.getString(R.string.mtgui_public_meeting_host_name)));
            }
        }
    }

    @Override
    public void onUserJoin(int userId, String userName, byte audioRight) {
        if (MtgEngineMgr.getInstance().isHostUid(userId)) {
            if (MtgEngineMgr.getInstance().isGroupingMeeting()) {
                MtgUICustomToastUtils.showCustomTips(mActivity, String.format(mActivity.getString(R.string.mtgui_toast_join_grouping), mActivity.getString(R.string.mtgui_public_meeting_host_name)));
            }
        }
    }

    @Override
    public void clickGroupingToolbar() {
        if (mRoomid == 0) {
            return;
        }
        MtgUIDialogMgr.getInstance()._showJoinGroupingMeetingDlg(mActivity,
                mActivity.getResources().getString(R.string.mtgui_dialog_distribute_grouping_title) + mRoomName,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LeaveMeetingGoGroup(true, mRoomName);
                    }
                });
    }

    @Override
    public void clickReqHelpToolbar() {
        MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_INVITE_HOST_HELP, mActivity, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MtgEngineMgr.getInstance().isHostOnLine()) {
                            MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_INVITE_HOST_EXIST, mActivity, null, null, null);
                        } else {
                            MtgGroupingMessageManage.getInstance().reqHelp(mActivity);
                            String hostName=mActivity.getString(R.string.mtgui_public_meeting_host_name);
                            String toast=String.format(mActivity.getString(R.string.mtgui_toast_send_invitation),hostName);
                            MtgUICustomToastUtils.showCustomTips(mActivity, toast);
                        }
                    }
                }, null);
    }

    @Override
    public void onJoinMeetingSuccess() {
        isDestoryMeeting = false;
    }

    @Override
    public void onMeetingReady(String siteUrl) {
        long curServerTimestamp = ((MtgControlKit) MtgEngine.shareInstance().getInterface(5)).curServerTimestamp();
        mBreakoutRoomKit.setMeetingId(MtgEngineMgr.getInstance().getMtgToken().getMeetingId());
        mBreakoutRoomKit.setServerTime(curServerTimestamp);
        mBreakoutRoomKit.setSiteUrl(siteUrl);
        isMeetingReady = true;
        if (isLoginIM) {
            if (mGroupInfo.bRoomsOpening == 1) {
                if (MtgEngineMgr.getInstance().isGroupingMeeting()) {
                    mBreakoutRoomKit.getBreakoutRoomInfo();
                }
            }
        }
    }

    @Override
    public void onLeaveMeeting() {
        TRCLOG.info("getBreakoutRoomMeetingToken----info:roomid"+mRoomid+"--IMid="+(int) Jupiter.get().getUserId()+"--userName="+mUserName+"--displayName="+mDisplayName+"--uid="+mSelfUid);
        mBreakoutRoomKit.getBreakoutRoomMeetingToken(mRoomid, (int) Jupiter.get().getUserId(), mUserName, mDisplayName, mSelfUid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusJoinMeetingMessage(EventBusJoinMeetingMessage message) {
        mRoomid = message.roomid;
        mRoomName = message.roomName;
        if (mCallBack != null) {
            mCallBack.updateGroupRoomInfo(mRoomid, mRoomName, mGroupInfo);
        }
        mAutoRoom = message.bAutoRoom;
        if (isDestoryMeeting) {
            isAgainGroup = true;
            return;
        }

        // random delay before moving into the breakout room
        int nextInt = new Random().nextInt(1000);
        // nextInt(1000) gives a delay of 0 to 999 ms; message what=1 is handled by
        // mDelayedHandler.
        mDelayedHandler.sendEmptyMessageDelayed(1, nextInt);
    }

    /**
     * Chooses one of three paths. Inside a breakout room with a new assignment, it moves at once.
     * In the main meeting with room 0, it hides the toolbar. With a room assigned, it shows the
     * toolbar and then either auto-moves (mAutoRoom == 1) or asks through the invite dialog.
     */
    private void gotoBreakoutRoom() {
        if (MtgEngineMgr.getInstance().isGroupingMeeting()
                && mRoomid != 0) {
            LeaveMeetingGoGroup(true,mRoomName);
        } else {
            if (mRoomid == 0) {
                if (mCallBack != null) {
                    mCallBack.showGroupingToolbar(false);
                }
            } else {
                if (mCallBack != null) {
                    mCallBack.showGroupingToolbar(true);
                }
                if (mAutoRoom == 1) {
                    LeaveMeetingGoGroup(true,mRoomName);
                } else {
                    String hostName=mActivity.getString(R.string.mtgui_public_meeting_host_name);
                    String title=String.format(mActivity.getString(R.string.mtgui_dialog_join_grouping_title),hostName);
                    MtgUIDialogMgr.getInstance()._showHostInviteGroupingMeetingDlg(mActivity,
                            title + mRoomName, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LeaveMeetingGoGroup(true, mRoomName);
                                }
                            });
                }
            }
        }
    }

    /**
     * Handles only what == 1, posted by onEventBusJoinMeetingMessage; unInitModule removes pending
     * messages of that kind.
     */
    private Handler mDelayedHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                gotoBreakoutRoom();
            }
        };
    };

    /**
     *
     * @param isGoGroup 前往分组or回家（isGoGroup = true and mName=roomName ,isGoGroup = false and roomName=""）
     * @param roomName 分组房间名称or空字符串
     */
    private void LeaveMeetingGoGroup(boolean isGoGroup, String roomName) {
        // The flag is set first, so events and pushes that arrive while the leave is in progress
        // are deferred or dropped rather than acted on.
        isDestoryMeeting = true;
        if (isGoGroup) {
            if (mCallBack != null) {
                //点击前往分组
                mCallBack.updateGroupMeetingGotoInfo(true,false); //true 前往的分组
                // The identity is captured only when going to a group with a callback set; going
                // home keeps the values from the previous capture.
                mDisplayName = MtgEngineMgr.getInstance().selfUserInfo().displayName;
                mUserName = MtgEngineMgr.getInstance().selfUserInfo().userName;
                mSelfUid = MtgEngineMgr.getInstance().selfUid();
            }
        }



        // Pending bubble toasts are cleared so they do not carry over into the next meeting.
        MtgUIBubbleToastUtils.get().clear();
        MtgEngine.shareInstance().leaveMeeting();
        if (mCallBack != null) {
            mCallBack.showTransitionView(isGoGroup, roomName);

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusIMKicked(EventBusIMKicked kicked) {
        if (MtgUIDialogMgr.getInstance().isDlgShowing(MtgUIDialogID.DLG_ID_DISCONNECT_DUPLICATE_UID)
                || MtgUIDialogMgr.getInstance().isDlgShowing(MtgUIDialogID.DLG_ID_CLOSE_MEETING_BYHOST_OR_SERVER)) {
            return;
        }
        MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_IM_USER_KICKED_OFF, mActivity, null, null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusBackHomeMeeting(EventBusBackHomeMeeting message) {

        // Room and group state are cleared both in the callback and locally before leaving with
        // isGoGroup false. onLeaveMeeting therefore requests a token with room id 0.
        if (mCallBack != null) {
            // 点击回到主会场 groupInfo 清空 ，释放加载页
            mCallBack.updateGroupMeetingGotoInfo(false,true);
            mCallBack.updateGroupRoomInfo(0, "", new GroupInfo());
        }
        mRoomid = 0;
        mRoomName ="";
        mGroupInfo=new GroupInfo();

        LeaveMeetingGoGroup(false,"");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusHostRejectInvite(EventBusHostRejectInvite host) {
        MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_INVITE_HOST_HELP_REJECT, mActivity, null, null, null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusHostCloseAllMeeting(EventBusHostCloseAllMeeting message) {
        isCloseAllMeeting=true;
        if (mCallBack != null) {
            mCallBack.onCloseMeeting();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusGroupingMeetingInfo(EventBusGroupingMeetingInfo info) {
        // Once the host closes all meetings, group info is ignored until unInitModule resets the
        // flag.
        if (isCloseAllMeeting) {
            return;
        }
        // The group info is stored and published to MtgEngineMgr and the callback even when no
        // meeting is joined; only the actions after the isDestoryMeeting check are skipped.
        mGroupInfo = info.groupInfo;
        MtgEngineMgr.getInstance().setGroupInfo(info.groupInfo);
        if (mCallBack != null) {
            mCallBack.onModifyGroupState(mGroupInfo.bRoomsOpening);//通知修改分组工具条主持人、修改DIALOG主持人名称
            mCallBack.updateGroupRoomInfo(mRoomid, mRoomName, mGroupInfo);
        }
        if (isDestoryMeeting) {
            return;
        }


        if (mGroupInfo.bRoomsOpening == 1) {
            // Only a manually fetched update marks the IM side as ready. In the main meeting room
            // info is requested at once; in a breakout room it is requested only if onMeetingReady
            // has already run.
            if (info.isManualGet) {
                isLoginIM = true;
                if (MtgEngineMgr.getInstance().isGroupingMeeting()) {
                    if (isMeetingReady) {
                        mBreakoutRoomKit.getBreakoutRoomInfo();
                    }
                } else {
                    mBreakoutRoomKit.getBreakoutRoomInfo();
                }
            }

            // The countdown runs only when bNotifyBeforeClose is 0 and a duration is set. The
            // hasMessages check keeps a second update from starting a parallel chain of ticks.
            if (mGroupInfo.bNotifyBeforeClose == 0 && mGroupInfo.meetingDuration != 0) {
                mTimeDiff = ((MtgControlKit) MtgEngine.shareInstance().getInterface(5)).curServerTimestamp() - (System.currentTimeMillis() / 1000);
                if (!mHandlerGroupTimeDown.hasMessages(0)) {
                    mHandlerGroupTimeDown.sendEmptyMessageDelayed(0, 1000);
                }
            }
            mIsRoomsOpening = true;
        } else {
            // Closing stops the countdown and dismisses both grouping invite dialogs.
            if (mHandlerGroupTimeDown.hasMessages(0)) {
                mHandlerGroupTimeDown.removeMessages(0);
            }
            MtgUIDialogMgr.getInstance().closeDlg(MtgUIDialogID.DLG_ID_INVITE_GROUPING_MEETING);
            MtgUIDialogMgr.getInstance().closeDlg(MtgUIDialogID.DLG_ID_JOIN_GROUPING_MEETING);

            if (!MtgEngineMgr.getInstance().isGroupingMeeting()) {
                MtgEngineMgr.getInstance().setGroupInfo(new GroupInfo());
                MtgEngineMgr.getInstance().setRoomInfo(new RoomInfo(0,""));
                // The toast is shown only for a pushed close that follows an open state, not for a
                // manual fetch or a repeat of the closed state.
                if (!info.isManualGet && mIsRoomsOpening) { //当主持人关闭分组时会话
                    MtgUICustomToastUtils.showCustomTips(mActivity, mActivity.getResources().getString(R.string.mtgui_toast_grouping_close));
                }

                if (mCallBack != null) {
                    mCallBack.showGroupingToolbar(false); //隐藏分组toolbar
                    mCallBack.updateGroupMeetingGotoInfo(false,false);
                }
                mRoomid = 0;
                mRoomName = "";
                mGroupInfo = new GroupInfo();

            } else {
                // Inside a breakout room, closing means returning to the main meeting, either
                // after a countdown dialog or at once.
                closeGroupMeeting();
            }
            mIsRoomsOpening = false;
        }
    }


    /**
     * A countDown greater than 1 shows the passive-leave dialog for that long, and both leaving
     * and timing out return home. A value of 1 or less shows a toast and returns home at once.
     */
    private void closeGroupMeeting() {
        if (mGroupInfo.countDown>1) {
            MtgUIDialogMgr.getInstance().showPassiveLeaveDlg(mActivity, new MtgUIPassiveLeaveDialog.IPassiveLeaveDialogListener() {
                @Override
                public void onLeave() {
                    gotoHomeMeeting();  //点击离开会议回到主会场
                }

                @Override
                public void onTimeOut() {
                    gotoHomeMeeting(); //到时自动回到主会场
                }
            },mGroupInfo.countDown);
        } else{
            MtgUICustomToastUtils.showCustomTips(mActivity, mActivity.getResources().getString(R.string.mtgui_toast_grouping_close));
            gotoHomeMeeting();
        }
    }

    /**
     * The engine-wide group and room info is cleared first, even when the user is already in the
     * main meeting, where the method then returns without leaving.
     */
    private void gotoHomeMeeting(){
        MtgEngineMgr.getInstance().setGroupInfo(new GroupInfo());
        MtgEngineMgr.getInstance().setRoomInfo(new RoomInfo(0,""));
        if (!MtgEngineMgr.getInstance().isGroupingMeeting()) {
            return;
        }
        if (mCallBack != null) {
            mCallBack.updateGroupMeetingGotoInfo(false,true); //true 前往回到主会场
            mCallBack.updateGroupRoomInfo(0, "", new GroupInfo());
        }
        mRoomid = 0;
        mRoomName = "";
        mGroupInfo = new GroupInfo();

        LeaveMeetingGoGroup(false,"");
    };

    /**
     * Each tick compares the elapsed seconds, on the server-corrected clock, since openTimestamp
     * against meetingDuration minutes. For example, a duration of 30 gives 1800, and with
     * openTimestamp 10000 a current time of 11799 reschedules while 11800 expires. A non-positive
     * limit stops the chain without any action.
     */
    private Handler mHandlerGroupTimeDown = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            long current = (System.currentTimeMillis() / 1000) + mTimeDiff;
            long count = current - mGroupInfo.openTimestamp;
            long endTimestamp = mGroupInfo.meetingDuration * 60;
            if (endTimestamp <= 0) {
                if (mHandlerGroupTimeDown.hasMessages(0)) {
                    mHandlerGroupTimeDown.removeMessages(0);
                }
                return;
            }
            if (count >= endTimestamp) {
                if (mHandlerGroupTimeDown.hasMessages(0)) {
                    mHandlerGroupTimeDown.removeMessages(0);
                }
                MtgEngineMgr.getInstance().setGroupInfo(new GroupInfo());
                MtgEngineMgr.getInstance().setRoomInfo(new RoomInfo(0,""));
                // On expiry in the main meeting, the same cleanup runs as for a pushed close; in a
                // breakout room, closeGroupMeeting returns the user home.
                if (!MtgEngineMgr.getInstance().isGroupingMeeting()) {

                    MtgUIDialogMgr.getInstance().closeDlg(MtgUIDialogID.DLG_ID_INVITE_GROUPING_MEETING);
                    MtgUIDialogMgr.getInstance().closeDlg(MtgUIDialogID.DLG_ID_JOIN_GROUPING_MEETING);
                    MtgUICustomToastUtils.showCustomTips(mActivity, mActivity.getResources().getString(R.string.mtgui_toast_grouping_close));
                    if (mCallBack != null) {
                        mCallBack.showGroupingToolbar(false); //隐藏分组toolbar
                        mCallBack.updateGroupMeetingGotoInfo(false,false);
                    }
                    mRoomid = 0;
                    mRoomName = "";
                    mGroupInfo = new GroupInfo();
                } else {
                    closeGroupMeeting();
                }
            } else {
                mHandlerGroupTimeDown.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    public void onMessagePush(BaseMessage message) {
        if (message.messageType == 1) {
            GeneralMessage generalMessage = (GeneralMessage) message;
            String generalMessageContent  = generalMessage.wdMessage.getContent();
            if(generalMessage.wdMessage.getGid() == Jupiter.get().getGroupId()) {
                MtgGroupingMessageManage.getInstance().dispatchMessage(mActivity, generalMessageContent);
            }else{
                if (mCallBack != null && !isDestoryMeeting) {
                    mCallBack.onMessagePush(message);
                }
            }
        } else {
            if (mCallBack != null && !isDestoryMeeting) {
                mCallBack.onMessagePush(message);
            }
        }
    }

    /**
     * Receives the kit's asynchronous results; the kit is given this handler in initModule, which
     * makes it the reply path for getBreakoutRoomInfo and getBreakoutRoomMeetingToken.
     */
    final class BreakoutRoomEvHandler extends IMtgBreakoutRoomEvHandler {
        @Override
        public void onGetBreakoutRoom(ArrayList<MtgBreakoutRoom> roomList, ArrayList<MtgBreakoutRoomUser> userList) {
            boolean isAddRoom = false;
            for (MtgBreakoutRoomUser user : userList) {
                if (Jupiter.get().getUserId() == user.userID) {
                    mRoomid = user.breakoutRoomID;
                    for (MtgBreakoutRoom room : roomList) {
                        if (mRoomid == room.breakoutRoomID) {

                            mRoomName = Uri.decode(room.breakoutRoomName);
                            if (MtgEngineMgr.getInstance().isGroupingMeeting()) {
                                RoomInfo roomInfo=MtgEngineMgr.getInstance().getRoomInfo();
                                // roomId 0 means no room is recorded, so the user is moved only
                                // when reassigned to a different room while in a meeting.
                                if (roomInfo.roomId!=0 && roomInfo.roomId != mRoomid && !isDestoryMeeting) {
                                    LeaveMeetingGoGroup(true, mRoomName);
                                }

                            }else{
                                if (mRoomid == 0) {
                                    if (mCallBack != null) {
                                        mCallBack.showGroupingToolbar(false);
                                    }
                                } else {
                                    if (mCallBack != null) {
                                        mCallBack.showGroupingToolbar(true);
                                    }
                                    // Acts only when an assignment was deferred by
                                    // onEventBusJoinMeetingMessage; otherwise only the toolbar is
                                    // updated.
                                    if (isAgainGroup && mRoomid!=0) {
                                        if (mAutoRoom == 1) {
                                            LeaveMeetingGoGroup(true,mRoomName);
                                        } else {
                                            MtgUIDialogMgr.getInstance()._showHostInviteGroupingMeetingDlg(mActivity,
                                                    String.format(mActivity.getString(R.string.mtgui_dialog_join_grouping_title),mActivity.getString(R.string.mtgui_public_meeting_host_name)) + mRoomName, null,
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            LeaveMeetingGoGroup(true, mRoomName);
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs for the matched user even when no room in roomList has that id, in
                    // which case mRoomName keeps its old value.
                    if (mCallBack != null) {
                        mCallBack.updateGroupRoomInfo(mRoomid, mRoomName, mGroupInfo);
                    }
                    isAddRoom = true;

                }
            }
            if (!isAddRoom) {
                if (!MtgEngineMgr.getInstance().isGroupingMeeting()) {
                    String hostName=mActivity.getString(R.string.mtgui_public_meeting_host_name);
                    String toast=String.format(mActivity.getString(R.string.mtgui_toast_waiting_assigned),hostName);
                    MtgUICustomToastUtils.showCustomTips(mActivity, toast);
                }
            }
        }

        @Override
        public void onBreakoutRoomMeetingToken(String meetingConfig) {
            TRCLOG.info("onBreakoutRoomMeetingToken----meetingConfig:"+meetingConfig);
            if (mCallBack != null) {
                mCallBack.joinGroupMeeting(meetingConfig);
            }
            isFirstBreakoutRoomError = true;
        }

        @Override
        public void onBreakoutRoomError(int resultCode) {
            super.onBreakoutRoomError(resultCode);
            TRCLOG.info("onBreakoutRoomError----result:"+resultCode);
            if (resultCode == 10105 && isFirstBreakoutRoomError) { //不存在的房间，那么退到会议中去重新获取
                isFirstBreakoutRoomError = false;
                if (mRoomid != 0) {
                    LeaveMeetingGoGroup(true, mRoomName);
                }
            } else if (resultCode == 10105 && mCallBack != null) { // 重新进入主会
                mCallBack.joinHomeMeeting();
            }
        }
    }

    /**
     * Implemented by the hosting UI; every call is made on the thread that delivers the EventBus
     * event, handler message or kit callback that triggers it.
     */
    public interface IMtgBreakoutRoomCallBack {
        void joinGroupMeeting(String meetingConfig);
        void joinHomeMeeting();
        void onModifyGroupState(int isRoomsOpening);//通知修改分组工具条主持人、修改DIALOG主持人名称
        void showGroupingToolbar(boolean isShow);
        void showTransitionView(boolean isStart, String roomName);
        void onCloseMeeting();//主持人结束会议回调
        void onMessagePush(BaseMessage messagePush);
        void updateGroupRoomInfo(int roomId, String roomName,GroupInfo groupInfo);

        /**
         *
         * @param isGoGroup 前往分组
         * @param isGoHome 前往主会场
         */
        void updateGroupMeetingGotoInfo(boolean isGoGroup,boolean isGoHome);
    }
}
