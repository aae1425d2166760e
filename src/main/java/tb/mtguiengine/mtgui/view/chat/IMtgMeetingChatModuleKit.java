/*
 * Declares what the meeting chat module must provide: lifecycle calls (initModule, unInitModule,
 * loginJupiter), meeting and user events passed into it, display of the chat view, and setters for
 * the user data and the toolbar red-dot callback it is given.
 */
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
    void initModule(String siteKey, boolean isConnectjupiterServer);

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
    void onUserLeave(int uid, long reason);

    /**
     * 切换屏幕方向时调用
     */
    void setOrientation(int orientation);

    /**
     * 设置聊天权限
     */
    void onChatPermission(int chatPermission);

    void onUserJoin(int uid, byte role, String userName, String displayName, byte audioRight);

    /**
     * isRoomsOpening reports whether breakout discussion is open at the moment the join succeeds.
     */
    void onJoinMeetingSuccess(int uid, byte role, String userName, String displayName, boolean isRoomsOpening);

    void loginJupiter();

    void onMessagePush(BaseMessage message);

    /**
     * 设置用户的别名
     */
    void onModifyDisplayName(int uid, String oldName, String newName, String siteKey);

    /**
     * 离开会议
     *
     * @param isLeavingForGood : true 离开会议，false 在分组会议与主会场之间切换
     */
    void onLeaveMeeting(boolean isLeavingForGood);

    /**
     * The chat view is shown inside the popup view that the caller supplies.
     */
    void showChatView(MtgUIPopupView popupView);

    /**
     * 设置工具栏红点回调
     */
    void setMtgUIToolBarRedInterface(MtgUIToolBarRedInterface toolBarRedInterface);

    /**
     * setUserInfo takes one user, while setUsersList below takes the whole list.
     */
    void setUserInfo(MtgUIUser user);

    void setUsersList(List<MtgUIUser> list);

    /**
     * 呼叫中断回调
     */
    void callInterruptionLeft(int uid);
}
