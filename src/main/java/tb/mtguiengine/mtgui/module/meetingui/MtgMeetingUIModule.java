/*
 * Owns the full-screen root FrameLayout of the in-meeting UI, three MtgUIPopupView layers created
 * on it, a countdown view, the settings panel with its conference-mode subpanel, the virtual
 * background panel and the exit window. The constructor only creates the root. initModule builds
 * the children and needs setUIChangeListener first, because the third popup and the virtual
 * background view take that listener's activity. Meeting callbacks are forwarded to these views,
 * and onViewClick maps a click ID to a popup, a leave flow or a move to the home screen.
 * initRootViewClickCallback routes root touches through a gesture helper and an optional touch
 * listener, and unInitModule tears the views down.
 */
package tb.mtguiengine.mtgui.module.meetingui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;
import tb.mtguiengine.mtgui.module.floatWindow.floatutils.TBVideoFloatUtils;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.view.MtgUIMeetingConfModeSetView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingExitView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingSetView;
import tb.mtguiengine.mtgui.view.MtgUIPopupView;
import tb.mtguiengine.mtgui.view.VirtualBackgroundView;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;
import tb.mtguiengine.mtgui.view.countdown.MtgUICountdown;
import tb.mtguiengine.mtgui.view.toolbar.MtgUIToolbar;

/**
 * 会中控制模块
 *
 */
public class MtgMeetingUIModule {

    // Root View
    private FrameLayout mRootView;

    // 会议退出界面
    private MtgUIMeetingExitView mMeetingExitView;

    /**
     * Used for the root, the countdown, the first two popups, the settings and exit views, colors
     * and toasts. The third popup and the virtual background view use the listener's activity
     * instead.
     */
    private Context mContext;

    // 弹窗ui
    private MtgUIPopupView mFirstPopupView;

    /**
     * Each layer gets its colors in initModule. The first uses the dark translucent popup
     * background with the meeting popwindow content color; the second and third use a transparent
     * background with white content.
     */
    private MtgUIPopupView mSecondPopupView;

    private MtgUIPopupView mThreePopupView;

    /**
     * Must be set before initModule, which reads getActivity() from it for the third popup and the
     * virtual background view.
     */
    private MtgUIEngineMainModule.IMtgUIChangeListener mUIChangeListener;


    private MtgUIMeetingConfModeSetView mMtgUIMeetingConfModeSetView;
    private MtgUICountdown mMtgUICountdownView;
    private MtgUIMeetingSetView mMeetingSetView;
    /**
     * Optional second consumer of root touches; its result is ORed with the gesture result in the
     * root's touch listener.
     */
    private ITouchEventListener mTouchEventListener;
    /**
     * Created lazily in initRootViewClickCallback, reused on later calls and cleared in
     * unInitModule.
     */
    private MtgGesture mMtgGesture;
    /**
     * 退出是否展示过极简模式弹窗
     */
    private boolean mShowPromotionExitPureAudio;
    /**
     * Built in initModule with the listener's activity. Its back callback hides the third popup,
     * the layer that click ID 20 shows it in.
     */
    private VirtualBackgroundView mVirtualBackgroundView;

    public FrameLayout getRootView() {
        return mRootView;
    }

    public MtgUIMeetingExitView getMeetingExitView() {
        return mMeetingExitView;
    }

    public MtgUIPopupView getFirstPopupView() {
        return mFirstPopupView;
    }

    public MtgUIPopupView getSecondPopupView() {
        return mSecondPopupView;
    }

    public MtgUIPopupView getThreePopupView() { return mThreePopupView; }

    public void setUIChangeListener(MtgUIEngineMainModule.IMtgUIChangeListener UIChangeListener) {
        mUIChangeListener = UIChangeListener;
    }

    public void setmTouchEventListener(ITouchEventListener touchEventListener) {
        this.mTouchEventListener = touchEventListener;
    }

    public MtgMeetingUIModule(Context context) {
        this.mContext = context;
        // The root exists from construction on, so setParentView can attach it before initModule
        // fills it.
        _initRootView();
    }


    /*
        初始化view
     */
    public void _initRootView() {
        mRootView = new FrameLayout(mContext);
        // MATCH_PARENT on both axes makes the root cover whatever parent it is added to.
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * 应用切换到后台的消息监听
     */
    public void setAppEnterBackground(boolean isBackground) {
        // Both views are created in initModule, so this must come after it.
        mMeetingSetView.setAppEnterBackground(isBackground);
        mVirtualBackgroundView.setAppEnterBackground(isBackground);
    }

    /**
     * 显示退出会议弹窗
     */
    public void showExitView(final MtgUIToolbar toolbar) {
        // The window is anchored on the root. The dismiss listener set next hides the toolbar
        // whenever the window closes, including the dismissals done by setOrientation and
        // onModifyHost.
        mMeetingExitView.showWnd(mRootView, true);
        mMeetingExitView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toolbar.hideToolbar();
            }
        });
    }

    public void onModifyMeetingSyncLayout(){
        if(mMeetingSetView != null){
            // Null-checked, so a layout sync before init or after release does nothing.
            mMeetingSetView.refreshPreviewVideoZOrder();
        }
    }

    /*=========================================================================
              回调
    ===========================================================================*/

    public void onLiveStart() {
        // Live start and stop are forwarded only to the countdown view.
        mMtgUICountdownView.onLiveStart();
    }

    public void onLiveStop() {
        mMtgUICountdownView.onLiveStop();
    }

    /**
     * 变更主持人的回调
     *
     * @param oldHostId 老的主持人id
     * @param newHostId 新的主持人id
     */
    public void onModifyHost(MtgUIUser localUser, int oldHostId, int newHostId) {
        mMtgUIMeetingConfModeSetView.onModifyHost(oldHostId,newHostId);
        // Only a change in the local user's own host role updates settings and shows a toast; a
        // change between two other users reaches only the conference-mode view. If both ids equal
        // the local uid, the first branch wins.
        if (newHostId == localUser.getUid()) {
            mMeetingSetView.onModifyHost(true);
            MtgUICustomToastUtils.showCustomTips(mContext, String.format(mContext.getString(R.string.mtgui_tips_become_host), mContext.getString(R.string.mtgui_public_meeting_host_name)));
        } else if (oldHostId == localUser.getUid()) {
            // This dismissal fires the listener from showExitView, which also hides the toolbar.
            if (mMeetingExitView.isShow()) {     //收到取消主持人时，会议退出弹窗正在展示，则取消展示
                mMeetingExitView.dismiss();
            }
            mMeetingSetView.onModifyHost(false);
            MtgUICustomToastUtils.showCustomTips(mContext, String.format(mContext.getString(R.string.mtgui_tips_cancel_host), mContext.getString(R.string.mtgui_public_meeting_host_name)));
        }
    }

    /**
     * 变更presenter的回调
     *
     * @param oldPresenterId 老的演讲者id
     * @param newPresenterId 新的演讲者id
     */
    public void onModifyPresenter(int oldPresenterId, int newPresenterId) {
       mMtgUIMeetingConfModeSetView.onModifyPresenter(oldPresenterId,newPresenterId);
    }

    /**
     * 会议同步状态变化,切换模式
     *
     * @param meetingSynchr 同步模式
     */
    public void onModifyMeetingSynchr(int meetingSynchr) {
        mMtgUIMeetingConfModeSetView.onModifyMeetingSynchr(meetingSynchr);
    }

    /**
     * 跟随演讲者状态变化
     *
     * @param followPresenter
     */
    public void onModifyFollowPresenter(int followPresenter) {
        mMtgUIMeetingConfModeSetView.onModifyFollowPresenter(followPresenter);
    }

    /**
     * 自身离开会议后，会议销毁的回调
     */
    public void onNotifyMeetingDestroy() {

        // Only the countdown is told; the other views are released separately in unInitModule.
        mMtgUICountdownView.onLeaveMeeting();
    }

    /**
     * 加入会议成功
     *
     * @param localUser         本端用户信息
     * @param uid
     * @param role
     * @param userName
     * @param displayName
     * @param audioRight
     */
    public void onJoinMeetingSuccess(MtgUIUser localUser, int uid, byte role, String userName, String displayName, byte audioRight) {
        // The countdown, the settings view and the conference-mode view each receive localUser.
        // The settings view is told about the join before it gets the user.
        mMtgUICountdownView.setUserInfo(localUser);
        mMtgUICountdownView.onJoinMeeting();

        mMeetingSetView.onJoinSucess();
        mMeetingSetView.setUserInfo(localUser);
        mMtgUIMeetingConfModeSetView.setUserInfo(localUser);

    }


    /**
     * 会议UI控制模块设置UI
     */
    public void setOrientation(int orientation, MtgUIToolbar uiToolBarMod) {

        //设置UI布局方向
        mFirstPopupView.setOrientation(orientation);
        // All three popup layers take the new orientation.
        mSecondPopupView.setOrientation(orientation);
        mThreePopupView.setOrientation(orientation);

        // An open exit window is closed and reopened so it is laid out again for the new
        // orientation. The dismissal hides the toolbar through the old listener, and showExitView
        // installs a new one.
        if (mMeetingExitView.isShow()) {
            mMeetingExitView.dismiss();
            showExitView(uiToolBarMod);
        }
    }

    /**
     * 释放会议内主模块
     */
    public void unInitModule() {

        // Root children are removed first, then the views are destroyed and their fields nulled.
        // After this, most methods need initModule to run again.
        mRootView.setOnClickListener(null);
        mRootView.removeAllViews();

        mMtgUICountdownView.destroyView();
        mMtgUICountdownView = null;

        // Each popup is hidden if it is showing, then destroyed and nulled.
        if (mFirstPopupView.isShow()) {
            mFirstPopupView.hideView();
        }
        mFirstPopupView.destroyView();
        mFirstPopupView = null;
        if (mSecondPopupView.isShow()) {
            mSecondPopupView.hideView();
        }
        mSecondPopupView.destroyView();
        mSecondPopupView = null;

        if (mThreePopupView.isShow()) {
            mThreePopupView.hideView();
        }
        mThreePopupView.destroyView();
        mThreePopupView = null;

        // The settings view's link to the conference-mode view is cleared before either view is
        // destroyed.
        mMeetingSetView.setMtgUIMeetingConfModeSetView(null);

        mMeetingSetView.destroyView();
        mMeetingSetView = null;
        mMeetingExitView.destroyView();
        mMeetingExitView.setExitViewListener(null);
        mMeetingExitView = null;

        mMtgUIMeetingConfModeSetView.destroyView();
        mMtgUIMeetingConfModeSetView = null;

        // initRootViewClickCallback creates a new gesture helper on its next call.
        mMtgGesture = null;
    }

    /**
     * 初始化 会议模块
     */
    public void initModule(MtgUIMeetingSetView.SetViewListener setViewListener, MtgUIMeetingExitView.ExitViewListener exitViewListener) {

        mMtgUICountdownView = new MtgUICountdown();
        mMtgUICountdownView.createView(mContext, mRootView);

        //弹窗
        mFirstPopupView = new MtgUIPopupView();
        mFirstPopupView.createView(mContext, mRootView);
        mFirstPopupView.setPopupBackgroundColor(mContext.getResources().getColor(R.color.mtgui_70percent_opaque_dark));
        mFirstPopupView.setContentBackgroundColor(mContext.getResources().getColor(R.color.mtgui_meeting_popwindow_bg));

        mSecondPopupView = new MtgUIPopupView();
        mSecondPopupView.createView(mContext, mRootView);
        mSecondPopupView.setPopupBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        mSecondPopupView.setContentBackgroundColor(mContext.getResources().getColor(R.color.white));

        mThreePopupView = new MtgUIPopupView();
        // Takes the listener's activity rather than mContext, so setUIChangeListener must have
        // been called before initModule.
        mThreePopupView.createView(mUIChangeListener.getActivity(), mRootView);
        mThreePopupView.setPopupBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        mThreePopupView.setContentBackgroundColor(mContext.getResources().getColor(R.color.white));

        mMeetingSetView = new MtgUIMeetingSetView(mContext);
        mMeetingSetView.setViewListener(setViewListener);

        mVirtualBackgroundView = new VirtualBackgroundView(mUIChangeListener.getActivity(), new VirtualBackgroundView.BackListener() {
            @Override
            public void back() {
                mThreePopupView.hideView();
            }
        });
        mVirtualBackgroundView.setViewListener(setViewListener);

        mMtgUIMeetingConfModeSetView = new MtgUIMeetingConfModeSetView();
        // The settings view holds the conference-mode view; unInitModule removes this link.
        mMeetingSetView.setMtgUIMeetingConfModeSetView(mMtgUIMeetingConfModeSetView);
        mMeetingSetView.setOutSideClickListener(new MtgUIMeetingSetView.OutSideClickListener() {
            @Override
            public void onOutSideClickListener() {
                // A click outside the settings content hides the second popup, where click ID 1
                // shows it.
                mSecondPopupView.hideView();
            }
        });


        mMeetingExitView = new MtgUIMeetingExitView(mContext);
        mMeetingExitView.setExitViewListener(exitViewListener);

    }

    /**
     * 处理菜单项的点击
     *
     * @param uiToolbarMod   会中工具栏的UI
     * @param popupView
     * @param clickID        点击的菜单项
     */
    public void onViewClick(final boolean isHost, MtgMeetingJoinModule meetingJoinModule, MtgUIToolbar uiToolbarMod, MtgUIBasePopupContent popupView,
                            int clickID, final Activity activity) {

        // Unlisted IDs do nothing. IDs 10, 12, 16, 17 and 19 only hide the first popup, and 13
        // also moves to the home screen. popupView is used only for ID 0, activity only for 13,
        // and isHost and meetingJoinModule only for 3.
        switch (clickID) {
            //弹出菜单内容
            case 0:
                mFirstPopupView.showView(popupView, 2);
                break;
            //设置
            case 1:
                mSecondPopupView.showView(mMeetingSetView, 1);
                break;
            //离开会议
            case 3:
                // A host gets the exit window anchored on the root; anyone else gets the join
                // module's leave dialog.
                if (isHost) {
                    //解散会议
                    showExitView(uiToolbarMod);
                } else {
                    meetingJoinModule.showLeaveMeetingDialog(uiToolbarMod);
                }
                break;
            case 10:
                mFirstPopupView.hideView();
                break;
            case 12:
                mFirstPopupView.hideView();
                break;
            //极简模式主提示弹窗
            case 13:
                mFirstPopupView.hideView();
                // The first popup is hidden before this call; exitToSystemHome does nothing for a
                // null activity.
                exitToSystemHome(activity);

                break;
            case 16:
                mFirstPopupView.hideView();
                break;
            case 17:
                mFirstPopupView.hideView();
                break;
            case 19:
                mFirstPopupView.hideView();
                break;
            //虚拟背景
            case 20:
                mThreePopupView.showView(mVirtualBackgroundView,3);
                break;
        }
    }

    /**
     * 没有浮窗权限时申请权限，否则返回到系统桌面。
     */
    public void exitToSystemHome(Activity activity) {
        if (activity == null)
            return;

        // With float permission granted the app is sent to the home screen. Without it, only the
        // permission request runs and the user stays in the meeting.
        if (TBVideoFloatUtils.getInstance().checkFloatPermission(activity)) {
            TBVideoFloatUtils.getInstance().intentToHome(activity);
        } else {
            TBVideoFloatUtils.getInstance().applyPermission(activity);
        }
    }

    /**
     *
     * @param popupView
     */
    public void onPopupViewShow(MtgUIBasePopupContent popupView) {
        // External content is shown in the second popup with mode 2.
        mSecondPopupView.showView(popupView, 2);
    }


    /**
     * 设置父布局
     *
     * @param parent
     */
    public void setParentView(ViewGroup parent) {

        // The root is detached from any earlier parent before it is added. Passing the current
        // parent returns early, and passing null only detaches.
        if (mRootView == null) {
            return;
        }
        ViewGroup vgParentView = (ViewGroup) mRootView.getParent();

        if (vgParentView != null) {
            if (vgParentView == parent) {
                return;
            } else {
                vgParentView.removeView(mRootView);
            }
        }

        if (parent == null) {
            return;
        }

        // The removal above is needed because ViewGroup.addView throws IllegalStateException for a
        // child that still has a parent.
        parent.addView(mRootView);
    }

    /**
     * 根布局的手势与触摸回调
     *
     * @param toolbarMod
     */
    public void initRootViewClickCallback(final MtgUIToolbar toolbarMod, final MtgGesture.MtgGestureListener gestureListener) {
        // Without a root or a toolbar, no gesture or touch listener is installed.
        if (mRootView == null || toolbarMod == null) {
            return;
        }

        // The helper is reused, but each call replaces its gesture listener and the root's touch
        // listener.
        if (mMtgGesture == null) {
            mMtgGesture = new MtgGesture(mContext);
        }

        //解决 手势缩放事件
        mMtgGesture.setGestureListener(new MtgGesture.MtgGestureListener() {
            //缩放大小
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (gestureListener != null)
                    gestureListener.onScale(detector);
                // Returns false whatever the outer listener does with the scale.
                return false;
            }

            //结束缩放
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (gestureListener != null)
                    gestureListener.onScaleEnd(detector);
            }


            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A clickable toast gets to inspect the tap first; the toolbar toggle runs
                // regardless.
                MtgUICustomToastUtils.checkISClickedSingleTopClickableToast(e);

                if (toolbarMod.isShow()) {
                    toolbarMod.hideToolbar();
                } else {
                    // The toolbar is shown, with the value 5000 passed on, only when neither the
                    // first nor the second popup is open; the third popup is not checked.
                    if (getFirstPopupView() != null && !getFirstPopupView().isShow() && getSecondPopupView() != null && !getSecondPopupView().isShow()) {
                        toolbarMod.showToolbar(5000);
                    }
                }
                // Returning true consumes every confirmed single tap.
                return true;
            }

            //双击
            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                // The double-tap result comes from the outer listener; without one it is false.
                if (gestureListener != null)
                    return gestureListener.onDoubleTap(ev);
                return false;
            }

            //滑动效果
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (gestureListener != null)
                    gestureListener.onScroll(e1, e2, distanceX, distanceY);
                return false;
            }
        });

        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                // Both consumers see every event. Their results are computed before the OR, so a
                // true from the gesture helper does not stop the touch listener from receiving the
                // event.
                if (mMtgGesture != null) {
                    handled = mMtgGesture.onTouchEvent(event);
                }

                boolean touchEventHandled = false;
                if (mTouchEventListener != null) {
                    touchEventHandled = mTouchEventListener.setTouchEvent(event);
                }
                return handled || touchEventHandled;
            }
        });
    }

    public void onLockMeetingStatusChanged(boolean meetingLocked, boolean set) {
        if (mMeetingSetView != null) {
            mMeetingSetView.onLockMeetingStatusChanged(meetingLocked, set);
        }
    }

    /**
     * 会议模块里面会议的权限修改--侧边栏需要
     *
     * @param lastPermission
     * @param curPermission
     */
    public void onModifyGlobalPermission(int lastPermission, int curPermission) {

        // Same XOR pattern: only bits that changed update the settings view. Example: last 0x18
        // and cur 0x48 give diff 0x50, so screen-share permission goes off (0x10 cleared),
        // watermark goes on (0x40 set) and white board stays untouched.
        int diffPermission = lastPermission ^ curPermission;

        //创建白板操作权限变化，主持人允许，才可显示创建白板操作
        if ((diffPermission & 8) != 0) {
            if ((curPermission & 8) != 0) {
                mMeetingSetView.setCreateWhiteBoardPermisson(true);
            } else {
                mMeetingSetView.setCreateWhiteBoardPermisson(false);
            }
        }

        //创建屏幕共享操作权限变化，主持人允许，才可显示创建屏幕共享操作
        if ((diffPermission & 0x10) != 0) {
            if ((curPermission & 0x10) != 0) {
                mMeetingSetView.setCreateScreenSharePermission(true);
            } else {
                mMeetingSetView.setCreateScreenSharePermission(false);
            }
        }

        //创建水印操作权限变化，主持人允许，才显示水印
        if ((diffPermission & 0x40) != 0) {
            if ((curPermission & 0x40) != 0) {
                mMeetingSetView.setCreateWaterMarkPermission(true);
            } else {
                mMeetingSetView.setCreateWaterMarkPermission(false);
            }
        }
    }

    /**
     * 会议全局控制修改
     *
     * @param lastPermission
     * @param curPermission
     */
    public void onModifyGlobalControl(int lastPermission, int curPermission) {

        // Only bit 2 is examined. Example: last 3 and cur 1 give diff 2, and cur lacks bit 2, so
        // auto open video control is set to false.
        int diffPermission = lastPermission ^ curPermission;

        //自动开启视频控制变化
        if ((diffPermission & 2) != 0) {
            if ((curPermission & 2) != 0) {
                mMeetingSetView.setAutoOpenVideoControl(true);
            } else {
                mMeetingSetView.setAutoOpenVideoControl(false);
            }
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are passed only to the virtual background view, which must already
        // exist from initModule.
        mVirtualBackgroundView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Extra consumer of root touch events, installed through setmTouchEventListener. Returning
     * true marks the event as handled by the root.
     */
    public interface ITouchEventListener {

        boolean setTouchEvent(MotionEvent event);
    }
}
