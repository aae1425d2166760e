package tb.mtguiengine.mtgui.view.chat;

import java.util.List;

import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.view.MtgUIPopupView;
import tb.mtguiengine.mtgui.view.chat.jupiter.MtgUIToolBarRedInterface;
import tb.mtguiengine.mtgui.view.chat.jupiter.message.BaseMessage;

/**
 * MtgUI 聊天模块（模块）
 */
public interface IMtgMeetingChatModuleKit {

    /**
     * 初始化模块
     */
    void initModule(String token, boolean isHost);

    /**
     * 模块销毁
     */
    void unInitModule(boolean isLogoutJupiter);

    /**
     * 聊天视图是否隐藏
     */
    boolean isChatViewHide();

    /**
     * 会议连接成功
     */
    void onMeetingReady();

    /**
     * 主持人转让的接口回调
     */
    void onModifyHost(int preHost, int currentHost);

    /**
     * 用户退出的回调
     */
    void onUserLeave(int leaveUid, long userIMId);

    /**
     * 切换屏幕方向时调用
     */
    void setOrientation(int orientation);

    /**
     * 设置聊天权限
     */
    void onChatPermission(int chatPermission);

    void onUserJoin(int uid, byte clientType, String displayName, String imId, byte role);

    void onJoinMeetingSuccess(int uid, byte clientType, String displayName, String imId, boolean isHost);

    void loginJupiter();

    void onMessagePush(BaseMessage message);

    /**
     * 设置用户的别名
     */
    void onModifyDisplayName(int uid, String imId, String peerTokenId, String displayName);

    /**
     * 离开会议
     *
     * @param isHost : 当前所在会场身份 ，true：主持人 false：非主持人
     */
    void onLeaveMeeting(boolean isHost);

    void showChatView(MtgUIPopupView mPopupView);

    /**
     * 设置工具栏红点回调
     */
    void setMtgUIToolBarRedInterface(MtgUIToolBarRedInterface toolBarRedInterface);

    void setUserInfo(MtgUIUser mUserInfo);

    void setUsersList(List<MtgUIUser> mUsersList);

    /**
     * 呼叫中断回调
     */
    void callInterruptionLeft(int interruptionState);
}
