/*
 * Connects meeting lifecycle events to the in-meeting chat view and the Jupiter IM client, and
 * everything is scheduled on the main looper. initModule builds the chat home view and installs a
 * channel-status listener. It then either requests an IM token through ChatHttpUtil, passing this
 * module as the callback, or enters the chat group and ask room directly. Login results arrive in
 * loginCallBack, which enters the chat group, main group and ask room; each failure schedules
 * another login through loginJupiter. Group info is refreshed once both the meeting join and the
 * main-group join have happened, in either order. From join until leave or unInit, a
 * self-rescheduling message refreshes chat messages every second.
 */
package tb.mtguiengine.mtgui.view.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talriro.jupiter.callback.ModuleCallBack;
import com.talriro.jupiter.callback.OnIMChannelStatusListener;
import com.talriro.jupiter.client.WDGroupManager;
import com.talriro.jupiter.constant.ChannelStatus;
import com.talriro.jupiter.response.JServerGroupInfo;
import com.talriro.jupiter.response.LoginResponse;
import com.talriro.jupiter.response.OperateResultResponse;
import com.talriro.jupiter.response.live.RoomEnterResponse;
import com.talriro.jupiter.utils.StringUtils;

import java.util.List;

import tb.mtguiengine.mtgui.macros.MtgUIDialogID;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.utils.LocalTRCLOG;
import tb.mtguiengine.mtgui.utils.MtgUIToastUtils;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.mtguiengine.mtgui.utils.TRCLOG;
import tb.mtguiengine.mtgui.view.MtgUIPopupView;
import tb.mtguiengine.mtgui.view.chat.jupiter.MtgUIToolBarRedInterface;
import tb.mtguiengine.mtgui.view.chat.jupiter.manager.Jupiter;
import tb.mtguiengine.mtgui.view.chat.jupiter.message.BaseMessage;
import tb.mtguiengine.mtgui.view.chat.okhttp.ChatHttpUtil;
import tb.mtguiengine.mtgui.view.chat.view.MtgUIMeetingChatHomeView;
import tb.mtguiengine.mtgui.view.chat.view.MtgUIMeetingConnectView;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogMgr;

public class MtgMeetingChatModule implements IMtgMeetingChatModuleKit {

    private Context mContext;
    /**
     * Guards the reconnect button so repeated taps do not queue several delayed logins. Success
     * clears it; a failure keeps it set while a retry is pending.
     */
    private boolean mIsIMConnecting = false;
    /**
     * Runs the delayed login runnables on the main thread. onLeaveMeeting clears every pending
     * callback on it, so a queued retry cannot log in after the meeting is left.
     */
    private Handler mLoginHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by onLeaveMeeting and cleared by initModule; while set, a failed login does not schedule
     * another attempt.
     */
    private boolean mIsLeftMeeting = false;
    /**
     * Created in initModule and nulled in unInitModule. setUserInfo, setUsersList, onUserLeave,
     * onUserJoin, onModifyHost, onMeetingReady, onChatPermission and setOrientation use it without
     * a null check, so they must only be called between those two methods.
     */
    private MtgUIMeetingChatHomeView mMeetingChatHomeView;
    /**
     * Read by joinGroupCallBack: if the main group join finishes after the meeting join, that
     * callback performs the group update instead of onJoinMeetingSuccess.
     */
    private boolean isJoinMeetingSuccess = false;
    /**
     * Receives the red-dot signal relayed from the chat view. It may still be null, so every relay
     * checks it first.
     */
    private MtgUIToolBarRedInterface mMtgUIToolBarRedInterface;

    public MtgMeetingChatModule(Context context) {
        mContext = context;
    }

    @Override
    public void unInitModule(boolean isLogoutJupiter) {

        mMeetingChatHomeView.destroyView();
        mMeetingChatHomeView = null;
        // Removing the pending message ends the refresh loop, since ChatRefresh only reschedules
        // when it handles one.
        if(mChatRefreshHandler.hasMessages(ChatRefresh.HANDLER_MESSAGE_ID_CHAT_REFRESH)) {
            mChatRefreshHandler.removeMessages(ChatRefresh.HANDLER_MESSAGE_ID_CHAT_REFRESH);
        }
    }

    @Override
    public void onJoinMeetingSuccess(int uid, byte role, String userName, String displayName, boolean isRoomsOpening) {

        if(null != mMeetingChatHomeView){
            mMeetingChatHomeView.setIMConnectFailedListener(new MtgUIMeetingConnectView.IMConnectFailedListener() {
                @Override
                public void reconnect() {
                    // A second tap while a delayed login is pending is ignored; loginCallBack
                    // clears the flag on success.
                    if (mIsIMConnecting) {
                        return;
                    }
                    mIsIMConnecting = true;
                    loginJupiter();
                }
            });
        }
        // The first refresh happens 1000 ms from now, and each handled refresh posts the next one.
        mChatRefreshHandler.sendEmptyMessageDelayed(ChatRefresh.HANDLER_MESSAGE_ID_CHAT_REFRESH, 1000);
        isJoinMeetingSuccess = true;

        // 如果分组已经登录成功，则加入或者调用更新分组
        if (isLoginGroupIM || MtgEngineMgr.getInstance().isGroupingMeeting() || isRoomsOpening) {
            updateGroupInfoAndUserInfo();
        }
    }

    /**
     * 更新JupiterGroupInfo分组并且更新UserInfo
     */
    private void updateGroupInfoAndUserInfo() {
        TRCLOG.info("MtgMeetingChatModule---updateGroupInfoAndUserInfo");
        // Fetches the main group's info from the server. Only a non-null response with a non-empty
        // introduction is dispatched to the grouping manager; failures are dropped silently.
        WDGroupManager.getInstance().getGroupInfoFromServer(Jupiter.get().getGroupId(), new ModuleCallBack<JServerGroupInfo>() {
            @Override
            public void onModuleCallBackSuccess(JServerGroupInfo response) {
                if (response == null) {
                    return;
                }
                String introduction = response.introduction;
                if(StringUtils.isNotNull(introduction)) {
                    MtgGroupingMessageManage.getInstance().dispatchGroupInfo(introduction, true);
                }
            }
            @Override
            public void onModuleCallBackFailed(int code, String error) {
            }
        });
        // Runs right away and does not wait for the group-info request above to answer.
        MtgGroupingMessageManage.getInstance().updateUserInfo(mContext);
    }

    @Override
    public void onLeaveMeeting(boolean isLeavingForGood) {

        mIsLeftMeeting = true;
        // Passing null removes every pending login runnable, including retries queued by failed
        // logins.
        mLoginHandler.removeCallbacksAndMessages(null);
        // Cleared so the reconnect button responds again if the module is set up for another
        // meeting.
        mIsIMConnecting = false;
        if(mChatRefreshHandler.hasMessages(ChatRefresh.HANDLER_MESSAGE_ID_CHAT_REFRESH)) {
            mChatRefreshHandler.removeMessages(ChatRefresh.HANDLER_MESSAGE_ID_CHAT_REFRESH);
        }

        // The chat group is always quit. The main group is quit and logout follows only when the
        // meeting is left for good, not on a move between a breakout room and the main meeting.
        Jupiter jupiter = Jupiter.get();
        jupiter.quitGroup(jupiter.getChatId(), new ModuleCallBack<OperateResultResponse>() {
            @Override
            public void onModuleCallBackSuccess(OperateResultResponse response) {
                Log.d("quitGroup", "onModuleCallBackSuccess");
            }

            @Override
            public void onModuleCallBackFailed(int errorCode, String errorMsg) {
                Log.d("quitGroup", "onModuleCallBackFailed");
            }
        });
        if (isLeavingForGood) {
            jupiter.quitGroup(jupiter.getGroupId(), new ModuleCallBack<OperateResultResponse>() {
                @Override
                public void onModuleCallBackSuccess(OperateResultResponse response) {
                    Log.d("quitMianGroup", "onModuleCallBackSuccess");
                }

                @Override
                public void onModuleCallBackFailed(int errorCode, String errorMsg) {
                    Log.d("quitMianGroup", "onModuleCallBackFailed");
                }
            });

            // 延迟一秒后退出登录
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posted on a new handler rather than mLoginHandler, so clearing mLoginHandler
                    // does not cancel this logout.
                    Jupiter.get().logout();
                }
            }, 1000);
        }
    }

    @Override
    public void setUserInfo(MtgUIUser user) {

        mMeetingChatHomeView.setSelfUserInfo(user);
    }

    @Override
    public void setUsersList(List<MtgUIUser> list) {

        mMeetingChatHomeView.setUsersList(list);
    }

    @Override
    public void onUserLeave(int uid, long reason) {

        mMeetingChatHomeView.onChatUserLeft(uid, reason);
    }

    @Override
    public void onUserJoin(int uid, byte role, String userName, String displayName, byte audioRight) {

        mMeetingChatHomeView.onChatUserJoin(uid, userName);
    }

    @Override
    public void initModule(String siteKey, boolean isConnectjupiterServer) {

        mIsLeftMeeting = false;
        mMeetingChatHomeView = new MtgUIMeetingChatHomeView(mContext);
        // Relays through the field instead of capturing the interface, so
        // setMtgUIToolBarRedInterface works before or after initModule.
        mMeetingChatHomeView.setMtgUIToolBarRedInterface(new MtgUIToolBarRedInterface() {
            @Override
            public void showRed() {
                if(null != mMtgUIToolBarRedInterface){
                    mMtgUIToolBarRedInterface.showRed();
                }
            }
        });

        Jupiter.get().setChannelStatusListener(new OnIMChannelStatusListener() {
            @Override
            public void onChannelStatus(ChannelStatus status, long renderId) {

                LocalTRCLOG.info("onChannelStatus : " + status.getVal() + "  l = " + renderId);
                // Status changes are ignored until a login has succeeded, and again after a
                // failure clears the flag.
                if (!Jupiter.get().isLogin()) {
                    return;
                }
                // 未处于登录完成状态时显示加载
                if (status.getVal() < ChannelStatus.LOGINED.getVal() && mMeetingChatHomeView != null) {
                    mMeetingChatHomeView.showIMLoading();
                }
            }
        });

        if(isConnectjupiterServer){ //请求Token
            String userId = MtgEngineMgr.getInstance().getMtgToken().getUserName();
            String imUserId = SharedPereferencesUtils.getimUserId(mContext, siteKey);
            // A non-zero IM user id already held by Jupiter takes priority over both the meeting
            // user name and the stored id.
            if(Jupiter.get().getUserId() != 0){
                ChatHttpUtil.getIMTokenByImidRequest(mContext, MtgEngineMgr.getInstance().getMtgToken(), this, siteKey, Jupiter.get().getUserId()+"");
            }else {
                // Because && binds tighter than ||, this reads as (user name present and not the
                // literal "null") or (no stored IM id). For example, an empty user name with a
                // stored imUserId "abc" falls to the else branch and requests by "abc".
                if(!TextUtils.isEmpty(userId) && !userId.equals("null") || TextUtils.isEmpty(imUserId)){
                    ChatHttpUtil.getIMTokenRequest(mContext, MtgEngineMgr.getInstance().getMtgToken(), this, siteKey);
                }else {
                    ChatHttpUtil.getIMTokenByImidRequest(mContext, MtgEngineMgr.getInstance().getMtgToken(), this, siteKey, imUserId);
                }
            }
        }else { //无需请求Token
            String chatId = MtgEngineMgr.getInstance().getMtgToken().getMcChatId();
            // Stays -1 when the token's chat id is empty or does not parse as a long, and then the
            // group entry below is skipped.
            long longChatId = -1;
            if(!TextUtils.isEmpty(chatId)){
                try {
                    longChatId = Long.parseLong(chatId);
                }catch (Exception e){
                }
            }
            Jupiter.get().setChatId(longChatId);

            if(MtgEngineMgr.getInstance().getMtgToken().isShowChatView()){ //显示聊天
                if( Jupiter.get().getChatId() > 0){
                    Jupiter.get().entryApplyGroup(Jupiter.get().getChatId(), 0, entryApplyGroupCallBack);
                }
            }

            if(MtgEngineMgr.getInstance().getMtgToken().isShowAskView()){ //显示问答
                // Stays -1 if getAskId throws, and enterRoom is still called with it. intValue
                // keeps only the low 32 bits of the long.
                int askRoomId = -1;
                try {
                    askRoomId = new Long(Jupiter.get().getAskId()).intValue();
                }catch (Exception e){
                }
                Jupiter.get().enterRoom(askRoomId, enterRoomCallBack);
            }
        }
    }

    /**
     * On success, the chat group and main group are entered only when the token shows the chat
     * view and the matching id is positive. The ask room is entered when the token shows the ask
     * view.
     */
    private ModuleCallBack<LoginResponse> loginCallBack = new ModuleCallBack<LoginResponse>() {
        @Override
        public void onModuleCallBackSuccess(LoginResponse loginResponse) {

            TRCLOG.info("MtgMeetingChatModule---onLoginCallBackSuccess");
            mIsIMConnecting = false;

            if(MtgEngineMgr.getInstance().getMtgToken().isShowChatView()){ //显示聊天
                if( Jupiter.get().getChatId() > 0){
                    Jupiter.get().entryApplyGroup(Jupiter.get().getChatId(), 0, entryApplyGroupCallBack);
                }
                if(Jupiter.get().getGroupId() > 0){
                    Jupiter.get().entryApplyGroup(Jupiter.get().getGroupId(), 0, joinGroupCallBack);
                }
            }

            if(MtgEngineMgr.getInstance().getMtgToken().isShowAskView()){ //显示问答
                int askRoomId = -1;
                try {
                    askRoomId = new Long(Jupiter.get().getAskId()).intValue();
                }catch (Exception e){
                }
                Jupiter.get().enterRoom(askRoomId, enterRoomCallBack);
            }

            // Set after the entries are issued; from here on the channel-status listener reacts to
            // status changes.
            Jupiter.get().setLogin(true);
            if (mMeetingChatHomeView != null) {
                mMeetingChatHomeView.loginIMSuccess();
            }
            // Closes any kicked-off dialog, since a successful login means this client is
            // connected again.
            MtgUIDialogMgr.getInstance().closeDlg(MtgUIDialogID.DLG_ID_IM_USER_KICKED_OFF);
        }

        @Override
        public void onModuleCallBackFailed(int errorCode, String errorMsg) {

            // Every failure schedules another login 3 s later through loginJupiter, so retries
            // repeat until one succeeds or the meeting is left.
            TRCLOG.info("MtgMeetingChatModule---onLoginCallBackFailed:"+errorCode+"---"+errorMsg);
            MtgUIToastUtils.showLong(mContext, "登录聊天失败");
            if (!mIsLeftMeeting) {
                mIsIMConnecting = true;
                loginJupiter();
            }
            // Cleared even while a retry is pending, so the channel listener stops showing loading
            // until the next success.
            Jupiter.get().setLogin(false);
            if (mMeetingChatHomeView != null) {
                mMeetingChatHomeView.loginIMFailed();
            }
        }
    };

    /**
     * Shared by the no-token path in initModule and by loginCallBack. A failure only shows a toast
     * and is not retried.
     */
    private ModuleCallBack<OperateResultResponse> entryApplyGroupCallBack = new ModuleCallBack<OperateResultResponse>() {
        @Override
        public void onModuleCallBackSuccess(OperateResultResponse response) {
            if (mMeetingChatHomeView != null) {
                TRCLOG.info("MtgMeetingChatModule---enterChatRoomSuccess");
                mMeetingChatHomeView.enterChatRoomSuccess();
            }
        }

        @Override
        public void onModuleCallBackFailed(int errorCode, String errorMsg) {
            TRCLOG.info("MtgMeetingChatModule---enterChatRoomFailed:"+errorCode+"---"+errorMsg);
            MtgUIToastUtils.showLong(mContext, "加入聊天失败");
        }
    };

    /**
     * Set once the main group is joined. onJoinMeetingSuccess reads it so the group update runs
     * whichever join finishes second.
     */
    private boolean isLoginGroupIM = false;

    private ModuleCallBack<OperateResultResponse> joinGroupCallBack = new ModuleCallBack<OperateResultResponse>() {
        @Override
        public void onModuleCallBackSuccess(OperateResultResponse response) {

            TRCLOG.info("MtgMeetingChatModule---enterGroupRoomSuccess");
            isLoginGroupIM = true;
            // 如果会议已经加入成功，则加入或者调用更新分组
            if(isJoinMeetingSuccess){
                updateGroupInfoAndUserInfo();
            }
        }

        @Override
        public void onModuleCallBackFailed(int errorCode, String errorMsg) {
            TRCLOG.info("MtgMeetingChatModule---enterGroupRoomFailed:"+errorCode+"---"+errorMsg);
            MtgUIToastUtils.showLong(mContext, "加入主聊天失败");
        }
    };

    /**
     * Handles entry to the ask room; as with the group callbacks, a failure only shows a toast.
     */
    private ModuleCallBack<RoomEnterResponse> enterRoomCallBack = new ModuleCallBack<RoomEnterResponse>() {
        @Override
        public void onModuleCallBackSuccess(RoomEnterResponse response) {

            TRCLOG.info("MtgMeetingChatModule---enterLiveRoomSuccess");
            if (mMeetingChatHomeView != null) {
                mMeetingChatHomeView.enterLiveRoomSuccess();
            }
        }

        @Override
        public void onModuleCallBackFailed(int errorCode, String errorMsg) {

            TRCLOG.info("MtgMeetingChatModule---enterLiveRoomFailed:"+errorCode+"---"+errorMsg);
            MtgUIToastUtils.showLong(mContext, "加入提问失败");
        }
    };

    @Override
    public void showChatView(MtgUIPopupView popupView) {

        if(mMeetingChatHomeView != null){
            popupView.showView(mMeetingChatHomeView);
        }
    }

    @Override
    public boolean isChatViewHide() {

        if(mMeetingChatHomeView != null){
            return mMeetingChatHomeView.isHidden();
        }
        return true;
    }

    @Override
    public void callInterruptionLeft(int userId) {

        if(mMeetingChatHomeView != null){
            mMeetingChatHomeView.onChatCallInterruptionLeft(userId);
        }
    }

    @Override
    public void onModifyDisplayName(int uId, String oldName, String newName, String siteKey) {

        if(mMeetingChatHomeView != null) {

            mMeetingChatHomeView.onModifyDisplayName(uId, oldName, newName);
        }

        if(MtgEngineMgr.getInstance().getMtgToken().isShowChatView()) {

            // Only a rename of the local user, whose uid matches Jupiter's video uid as a string,
            // re-imports the IM user under the new name and refreshes the grouping user info.
            if(StringUtils.isNotNull(uId+"") && (uId+"").equals(Jupiter.get().getVideoUid())) {
                ChatHttpUtil.importsImUser(mContext, (int) Jupiter.get().getUserId(), newName, siteKey);
                MtgGroupingMessageManage.getInstance().updateUserInfo(mContext);
            }
        }
    }


    /**
     * 处理聊天数据刷新
     */
    public class ChatRefresh implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            // Refreshes the view when it exists and always reposts after 1000 ms. Only removing
            // the pending message stops the loop.
            if (msg.what == HANDLER_MESSAGE_ID_CHAT_REFRESH) {
                if(mMeetingChatHomeView != null){
                    mMeetingChatHomeView.refreshChatMsg();
                }
                mChatRefreshHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_ID_CHAT_REFRESH, 1000);
                return true;
            }
            // Returning false lets the Handler's own handleMessage see any other message id.
            return false;
        }

        public static final int HANDLER_MESSAGE_ID_CHAT_REFRESH = 1;
    }
    /**
     * Built in a field initializer without a looper, so it binds to the looper of the thread that
     * constructs the module.
     */
    private Handler mChatRefreshHandler = new Handler(new ChatRefresh());

    @Override
    public void loginJupiter() {

        mLoginHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Jupiter.get().login(loginCallBack);
            }
        }, 3000);
    }

    @Override
    public void onModifyHost(int oldHostUid, int newHostUid) {

        mMeetingChatHomeView.onModifyHost(oldHostUid, newHostUid);
    }

    @Override
    public void setMtgUIToolBarRedInterface(MtgUIToolBarRedInterface mtgUIToolBarRedInterface) {

        mMtgUIToolBarRedInterface = mtgUIToolBarRedInterface;
    }

    @Override
    public void onMeetingReady() {

        mMeetingChatHomeView.onMeetingReady();
    }

    @Override
    public void onChatPermission(int permission) {

        mMeetingChatHomeView.onChatPermission(permission);
    }

    @Override
    public void setOrientation(int orientation) {

        mMeetingChatHomeView.setOrientation(orientation);
    }

    @Override
    public void onMessagePush(BaseMessage message) {

        if(mMeetingChatHomeView != null){
            mMeetingChatHomeView.onMessagePush(message);
        }
    }
}
