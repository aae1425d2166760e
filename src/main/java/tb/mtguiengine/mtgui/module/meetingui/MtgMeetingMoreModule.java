/*
 * Groups the popup contents of the in-meeting more menu: the more list, the share tools panel, the
 * meeting information panel and the become-host panel. It forwards meeting callbacks to them.
 * initModule creates them and registers this object on the default EventBus; unInitModule
 * unregisters, destroys each view and nulls its field, so the other calls belong between those
 * two. onViewClick maps a click tag to a popup: built-in views go into the first or second popup
 * passed in, while share, replay and, for a non-zero industry version, meeting information ask the
 * app's meeting listener for content through onNotification.
 */
package tb.mtguiengine.mtgui.module.meetingui;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tb.mtguiengine.mtgui.IMtgUIMeetingListener;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.event.EventBusOnLiveTranscoding;
import tb.mtguiengine.mtgui.listener.IMtgUIViewClickListener;
import tb.mtguiengine.mtgui.model.MtgUIShareInfo;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.MtgLiveMgr;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.view.MtgUIBeHostView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingInformationView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingMoreView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingToolShareView;
import tb.mtguiengine.mtgui.view.MtgUIPopupView;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;

/**
 * 会议更多界面
 */
public class MtgMeetingMoreModule {

    /**
     * Created in initModule and nulled in unInitModule; most methods here use them without a null
     * check, so those methods must run between the two calls. Only setMbWhiteBoardShowed,
     * setMbScreenShareShowed and onModifyGroupState check for null.
     */
    private MtgUIMeetingMoreView mMeetingMoreView;
    private MtgUIMeetingToolShareView mMeetingToolShareView;
    private MtgUIMeetingInformationView mMeetingInformationView;
    private MtgUIBeHostView mMeetingBeHostView;

    /**
     * Used only to load strings and show the toast when becoming host is refused during a live
     * broadcast.
     */
    private Context mContext;

    public MtgMeetingMoreModule(Context context) {
        mContext = context;
    }

    /*=========================================================================
           回调
    ===========================================================================*/

    /**
     * 变更主持人的回调
     *
     * @param oldHostId 老的主持人id
     * @param newHostId 新的主持人id
     */
    public void onModifyHost(int oldHostId, int newHostId) {
        // The host change reaches three views; the share tools view is not told.
        mMeetingMoreView.onModifyHost(oldHostId, newHostId);
        mMeetingInformationView.onModifyHost(oldHostId, newHostId);
        mMeetingBeHostView.onModifyHost(oldHostId, newHostId);
    }

    /**
     * 变更presenter的回调
     *
     * @param oldPresenterId 老的演讲者id
     * @param newPresenterId 新的演讲者id
     */
    public void onModifyPresenter(int oldPresenterId, int newPresenterId) {
        mMeetingMoreView.onModifyPresenter(oldPresenterId, newPresenterId);
    }

    /**
     * 加入会议成功的回调
     *
     * @param userInfo 自己的用户信息
     */
    public void onJoinMeetingSuccess(MtgUIUser userInfo) {
        // Each of these three views gets its own reference to the local user; the share tools view
        // gets none.
        mMeetingMoreView.setUserInfo(userInfo);
        mMeetingInformationView.setUserInfo(userInfo);
        mMeetingBeHostView.setUserInfo(userInfo);
    }


    /**
     * 设置共享状态的ui变化消息
     * @param shareStart 共享开始状态话为true
     */
    public void setScreenShareStatus(boolean shareStart){
        mMeetingToolShareView.setScreenShareStatus(shareStart);
        mMeetingMoreView.setScreenShareStatus(shareStart);
    }


    /**
     * 直播转码事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusOnLiveTranscoding(EventBusOnLiveTranscoding eventBusOnLiveTranscoding) {
        // ThreadMode.MAIN delivers this on the main thread, and only while registered, that is
        // between initModule and unInitModule; the event object itself is not read.
        mMeetingMoreView.onEventBusOnLiveTranscoding();
    }

    /*=========================================================================
           内部使用
    ===========================================================================*/

    /**
     * 释放会议内设置模块
     */
    public void unInitModule() {

        // Unregistering first means no EventBus delivery can reach the more view after it is
        // destroyed and nulled below.
        EventBus.getDefault().unregister(this);

        mMeetingMoreView.destroyView();
        // The listener is cleared after destroyView, so the destroyed view keeps no reference to
        // the caller's click listener.
        mMeetingMoreView.setOnViewClickListener(null);
        mMeetingMoreView = null;

        mMeetingToolShareView.destroyView();
        mMeetingToolShareView.setOnViewClickListener(null);
        mMeetingToolShareView.setIMtgUIChangeListener(null);
        mMeetingToolShareView = null;

        mMeetingInformationView.destroyView();
        mMeetingInformationView = null;

        mMeetingBeHostView.destroyView();
        mMeetingBeHostView = null;
    }

    /**
     * 初始化更多菜单项
     */
    public void initModule(IMtgUIViewClickListener onViewClickListener,
                           MtgUIEngineMainModule.IMtgUIChangeListener changeListener) {

        // EventBus throws if an object is registered again while still registered, so initModule
        // must not run twice without unInitModule in between.
        EventBus.getDefault().register(this);


        // 更多
        mMeetingMoreView = new MtgUIMeetingMoreView();
        mMeetingMoreView.setOnViewClickListener(onViewClickListener);

        // 共享内容
        mMeetingToolShareView = new MtgUIMeetingToolShareView();
        mMeetingToolShareView.setOnViewClickListener(onViewClickListener);
        mMeetingToolShareView.setIMtgUIChangeListener(changeListener);

        // 会议信息
        mMeetingInformationView = new MtgUIMeetingInformationView();
        mMeetingInformationView.setOnViewClickListener(onViewClickListener);

        // 成为主持人
        mMeetingBeHostView = new MtgUIBeHostView();
    }


    /**
     * 处理菜单项的点击
     *
     * @param clickTag                    点击的菜单项
     * @param firstPopupView              弹窗
     * @param secondPopupView
     * @param threePopupView
     */
    public void onViewClick(int clickTag, MtgUIEngineMainModule.IMtgUIChangeListener changeListener,
                            IMtgUIMeetingListener meetingListener,
                            MtgUIPopupView firstPopupView, MtgUIPopupView secondPopupView,MtgUIPopupView threePopupView) {
        // Unknown tags do nothing. Tags 2 and 14 use the first popup, 6, 8 and 7 the second, and 9
        // the third. Cases 6, 8 and 9 build the same share info and differ only in notification
        // code (8, 0, 1) and target popup.
        switch (clickTag) {
            //更多
            case 2:
                firstPopupView.showView(mMeetingMoreView, 2);
                break;
            case 14:
                firstPopupView.showView(mMeetingToolShareView, 2);
                break;
            //会议信息
            case 6:
                //查看会议标识
                if (MtgEngineMgr.getInstance().getMtgToken().getIndustryVersion() == 0) {
                    secondPopupView.showView(mMeetingInformationView, 1);
                } else if (meetingListener != null) {
                    MtgUIShareInfo shareInfo = new MtgUIShareInfo();
                    // The meeting config is read from the engine singleton on each click, so it
                    // reflects the token current at that moment.
                    shareInfo.setMeetingConfig(MtgEngineMgr.getInstance().getMtgToken().getMeetingConfig());

                    // Without changeListener the share info carries no activity, but the
                    // notification is still sent.
                    if (changeListener != null) {
                        shareInfo.setActivity(changeListener.getActivity());
                    }
                    // The listener supplies the popup content for notification 8. An answer that
                    // is no popup content (the app hands back the share info) shows nothing.
                    Object answer = meetingListener.onNotification(8, shareInfo);
                    MtgUIBasePopupContent view = answer instanceof MtgUIBasePopupContent ? (MtgUIBasePopupContent) answer : null;
                    if (view != null) {
                        secondPopupView.showView(view, 2);
                    }
                }

                break;
            case 8:     //分享

                // Uses notification code 0. As in the information case, an answer that is not
                // popup content, including null, shows nothing.
                if (meetingListener != null) {
                    MtgUIShareInfo shareInfo = new MtgUIShareInfo();
                    shareInfo.setMeetingConfig(MtgEngineMgr.getInstance().getMtgToken().getMeetingConfig());

                    if (changeListener != null) {
                        shareInfo.setActivity(changeListener.getActivity());
                    }
                    Object answer = meetingListener.onNotification(0, shareInfo);
                    MtgUIBasePopupContent view = answer instanceof MtgUIBasePopupContent ? (MtgUIBasePopupContent) answer : null;
                    if (view != null) {
                        secondPopupView.showView(view, 2);
                    }
                }
                break;
            case 9:        //收藏回看
                if (meetingListener != null) {
                    MtgUIShareInfo shareInfo = new MtgUIShareInfo();
                    shareInfo.setMeetingConfig(MtgEngineMgr.getInstance().getMtgToken().getMeetingConfig());

                    if (changeListener != null) {
                        shareInfo.setActivity(changeListener.getActivity());
                    }
                    // Unlike the share case, the content goes to the third popup and is shown
                    // without a mode argument.
                    Object answer = meetingListener.onNotification(1, shareInfo);
                    MtgUIBasePopupContent view = answer instanceof MtgUIBasePopupContent ? (MtgUIBasePopupContent) answer : null;
                    if (view != null) {
                        threePopupView.showView(view);
                    }
                }
                break;
            case 7:      //成为主持人
                if(MtgLiveMgr.getInstance().liveStatus() == 2 ){  //当前正在直播中，不支持会议室更换主持人。
                    // The refusal text is a format string; the public host-name string is inserted
                    // into it before the toast is shown.
                    MtgUICustomToastUtils.showCustomTips(mContext, String.format(mContext.getString(R.string.mtgui_meeting_more_can_not_be_host), mContext.getString(R.string.mtgui_public_meeting_host_name)), false);
                }else{
                    secondPopupView.showView(mMeetingBeHostView, 2);
                }
                break;
        }
    }

    /**
     * Null-checked, so it does nothing before initModule or after unInitModule.
     */
    public void setMbWhiteBoardShowed(boolean isMbWhiteBoardShowed, boolean enabled) {
        if (mMeetingToolShareView != null) {
            mMeetingToolShareView.setMbWhiteBoardShowed(isMbWhiteBoardShowed, enabled);
        }
    }

    public void setMbScreenShareShowed(boolean isMbScreenShareShowed, boolean enabled) {
        if (mMeetingToolShareView != null) {
            mMeetingToolShareView.setMbScreenShareShowed(isMbScreenShareShowed, enabled);
        }
    }

    /**
     * 设置屏幕旋转方向
     */
    public void setOrientation(int orientation) {
        // No null check; this needs initModule to have run.
        mMeetingMoreView.setOrientation(orientation);
    }

    /**
     * 本地摄像头状态变化
     *
     * @param videoStatus 本地摄像头状态
     */
    public void onLocalVideoStatus(int videoStatus) {
        mMeetingMoreView.onLocalVideoStatus(videoStatus);
    }

    /**
     * 主持人密码校验结果
     *
     * @param result 校验结果
     */
    public void onCheckHostPwdResult(int result) {
        // Only the become-host view receives the password check result.
        mMeetingBeHostView.onCheckHostPwdResult(result);
    }

    /**
     * 退出极简模式
     */
    public void onExitPureAudioMode() {
        mMeetingMoreView.onExitPureAudioMode();
    }

    /**
     * 会议模块里面会议的权限修改--侧边栏需要
     *
     * @param lastPermission
     * @param curPermission
     */
    public void onModifyGlobalPermission(int lastPermission, int curPermission) {


        // XOR keeps only the bits that changed, so the more view is touched only when bit 0x80
        // flips. Example: last 0x88 and cur 0x08 give diff 0x80, and cur lacks 0x80, so the result
        // is setHandUpPermisson(false). Last 0x08 and cur 0x18 give diff 0x10, so nothing happens
        // here.
        int diffPermission = lastPermission ^ curPermission;

        // 举手操作权限变化，主持人允许，才可显示举手按钮
        if ((diffPermission & 0x80) != 0) {
            if ((curPermission & 0x80) != 0) {
                mMeetingMoreView.setHandUpPermisson(true);
            } else {
                mMeetingMoreView.setHandUpPermisson(false);
            }
        }
    }

    /**
     * 广播组的外层ui变化
     */
    public void onModifyGroupState(int state){
        // Null-checked, unlike most forwards here, so a group state change before init or after
        // release is dropped.
        if (mMeetingMoreView != null){
            mMeetingMoreView.onModifyGroupState(state);
        }
    }
}
