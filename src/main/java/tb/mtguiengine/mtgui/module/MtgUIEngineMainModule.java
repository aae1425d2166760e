/*
 * Runs the meeting UI on top of the shared MtgEngine. It builds a set of feature modules for each
 * join and fans engine and control events out to them: user list, the Ant module for whiteboard
 * and screen share, video, toolbar, chat, float window, edu, breakout rooms and the optional video
 * effect. Calls must go in this order: initialize, then setUIChangeListener, then joinMeeting.
 * joinMeeting decodes the config, registers the handlers, creates the modules and joins. Engine
 * callbacks then drive _onJoinMeetingSuccess, and a meeting destroy runs _onNotifyMeetingDestroy,
 * which tears everything down through _destroyModule. When moving between a breakout session and
 * the main meeting, the flags mIsGotoGroup and mIsGotoHomeMeeting keep breakout and chat state
 * through that teardown, and the next join reuses the saved config.
 */
package tb.mtguiengine.mtgui.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import tb.mtgengine.mtg.IMtgAudioDevicesEvHandler;
import tb.mtgengine.mtg.IMtgControlEvHandler;
import tb.mtgengine.mtg.IMtgEngineEvHandler;
import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.sync.MtgSyncLayout;
import tb.mtguiengine.mtgui.IMtgUIMeetingListener;
import tb.mtguiengine.mtgui.IMtgUIVideoEffectListener;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.event.EventBusTypeOnRequestPermission;
import tb.mtguiengine.mtgui.macros.MtgUIDialogID;
import tb.mtguiengine.mtgui.model.MtgUIMeetingInfo;
import tb.mtguiengine.mtgui.model.RoomInfo;
import tb.mtguiengine.mtgui.module.ant.MtgUIAntModuleKitImpl;
import tb.mtguiengine.mtgui.module.ant.screenshare.IMtgUIScreenShareModuleKit;
import tb.mtguiengine.mtgui.module.ant.whiteboard.IMtgUIWhiteBoardModuleKit;
import tb.mtguiengine.mtgui.module.breakoutroom.IMtgBreakoutRoomModuleKit;
import tb.mtguiengine.mtgui.module.breakoutroom.MtgBreakoutRoomModuleImpl;
import tb.mtguiengine.mtgui.module.edu.IMtgEduModuleKit;
import tb.mtguiengine.mtgui.module.edu.MtgEduModuleImpl;
import tb.mtguiengine.mtgui.module.floatWindow.IMtgFloatWindowModule;
import tb.mtguiengine.mtgui.module.floatWindow.MtgFloatWindowManager;
import tb.mtguiengine.mtgui.module.floatWindow.MtgFloatWindowModuleImpl;
import tb.mtguiengine.mtgui.module.floatWindow.floatutils.TBVideoFloatUtils;
import tb.mtguiengine.mtgui.module.meetingui.MtgMeetingJoinModule;
import tb.mtguiengine.mtgui.module.meetingui.MtgMeetingMoreModule;
import tb.mtguiengine.mtgui.module.meetingui.MtgMeetingUIModule;
import tb.mtguiengine.mtgui.module.userlist.IMtgUIUserListModuleKit;
import tb.mtguiengine.mtgui.module.userlist.MtgUIUserListModuleKitImpl;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;
import tb.mtguiengine.mtgui.module.video.IMtgVideoModuleKit;
import tb.mtguiengine.mtgui.module.video.MtgUIDataInfo;
import tb.mtguiengine.mtgui.module.video.MtgVideoModuleKImpl;
import tb.mtguiengine.mtgui.module.videoeffect.IMtgVideoEffectKit;
import tb.mtguiengine.mtgui.module.videoeffect.MtgVideoEffectKitImpl;
import tb.mtguiengine.mtgui.utils.LocalTRCLOG;
import tb.mtguiengine.mtgui.utils.MtgBroadcastModule;
import tb.mtguiengine.mtgui.utils.MtgKeyboardManager;
import tb.mtguiengine.mtgui.utils.MtgNetworkUtils;
import tb.mtguiengine.mtgui.utils.MtgPermissionUtil;
import tb.mtguiengine.mtgui.utils.MtgUIBubbleToastUtils;
import tb.mtguiengine.mtgui.utils.MtgUICustomToastUtils;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.mtguiengine.mtgui.utils.TRCLOG;
import tb.mtguiengine.mtgui.view.MtgUIFloatWindowView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingExitView;
import tb.mtguiengine.mtgui.view.MtgUIMeetingSetView;
import tb.mtguiengine.mtgui.view.base.MtgUIBasePopupContent;
import tb.mtguiengine.mtgui.view.chat.GroupInfo;
import tb.mtguiengine.mtgui.view.chat.IMtgMeetingChatModuleKit;
import tb.mtguiengine.mtgui.view.chat.MtgGroupingMessageManage;
import tb.mtguiengine.mtgui.view.chat.MtgMeetingChatModule;
import tb.mtguiengine.mtgui.view.chat.jupiter.MtgUIToolBarRedInterface;
import tb.mtguiengine.mtgui.view.chat.jupiter.manager.Jupiter;
import tb.mtguiengine.mtgui.view.chat.jupiter.message.BaseMessage;
import tb.mtguiengine.mtgui.view.dialog.MtgUIDialogMgr;
import tb.mtguiengine.mtgui.view.toolbar.MtgUIToolbar;

/**
 * Implements the join-module, user-list, exit-view and toolbar listener interfaces, so those
 * modules call back into this class. It also owns the two inner handler classes that the engine
 * invokes for meeting events.
 */
public final class MtgUIEngineMainModule implements IMtgUIEngineMainModule, MtgMeetingJoinModule.MeetingModuleStateListener,
        IMtgUIUserListModuleKit.IMtgUIUserListModuleListener, MtgUIMeetingExitView.ExitViewListener, MtgUIToolbar.ToolbarListener{

    /**
     * Shared engine instance obtained in initialize; every join, leave, close and option call goes
     * through it, and its handler is cleared in both unInitialize and _destroyModule.
     */
    private MtgEngine mMtgEngine = null;
    private Context mContext;
    /**
     * Host-supplied meeting callbacks; most call sites null-check it because the host may never
     * set one.
     */
    private IMtgUIMeetingListener mMeetingListener;
    /**
     * Host UI bridge that supplies the Activity for dialogs, permission requests and float-window
     * checks. setUIChangeListener forwards it to the dialog manager, join module, UI module and
     * toolbar.
     */
    private IMtgUIChangeListener mUIChangeListener;
    /**
     * Handed to the video effect module only when _createModule builds it, so changing it after a
     * join does not reach the module already created.
     */
    private IMtgUIVideoEffectListener mVideoEffectListener;

    /**
     * Created once in initialize and not rebuilt per join; it holds the in-conference flag read by
     * isInConf, onBackPressed and onDisconnect.
     */
    private MtgMeetingJoinModule mMeetingJoinModule;
    /**
     * Rebuilt on every _createModule; _destroyModule uninitialises it but leaves the reference in
     * place.
     */
    private MtgMeetingMoreModule mMeetingMoreModule;

    /**
     * Per-join module; _destroyModule sets it to null, so engine callbacks arriving after teardown
     * must null-check it, as the volume callbacks do.
     */
    private IMtgUIUserListModuleKit mUserlistModule;
    private MtgUIAntModuleKitImpl mAntModule;
    private IMtgMeetingChatModuleKit mMeetingChatModule;
    /**
     * Unlike the other modules, this one survives a breakout transition: _createModule only builds
     * it when null, and _destroyModule nulls it only when leaving for good.
     */
    private IMtgBreakoutRoomModuleKit mBreakoutRoomModule;
    private IMtgEduModuleKit mEduModule;
    private IMtgVideoModuleKit mVideoModule;
    /**
     * Created in initialize and reused across joins; its root view hosts the video, effect and
     * toolbar views built in _createModule.
     */
    private MtgMeetingUIModule mMeetingUIModule;
    private MtgUIToolbar mToolbarModule;
    private IMtgFloatWindowModule mFloatWindowModule;
    /**
     * Stays null unless the decoded token enables virtual background, which is why selectPic and
     * _destroyModule check it first.
     */
    private IMtgVideoEffectKit mVideoEffectModule;

    /**
     * Starts true and stays true until _createModule runs; setOrientation, setAppEnterBackground
     * and onKeyDown return early while it is set because they touch per-join modules.
     */
    private boolean isDestoryModule =true;
    /**
     * Filled from the user list in _onJoinMeetingSuccess; the permission handlers compare its uid
     * with event uids to tell whether an event concerns the local user.
     */
    private MtgUIUser mSelfUserInfo;
    /**
     * Site key from initialize, reused for engine creation, chat module init, breakout readiness
     * and display-name changes.
     */
    private String mCurrSiteKey;

    /**当是分组会议session时，是否正用前往分组会议*/
    private boolean mIsGotoGroup;
    /**当是分组会议session时，是否正用前往主会议*/
    private boolean mIsGotoHomeMeeting;
    /**分组会议的会议配置*/
    private String mMeetingConfig;
    /**主会议的会议配置*/
    private String mHomeMeetingConfig;

    /**
     * Breakout room data written by updateGroupRoomInfo and read by joinMeeting to build RoomInfo
     * and GroupInfo; destoryGroupInfo zeroes it after a final leave.
     */
    private String mRoomName;
    private int mRoomid;
    private long mOpenTimestamp;
    private int mBRoomsOpening;
    private int mBToMain;
    /**
     * Local user's latest display name, recorded on a self rename and reapplied after a successful
     * join into a non-grouping meeting; destoryGroupInfo clears it.
     */
    private String mDisplayName;

    /**
     * Created in each _createModule; message what 1 withdraws the audio request and what 2
     * withdraws the video request for the source id in obj.
     */
    private Handler mHandlerCancelRequest;//取消发音频视频请求的handler

    /**
     * Must run before setUIChangeListener and joinMeeting, which both dereference the join and UI
     * modules built here. The two modules are created even when engine creation returns nonzero,
     * and that return code is passed back unchanged.
     */
    @Override
    public int initialize(Context context, String siteKey){
        mContext = context;
        mMtgEngine = MtgEngine.shareInstance();
        mCurrSiteKey = siteKey;
        int ret = mMtgEngine.create(context,siteKey);

        mMeetingJoinModule = new MtgMeetingJoinModule(mContext,this);
        mMeetingUIModule = new MtgMeetingUIModule(mContext);
        return ret;
    }

    /**
     * Clears the control, audio-device and engine handlers before destroying the engine so no
     * callback reaches this object mid-teardown; the context is dropped afterwards, so initialize
     * must run again before reuse.
     */
    @Override
    public void unInitialize(){
        MtgEngineMgr.getInstance().mtgControlKit().setMtgControlHandler(null);
        MtgEngineMgr.getInstance().audioDeviceKit().setAudioDevicesEvHandler(null);
        mMtgEngine.setEngineHandler(null);
        mMtgEngine.destroy();
        mContext = null;
    }

    /**
     * Returns 3 when the config cannot be decoded or lacks meetingToken or meetingId, before any
     * handler or module is touched. Otherwise it returns the engine's join result. Display name,
     * user name and meeting token sent to the engine all come from the decoded config.
     */
    @Override
    public int joinMeeting(String meetingConfig, String nickName, String userId, long timeout, String roomToken, String meetingTokenSign){

        TRCLOG.info("joinMeeting,meetingConfig=" + meetingConfig );

        // Only a fresh join records the home config; breakout transitions leave it alone so
        // joinHomeMeeting and _onNotifyMeetingDestroy can rejoin the main meeting with it later.
        if(!mIsGotoGroup && !mIsGotoHomeMeeting) {
            mHomeMeetingConfig = meetingConfig;
        }
        // Pushes grouping state into the manager before decoding. After destoryGroupInfo these
        // become RoomInfo(0, "") and GroupInfo(0, 0, 0).
        MtgEngineMgr.getInstance().setIsGroupingMeeting(mIsGotoGroup);
        MtgEngineMgr.getInstance().setRoomInfo(new RoomInfo(mRoomid, mRoomName));
        MtgEngineMgr.getInstance().setGroupInfo(new GroupInfo(mBToMain, mOpenTimestamp, mBRoomsOpening));

        // A decode failure returns 3 without cleanup; the breakout callbacks test for exactly 3
        // and then call meetingConfigParamError to notify the host.
        if(MtgEngineMgr.getInstance().getMtgToken().decodeMeetingConfig(mContext, meetingConfig) != 0){
            TRCLOG.warning("joinMeeting,json error,meetingConfig="+meetingConfig);
            return 3;
        } else {
            // Both keys must be present; for example a config carrying meetingId but no
            // meetingToken returns 3 here.
            if (!MtgEngineMgr.getInstance().getMtgToken().containsKey("meetingToken")){
                return 3;
            }

            if (!MtgEngineMgr.getInstance().getMtgToken().containsKey("meetingId")){
                return 3;
            }
        }
        //检查视频参数
        MtgEngineMgr.getInstance().checkCameraVideoProfile(mContext);

        //注册回调
        mMtgEngine.setEngineHandler(new MtgEngineEvHandler());
        // Handlers are registered before modules exist; the event classes below assume the
        // modules, so _createModule must follow before the engine starts delivering events.
        MtgEngineMgr.getInstance().mtgControlKit().setMtgControlHandler(new MtgControlEvHandler());
        // Forwards audio route changes to the toolbar so its speaker or earpiece indicator follows
        // the device state.
        MtgEngineMgr.getInstance().audioDeviceKit().setAudioDevicesEvHandler(new IMtgAudioDevicesEvHandler(){
            @Override
            public void onAudioRoutingChanged(int routing) {
                super.onAudioRoutingChanged(routing);
                mToolbarModule.onAudioRoutingChanged(routing);
            }
        });


        //初始化模块业务
        boolean isInitMeetingInfo = !mIsGotoGroup && !mIsGotoHomeMeeting;
        // isInitMeetingInfo is false during a breakout transition, which tells the chat module to
        // keep its data from the previous session.
        _createModule(isInitMeetingInfo);

        long meetingId;
        // A nonzero group meeting id in the token wins; for example group id 12 and meeting id 5
        // joins meeting 12, while group id 0 joins 5.
        if (MtgEngineMgr.getInstance().getMtgToken().getGroupMeetingId() != 0) {
            meetingId = MtgEngineMgr.getInstance().getMtgToken().getGroupMeetingId();
        }else{
            meetingId = MtgEngineMgr.getInstance().getMtgToken().getMeetingId();
        }

        //加入会议
        mMtgEngine.setDefaultSpeakerphone(true);
        // Client options are a JSON string only for a breakout join and null otherwise; see
        // _configClientOpition.
        int ret = mMtgEngine.joinMeeting(MtgEngineMgr.getInstance().getMtgToken().getMeetingToken(),meetingId, 0,
                MtgEngineMgr.getInstance().getMtgToken().getDisplayName(),MtgEngineMgr.getInstance().getMtgToken().getUserName(),
                _configClientOpition(mIsGotoGroup));

        // Recording and live-stream setup run whether or not the join call succeeded.
        MtgEngineMgr.getInstance().initSvrRecord();
        MtgLiveMgr.getInstance().initModule();

        // A synchronous join failure reports to the host with a null user, clears both transition
        // flags so teardown runs the full leave path, then leaves and destroys the modules just
        // built.
        if (0 != ret){
            //进入会议失败，业务返回首页面
            TRCLOG.info("joinMeeting,ret="+ret);
            if (mMeetingListener != null){
                mMeetingListener.onMeetingJoined(ret, null);
            }
            mIsGotoGroup = false;
            mIsGotoHomeMeeting = false;
            if(null != mUIChangeListener){
                mUIChangeListener.hideTransitionView();
            }
            _leaveMeeting();
            _onNotifyMeetingDestroy();
        }

        return ret;
    }

    @Override
    public int leaveMeeting(){
        // Shares _leaveMeeting with the toolbar, phone-call and join-module paths so each leave
        // also tells the grouping message manager.
        return _leaveMeeting();
    }

    @Override
    public int closeMeeting(){
        // Only asks the engine; the outcome arrives later through
        // MtgEngineEvHandler.onCloseMeeting.
        return mMtgEngine.closeMeeting();
    }

    @Override
    public boolean isInConf(){
        // Reads the join module's flag, which is updated by join, leave and disconnect callbacks.
        return mMeetingJoinModule.isMbIsInConf();
    }

    @Override
    public int setOption(int optionId, Object optionValue){
        return mMtgEngine.setOption(optionId, optionValue);
    }

    @Override
    public void setMeetingListener(IMtgUIMeetingListener listener) {
        this.mMeetingListener = listener;
    }

    @Override
    public void setVideoEffectListener(IMtgUIVideoEffectListener listener){
        this.mVideoEffectListener = listener;
    }

    /**
     * The toolbar exists only after _createModule; it also receives the listener in its
     * constructor, so a listener set before joinMeeting still reaches it.
     */
    @Override
    public void setUIChangeListener(IMtgUIChangeListener listener){
        this.mUIChangeListener = listener;
        MtgUIDialogMgr.getInstance().setUIChangeListener(listener);
        mMeetingJoinModule.setUIChangeListener(listener);
        mMeetingUIModule.setUIChangeListener(listener);
        if(null != mToolbarModule){
            mToolbarModule.setUIChangeListener(listener);
        }
    }

    @Override
    public void setParentView(ViewGroup parent) {
        mMeetingUIModule.setParentView(parent);
    }

    /*****************************************************
     * 属性设置
     * ***************************************************
     */

    @Override
    public void setOrientation(int orientation) {
        // Skipped until modules exist, because every call below touches a per-join module.
        if(isDestoryModule)
            return;

        mMeetingChatModule.setOrientation(orientation);
        mAntModule.setOrientation(orientation);
        mToolbarModule.setOrientation(orientation);
        mMeetingUIModule.setOrientation(orientation, mToolbarModule);
        mVideoModule.setOrientation(orientation);
        mMeetingMoreModule.setOrientation(orientation);
        MtgUICustomToastUtils.setOrientation(mContext, orientation);
    }

    /**
     * Handles back presses in the order secondPopup, firstPopup, then the exit choice. Only the
     * topmost open popup is hidden per press. The host toggles the exit view, while others get the
     * leave dialog; both show the toolbar with -1.
     */
    @Override
    public void onBackPressed() {
        // Outside a conference the press is left unhandled here.
        if(!mMeetingJoinModule.isMbIsInConf()) {
            return;
        }

        if(mMeetingUIModule.getSecondPopupView().isShow()) {
            mMeetingUIModule.getSecondPopupView().hideView();
        } else if(mMeetingUIModule.getFirstPopupView().isShow()) {
            mMeetingUIModule.getFirstPopupView().hideView();
        } else if (MtgEngineMgr.getInstance().isSelfHost()){
            if (mMeetingUIModule.getMeetingExitView().isShow()){
                mMeetingUIModule.getMeetingExitView().dismiss();
            }else {
                mMeetingUIModule.showExitView(mToolbarModule);
                mToolbarModule.showToolbar(-1);
            }

        } else {
            mMeetingJoinModule.showLeaveMeetingDialog(mToolbarModule);
            mToolbarModule.showToolbar(-1);
        }
    }

    /**
     * The background flag is stored even when offline, so _onJoinMeetingSuccess can replay it
     * through this method once connected.
     */
    @Override
    public void setAppEnterBackground(boolean enterBackground) {
        if(isDestoryModule)
            return;

        MtgKeyboardManager.getInstance().hideKeyBoard(mContext);
        MtgEngineMgr.getInstance().setAppEnterBackground(enterBackground);
        // Float window, video and UI modules react only while online, since they depend on live
        // meeting state.
        if (MtgEngineMgr.getInstance().isOnLine()){
            mFloatWindowModule.setAppEnterBackground(enterBackground, mMeetingJoinModule.isMbIsInConf());
            mVideoModule.setAppEnterBackground(enterBackground);
            mMeetingUIModule.setAppEnterBackground(enterBackground);
        }

    }

    @Override
    public void onScreenWidthOrHeightChanged(int newParentWidth, int newParentHeight) {
        mVideoModule.onScreenWidthOrHeightChanged(newParentWidth, newParentHeight);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive when not online are dropped; otherwise the Ant, float-window and UI
        // modules each see every result and filter by request code themselves.
        if (!MtgEngineMgr.getInstance().isOnLine()){
            return;
        }
        mAntModule.onActivityResult(requestCode, resultCode, data);
        mFloatWindowModule.onActivityResult(requestCode, resultCode, data);
        mMeetingUIModule.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false before modules exist so the Activity's default key handling runs.
        if(isDestoryModule)
            return false;

        return mToolbarModule.onKeyDown(keyCode, event);
    }

    /**
     * Empty listener whose identity pairs requestAudioFocus in _onJoinMeetingSuccess with
     * abandonAudioFocus in _destroyModule; the same instance must be used for both.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * For a breakout join it builds, for example, {"JMOGroupMeeting":true,"JMOMainMeetingId":5}
     * where 5 is the token's main meeting id; for a normal join it returns null. A JSONException
     * is printed and the partial object is still returned.
     */
    private String _configClientOpition(boolean isGroup){
        JSONObject json = new JSONObject();
        if (isGroup) {
            //需要设置新会议类型为分组会议
            try {
                json.put("JMOGroupMeeting", true);
                json.put("JMOMainMeetingId", MtgEngineMgr.getInstance().getMtgToken().getMeetingId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
        else{
            return null;
        }
    }

    /**
     * Builds every per-join module, wires their cross-callbacks and sets the guard flag. Callbacks
     * may reference modules assigned later in this method, such as the toolbar and more module,
     * because they fire only after construction.
     */
    private void _createModule(boolean isInitMeetingInfo){

        // Cleared first so the guarded methods work as soon as the modules are built.
        isDestoryModule = false;

        //初始化数据
        _initMeetingInfo();

        //初始化模块
        mUserlistModule=new MtgUIUserListModuleKitImpl(mContext);
        mUserlistModule.initModule();
        mUserlistModule.setUserListModuleListener(this);
        // The audio number comes from the decoded token, so decoding must succeed before this
        // runs.
        mUserlistModule.setAudioNumber(MtgEngineMgr.getInstance().getMtgToken().getAudioNumber());
        mAntModule = new MtgUIAntModuleKitImpl();
        mAntModule.initModule(mContext);
        mAntModule.setUIChangeListener(mUIChangeListener);
        // When the whiteboard button is disabled, any open start-share dialog is closed so the
        // user cannot start from a stale choice.
        mAntModule.notifyCreateWbBtnStatus(new IMtgUIWhiteBoardModuleKit.IMtgUICreateWbBtnStatusListener() {
            @Override
            public void onShareWhiteBtnStatus(boolean isEnabled, boolean enable) {
                if (!enable){
                    MtgUIDialogMgr.getInstance().closeDlg(MtgUIDialogID.DLG_ID_START_SHARE);
                }
                mMeetingMoreModule.setMbWhiteBoardShowed(enable,isEnabled);
            }

            // Creating a whiteboard stops screen share, and the float window, video module and
            // stop-share message all route to the same stopScreenShare.
            @Override
            public void onWhiteboardCreated() {
                mAntModule.stopScreenShare();
            }
        });
        mAntModule.notifyCreateScreenShareBtnStatus(new IMtgUIScreenShareModuleKit.IMtgUICreateScreenShareBtnStatusListener() {
            @Override
            public void onScreenShareBtnStatus(boolean isEnabled, boolean enable) {
                if (!enable){
                    MtgUIDialogMgr.getInstance().closeDlg(MtgUIDialogID.DLG_ID_START_SHARE);
                }
                mMeetingMoreModule.setMbScreenShareShowed(isEnabled,enable);
            }

            // Marks sharing in the video, float and more modules. Then it checks overlay
            // permission. Without permission, it asks once: the first share clears the preference
            // and requests it, and later shares return without asking. With permission, it leaves
            // to the system home screen.
            @Override
            public void onScreenShareStart() {
                mVideoModule.openOrCloseScreenShare(true);
                mFloatWindowModule.setScreenShareStatus(true);
                mMeetingMoreModule.setScreenShareStatus(true);

                if(!TBVideoFloatUtils.getInstance().checkFloatPermission(mUIChangeListener.getActivity())) {
                    if (!SharedPereferencesUtils.isFirstShowFloatScreenShare(mContext))
                        return;

                    SharedPereferencesUtils.setIsNeedShowFloatScreenShare(mContext, false);
                    TBVideoFloatUtils.getInstance().applyPermission(mUIChangeListener.getActivity());
                } else {
                    mMeetingUIModule.exitToSystemHome(mUIChangeListener.getActivity());
                }
            }

            // Mirrors onScreenShareStart for the three status holders but does not touch the float
            // permission or the home screen.
            @Override
            public void onScreenShareStop() {
                mVideoModule.openOrCloseScreenShare(false);
                mFloatWindowModule.setScreenShareStatus(false);
                mMeetingMoreModule.setScreenShareStatus(false);
            }
        });

        // The float window's stop button ends screen share through the Ant module, the same path
        // as the video module's stop listener.
        mFloatWindowModule = new MtgFloatWindowModuleImpl(mContext);
        mFloatWindowModule.initModule();
        mFloatWindowModule.setFloatWindowListener(new MtgUIFloatWindowView.MtgFloatWindowListener() {
            @Override
            public void onStopScreenShare() {
                mAntModule.stopScreenShare();
            }
        });

        mVideoModule = new MtgVideoModuleKImpl();
        mVideoModule.initModule();
        // The video view is attached to the UI module's root view, so mMeetingUIModule from
        // initialize must already exist.
        mVideoModule.createView(mContext, mMeetingUIModule.getRootView());
        //注册视图变更
        mVideoModule.setRenderMode(1);
        // Video frame visibility and ordering changes are relayed to the Ant module so its
        // overlays follow the video layout.
        mVideoModule.setDataFrameChangeListener(new IMtgVideoModuleKit.IMtgUIOnDataFrameChangeListener() {
            @Override
            public void onReceiveViewChanged(MtgUIDataInfo dataInfo, boolean show) {
                mAntModule.onReceiveViewChanged(dataInfo, show);
            }

            @Override
            public void onOrderChanged(MtgUIDataInfo dataInfo) {
                mAntModule.onOrderChanged(dataInfo);
            }
        });

        // Subscription changes on video or audio streams are relayed to the toolbar.
        mVideoModule.setSubscribeListener(new IMtgVideoModuleKit.IMtgUISubscribeListener() {
            @Override
            public void onModifySubscribeVideo(boolean subscribe, int uid, String souceId, String souceName, String souceType) {
                mToolbarModule.onModifySubscribeVideo(subscribe, uid, souceId, souceName, souceType);
            }

            @Override
            public void onModifySubscribeAudio(boolean subscribe, int uid, String souceId) {
               mToolbarModule.onModifySubscribeAudio(subscribe, uid, souceId);
            }
        });

        mVideoModule.setStopScreenShareListener(new IMtgVideoModuleKit.IMtgStopScreenShareListener() {
            @Override
            public void onStopScreenShare() {
                mAntModule.stopScreenShare();
            }
        });

        // Leaving pure-audio mode from the video module updates the more module's toggle.
        mVideoModule.setExitPureAudioModeListener(new IMtgVideoModuleKit.IMtgExitPureAudioModeListener() {
            @Override
            public void onExitPureAudioMode() {
                mMeetingMoreModule.onExitPureAudioMode();
            }
        });

        // Full-screen list changes are relayed to the toolbar so it can adapt to the layout.
        mVideoModule.setLayoutChangeListener(new IMtgVideoModuleKit.IMtgUILayoutChangeListener() {
            @Override
            public void onMtgListViewFullShow(boolean isShow, int type) {
                mToolbarModule.onMtgListViewFullShow(isShow,type);
            }
        });

        // The effect module is built only when the token enables virtual background; it takes the
        // listener stored at this moment.
        if(MtgEngineMgr.getInstance().getMtgToken().isOpenVirtualBackground()){
            mVideoEffectModule = new MtgVideoEffectKitImpl();
            mVideoEffectModule.setVideoEffectListener(mVideoEffectListener);
            mVideoEffectModule.initModule();
            mVideoEffectModule.createView(mContext, mMeetingUIModule.getRootView());
        }

        //工具栏
        mToolbarModule=new MtgUIToolbar(mContext, mMeetingUIModule.getRootView(),
                this, mUIChangeListener);

        // Built after the toolbar but before its initModule, which needs this class as the
        // toolbar-and-more listener and the UI listener.
        mMeetingMoreModule=new MtgMeetingMoreModule(mContext);

        // A new handler per join. The no-argument Handler constructor binds it to the Looper of
        // the thread running _createModule, so the delayed withdrawals run there.
        mHandlerCancelRequest = new HandlerCancelRequest();

        mMeetingJoinModule.initModule();
        mMeetingMoreModule.initModule(this, mUIChangeListener);
        // Settings callbacks from the UI module: network display goes to the toolbar, dismissal
        // unlocks or collapses the video list, and a picked picture replaces the effect prop if
        // effects exist.
        mMeetingUIModule.initModule(new MtgUIMeetingSetView.SetViewListener() {
            @Override
            public void onShowNetworkChange(boolean show) {
                mToolbarModule.ShowNetwork(show);
            }

            @Override
            public void onMeetingSetViewDismiss(boolean unlock) {
                mVideoModule.setDataListViewForceCollapse(unlock);
            }

            @Override
            public void selectPic(String path) {
                if(mVideoEffectModule != null)
                    mVideoEffectModule.replaceProp(path);
            }
        }, this);

        // Root-view taps are routed to the toolbar and Ant module, and touch events go to the Ant
        // module.
        mMeetingUIModule.initRootViewClickCallback(mToolbarModule, mAntModule);
        mMeetingUIModule.setmTouchEventListener(mAntModule);

        //聊天模块
        mMeetingChatModule = new MtgMeetingChatModule(mContext);
        // The site key and isInitMeetingInfo let the chat module keep its history across a
        // breakout transition.
        mMeetingChatModule.initModule(mCurrSiteKey, isInitMeetingInfo);
        mMeetingChatModule.setMtgUIToolBarRedInterface(new MtgUIToolBarRedInterface() {
            @Override
            public void showRed() {
                // The toolbar shows the new-message mark only while the chat view is hidden.
                if (mMeetingChatModule.isChatViewHide()){
                    mToolbarModule.setChatNewMsg();
                }
            }
        });
        //edu模块初始化
        mEduModule = new MtgEduModuleImpl();
        mEduModule.initModule();
        // Notification 9 carries an Integer chat permission that goes to the chat module with true
        // returned. Any other id goes to the host listener and returns its result, or null when no
        // listener is set.
        mEduModule.setEduCallBack(new MtgEduModuleImpl.IMtgUIEduCallBack() {
            @Override
            public Object onNotification(int notifyId, Object param) {
                if (notifyId == 9){
                    mMeetingChatModule.onChatPermission((Integer) param);
                    return true;
                }else {
                    if (mMeetingListener != null) {
                      return mMeetingListener.onNotification(notifyId, param);
                    }
                }
                return null;
            }
        });

        //分组会议模块
        if(null == mBreakoutRoomModule){
            mBreakoutRoomModule=new MtgBreakoutRoomModuleImpl(mUIChangeListener.getActivity());
        }

        boolean isRecoverMeeting = false;
        // isRecoverMeeting is true when this join follows a breakout transition, letting the
        // module restore its ordering state.
        if(mIsGotoGroup || mIsGotoHomeMeeting) {
            isRecoverMeeting = true;
        }

        //分组会议和主会议要恢复会议顺序，
        mBreakoutRoomModule.initModule(isRecoverMeeting);
        // The breakout module drives transitions through these callbacks: it sets the flags,
        // stores room info and triggers joins into a group or back to the main meeting.
        mBreakoutRoomModule.setBreakoutRoomCallBack(new MtgBreakoutRoomModuleImpl.IMtgBreakoutRoomCallBack(){

            @Override
            public void showTransitionView(boolean isShow, String content) {
                if(null != mUIChangeListener){
                    mUIChangeListener.showTransitionView(isShow, content);
                }
            }

            @Override
            public void showGroupingToolbar(boolean isShow) {
                if(null != mToolbarModule){
                    mToolbarModule.showGrouping(isShow);
                }
            }

            // A breakout-driven close uses result code 302 together with the local host state.
            @Override
            public void onCloseMeeting() {
                if(null != mMeetingJoinModule) {
                    mMeetingJoinModule.onCloseMeeting(302,MtgEngineMgr.getInstance().isSelfHost());
                }
            }

            @Override
            public void onModifyGroupState(int type) {
                if (mMeetingMoreModule != null){
                    mMeetingMoreModule.onModifyGroupState(type);
                }
            }

            // These flags must be set before the meeting is torn down, because _destroyModule and
            // _onNotifyMeetingDestroy read them to decide what to keep.
            @Override
            public void updateGroupMeetingGotoInfo(boolean isGotoGroup, boolean isGotoHomeMeeting) {
                mIsGotoGroup = isGotoGroup;
                mIsGotoHomeMeeting = isGotoHomeMeeting;
            }

            // The group config is stored, joined only if a group transition is flagged, then
            // cleared. A config error, which is a return of exactly 3, ends the session through
            // meetingConfigParamError.
            @Override
            public void joinGroupMeeting(String groupConfig) {
                mMeetingConfig = groupConfig;
                if(mIsGotoGroup){
                    TRCLOG.info("_onNotifyMeetingDestroy---mMeetingConfig:" + mMeetingConfig);
                    if(joinMeeting(mMeetingConfig, null, null, 0, null, null) == 3){
                        meetingConfigParamError();
                    }
                    mMeetingConfig = null;
                }
            }

            // Stores room id, name and group timing; the next joinMeeting packs them into RoomInfo
            // and GroupInfo for the manager.
            @Override
            public void updateGroupRoomInfo(int id, String roomName, GroupInfo info) {
                mRoomid = id;
                mRoomName = roomName;
                mOpenTimestamp = info.openTimestamp;
                mBRoomsOpening = info.bRoomsOpening;
                mBToMain = info.bToMain;
            }

            // Rejoins the main meeting with the config saved on the first join, but only when the
            // home transition flag is set.
            @Override
            public void joinHomeMeeting() {
                //要去主会议
                if (mIsGotoHomeMeeting) {
                    TRCLOG.info("_onNotifyMeetingDestroy---mHomeMeetingConfig:" + mHomeMeetingConfig);
                    if(joinMeeting(mHomeMeetingConfig, null, null, 0, null, null) == 3){
                        meetingConfigParamError();
                    }
                }
            }

            // Pushed messages are forwarded to chat only while the chat module exists.
            @Override
            public void onMessagePush(BaseMessage baseMessage) {
                if (mMeetingChatModule != null){
                    mMeetingChatModule.onMessagePush(baseMessage);
                }
            }
        });
    }

    /**
     * Tears down the per-join modules. It sets the guard first, drops receivers, audio focus and
     * engine handlers, then uninitialises modules. Breakout and chat state survive when a
     * transition flag is set. Singleton managers are cleared last.
     */
    private void _destroyModule(){
        isDestoryModule =true;
        //反注册通知
        MtgBroadcastModule.getBroadCastInstance(mContext).unregisterConnectivityReceiver();
        MtgBroadcastModule.getBroadCastInstance(mContext).unRegisterPhoneStateListener();
        // Abandons focus with the same listener instance used to request it.
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(afChangeListener);

        //去注册回调函数
        mMtgEngine.setEngineHandler(null);
        // Control and audio-device handlers are cleared too, so no event reaches modules that are
        // about to be nulled.
        MtgEngineMgr.getInstance().mtgControlKit().setMtgControlHandler(null);
        MtgEngineMgr.getInstance().audioDeviceKit().setAudioDevicesEvHandler(null);

        //销毁视频特效模块
        if(null != mVideoEffectModule){
            // Only present when virtual background was enabled; its view is removed before uninit.
            mVideoEffectModule.destroyView();
            mVideoEffectModule.unInitModule();
            mVideoEffectModule = null;
        }

        // The UI module stays allocated because initialize created it; it is uninitialised and
        // reused on the next join.
        mMeetingUIModule.unInitModule();

        //注销视图Layout
        mVideoModule.setDataFrameChangeListener(null);
        // Listeners are detached before the view is destroyed so no callback lands on a
        // half-destroyed module.
        mVideoModule.setSubscribeListener(null);
        mVideoModule.setStopScreenShareListener(null);
        mVideoModule.setLayoutChangeListener(null);
        //销毁模块
        mVideoModule.destroyView();
        // The video module is nulled after uninit, so later engine callbacks must check it.
        mVideoModule.unInitModule();
        mVideoModule = null;

        //用户中心
        mUserlistModule.destroyView();
        // The user list is nulled after uninit.
        mUserlistModule.unInitModule();
        mUserlistModule =null;

        // The Ant module is uninitialised and nulled.
        mAntModule.unInitModule();
        mAntModule = null;

        //销毁工具条
        mToolbarModule.destroyView();
        // The toolbar is destroyed and its listener reference to this class is dropped.
        mToolbarModule.setToolbarListener(null);
        mToolbarModule = null;

        // The join module is uninitialised but kept, since initialize owns it.
        mMeetingJoinModule.unInitModule();

        //销毁更多页面，解注册
        mMeetingMoreModule.unInitModule();

        //终止聊天模块
        mMeetingChatModule.setMtgUIToolBarRedInterface(null);
        // True wipes chat state on a final leave; false keeps it across a breakout transition.
        if(!mIsGotoGroup && !mIsGotoHomeMeeting) {
            mMeetingChatModule.unInitModule(true);
        }else{
            mMeetingChatModule.unInitModule(false);
        }

        mMeetingChatModule = null;

        //去注册浮窗通知
        mFloatWindowModule.unInitModule();

        //去注册edu
        mEduModule.unInitModule();
        // The edu module is uninitialised and nulled.
        mEduModule =null;

        //去注册分组会议
        boolean isGotoGroupMeeting = false;
        // A transition flag tells the breakout module to keep its state; the reference itself is
        // kept only then.
        if (mIsGotoGroup || mIsGotoHomeMeeting){
            isGotoGroupMeeting = true;
        }
        mBreakoutRoomModule.unInitModule(isGotoGroupMeeting);
        if(!mIsGotoGroup && !mIsGotoHomeMeeting) {
            mBreakoutRoomModule = null;
        }

        // Pending withdrawal timers are cancelled so they cannot fire against the next meeting.
        if(null != mHandlerCancelRequest) {
            mHandlerCancelRequest.removeCallbacksAndMessages(null);
            mHandlerCancelRequest = null;
        }

        // Shared managers are cleared last, after every module that reads them has been
        // uninitialised.
        MtgLiveMgr.getInstance().clear();
        MtgEngineMgr.getInstance().clear();
        MtgUIDialogMgr.getInstance().unInitModule();
        MtgFloatWindowManager.getInstance().clearData();
    }

    /**
     * Loads the stored video profile and network display preference into meeting info before
     * modules read them.
     */
    private void _initMeetingInfo(){
        MtgUIMeetingInfo.setVideoProfile(SharedPereferencesUtils.getVideoProfile(mContext));
        MtgUIMeetingInfo.setShowNetwork(SharedPereferencesUtils.getShowNetwork(mContext));
    }

    /**
     * Runs after the engine reports a successful join. It hands self data to each module and reads
     * the self user from the user list. It registers phone, connectivity and audio-focus hooks,
     * shows the toolbar, and tells breakout rooms.
     */
    private void _onJoinMeetingSuccess(int uid, byte role, String userName, String displayName, byte audioRight){

        // Replays the stored background flag now that modules exist and the meeting is online.
        setAppEnterBackground(MtgEngineMgr.getInstance().isAppEnterBackground());

        //初始化数据
        mUserlistModule.onJoinMeetingSuccess(uid, role, userName, displayName, audioRight);
        //视图模块负责人员管家信息
        mVideoModule.onJoinMeetingSuccess(uid, userName, audioRight);
        mAntModule.onJoinMeetingSuccess(uid, role, userName,displayName);

        // The user list is filled first, so the self user can be read here and passed to toolbar,
        // float window, chat, UI and more modules.
        mSelfUserInfo = mUserlistModule.getSelfUserInfo();

        mToolbarModule.onJoinMeeting();
        mToolbarModule.setUserInfo(mSelfUserInfo);
        mFloatWindowModule.setUserInfo(mSelfUserInfo);
        mMeetingChatModule.setUserInfo(mSelfUserInfo);

        mMeetingUIModule.onJoinMeetingSuccess(mSelfUserInfo, uid, role, userName, displayName, audioRight);
        mMeetingMoreModule.onJoinMeetingSuccess(mSelfUserInfo);

        // Chat is told whether this join follows a breakout transition before the flags are reset
        // below.
        boolean isRoomsOpening = false;
        if(mIsGotoGroup || mIsGotoHomeMeeting) {
            isRoomsOpening = true;
        }
        mMeetingChatModule.onJoinMeetingSuccess(uid, role, userName, displayName, isRoomsOpening);

        // Transition flags are cleared only after a successful join; the failure paths reset them
        // separately.
        mIsGotoGroup = false;
        mIsGotoHomeMeeting = false;

        //注册通知
        MtgBroadcastModule.getBroadCastInstance(mContext).registerPhoneStateListener(new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only the off-hook state is handled: ringing and idle do nothing.
                switch (state){
                    case TelephonyManager.CALL_STATE_OFFHOOK:   //通话中
                        TRCLOG.info("call phone,offhook,leaveMeeting");
                        // Peers receive {"action":"callInterruptionLeft"} through onMessage, which
                        // passes the sender uid to their chat module before the local leave.
                        JSONObject json = new JSONObject();
                        try {
                            json.putOpt("action", "callInterruptionLeft");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsonString = json.toString();
                        MtgEngine.shareInstance().sendMessage(0, jsonString);
                        _leaveMeeting();
                        break;
                }
            }
        });

        // On each connectivity change, a mobile connection shows a tip; other network types are
        // ignored.
        MtgBroadcastModule.getBroadCastInstance(mContext).registerConnectivityReceiver(new MtgBroadcastModule.IBroadcastModuleReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if (MtgNetworkUtils.isMobile(context)){
                        MtgUICustomToastUtils.showCustomTips(context, R.string.mtgui_tips_mobile_network);
                    }
                }
            }
        });
        // Focus is requested with the shared listener so _destroyModule can abandon it.
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        am.requestAudioFocus(afChangeListener
                , AudioManager.STREAM_MUSIC
                , AudioManager.AUDIOFOCUS_GAIN);

        // Hides the transition screen and notifies the host. Both are skipped when no UI listener
        // is set.
        if(null != mUIChangeListener){
            mUIChangeListener.hideTransitionView();
        }
        if(null != mUIChangeListener){
            mUIChangeListener.onJoinMeetingSuccess();
        }
        // The toolbar is shown for 5000 ms only when neither it nor either popup is already
        // visible.
        if(!mToolbarModule.isShow() && !mMeetingUIModule.getFirstPopupView().isShow() && !mMeetingUIModule.getSecondPopupView().isShow()) {
            mToolbarModule.showToolbar(5000);
        }

        // The breakout module learns of the join last, after all other modules are ready.
        if (null != mBreakoutRoomModule){
            mBreakoutRoomModule.onJoinMeetingSuccess();
        }
    }

    /**
     * Leaves the grouping message session if an Activity is available, tells the join module, and
     * returns the engine's leave result. The destroy notification follows later through the join
     * module.
     */
    private int _leaveMeeting(){
        if(null != mUIChangeListener) {
            MtgGroupingMessageManage.getInstance().leaveMeeting(mUIChangeListener.getActivity());
        }

        mMeetingJoinModule.leaveMeeting();
        return mMtgEngine.leaveMeeting();
    }

    /**
     * Handles the end of a meeting: it notifies the modules, tears them down, then either rejoins
     * the main meeting or tells the host. Transition flags decide which state survives.
     */
    private void _onNotifyMeetingDestroy(){
        TRCLOG.info("_onNotifyMeetingDestroy---mIsGotoGroup:" + mIsGotoGroup + "---mIsGotoHomeMeeting:" + mIsGotoHomeMeeting );
        // Marks the chat backend as logged out before modules are notified.
        Jupiter.get().setLogin(false);
        LocalTRCLOG.info("_onDestroy");
        // The grouping message session is left only on a final leave; a transition keeps it.
        if(!mIsGotoGroup && !mIsGotoHomeMeeting) {
            MtgGroupingMessageManage.getInstance().leaveMeeting(mUIChangeListener.getActivity());
        }
        // Only a move into a group tells the breakout module about the leave.
        if (mIsGotoGroup && null != mBreakoutRoomModule) {
            mBreakoutRoomModule.onLeaveMeeting();
        }
        mVideoModule.onLeaveMeeting();
        mUserlistModule.onLeaveMeeting();
        mAntModule.onLeaveMeeting();
        mToolbarModule.onLeaveMeeting();

        // The UI module is notified before the chat module, which gets true only on a final leave
        // so it can drop its state.
        mMeetingUIModule.onNotifyMeetingDestroy();

        boolean isGotoGroupMeeting = false;
        if (mIsGotoGroup || mIsGotoHomeMeeting){
            isGotoGroupMeeting = true;
        }
        mMeetingChatModule.onLeaveMeeting(!isGotoGroupMeeting);

        // Modules are destroyed before any rejoin, so joinMeeting always starts from a fresh
        // module set.
        _destroyModule();

        // Rejoins the main meeting with the config saved on the first join. This path returns
        // before the destroy notifications below, since a failed rejoin has already sent them.
        if(mIsGotoHomeMeeting){
            TRCLOG.info("_onNotifyMeetingDestroy---mHomeMeetingConfig:" + mHomeMeetingConfig);
            if(joinMeeting(mHomeMeetingConfig, null, null, 0, null, null) == 3){
                meetingConfigParamError();
            }
            return;
        }

        // Host destroy callbacks and the group info reset run only on a final leave, never during
        // a transition.
        if(null != mUIChangeListener && !mIsGotoGroup && !mIsGotoHomeMeeting){
            mUIChangeListener.onDestroyView();
            destoryGroupInfo();
        }

        if(null != mMeetingListener && !mIsGotoGroup && !mIsGotoHomeMeeting){
            mMeetingListener.onMeetingDestroy();
        }
    }

    /**
     * Ends a transition whose config failed to decode. It clears the flags and group info, hides
     * the transition screen, and tells the host that the view and meeting are destroyed.
     */
    private void meetingConfigParamError() {
        TRCLOG.info("meetingConfigParamError");
        mIsGotoGroup = false;
        mIsGotoHomeMeeting = false;
        destoryGroupInfo();
        if(null != mUIChangeListener){
            mUIChangeListener.hideTransitionView();
        }
        if(null != mUIChangeListener){
            mUIChangeListener.onDestroyView();
        }
        if(null != mMeetingListener){
            mMeetingListener.onMeetingDestroy();
        }
    }

    /**
     * Resets the room fields so the next fresh join builds RoomInfo(0, "") and GroupInfo(0, 0, 0),
     * and clears the saved display name.
     */
    private void destoryGroupInfo(){
        mRoomid = 0;
        mRoomName = "";
        mOpenTimestamp = 0;
        mBToMain = 0;
        mBRoomsOpening = 0;
        mDisplayName = "";

    }

    /**
     * 浮层界面弹出回调
     * @param popupView
     */
    @Override
    public void onPopupViewShow(MtgUIBasePopupContent popupView) {
       // Popups opened by modules are handed to the UI module, which manages their stacking.
       mMeetingUIModule.onPopupViewShow(popupView);
    }

    /**
     * Every click goes to the UI, more and toolbar modules first. A few types then carry a value
     * in obj: type 19 uses Boolean, 18 uses Integer, 10 uses Boolean, 12 uses Boolean and 16 uses
     * Boolean. A value of the wrong type fails the cast.
     */
    @Override
    public void onToolBarAndMoreViewClick(int type, Object obj) {
        mMeetingUIModule.onViewClick(MtgEngineMgr.getInstance().isSelfHost(), mMeetingJoinModule, mToolbarModule,
                mUserlistModule.getPopupContent(), type, mUIChangeListener.getActivity());
        mMeetingMoreModule.onViewClick(type, mUIChangeListener, mMeetingListener, mMeetingUIModule.getFirstPopupView(),
                mMeetingUIModule.getSecondPopupView(), mMeetingUIModule.getThreePopupView());
        mToolbarModule.onViewClick(type);

        if (type ==  19){
            //纯音频
            mVideoModule.enterOrExitPureAudioMode((Boolean) obj);

        }else if (type == 18) {
            // The Integer in obj is passed straight through as the layout type.
            mVideoModule.setVideoLayoutType((Integer) obj);

        }else if (type ==  10){
            // true maps to list position 0 and false to position 2.
            boolean enable = (Boolean) obj;
            mVideoModule.switchContainerListPosition(enable ? 0 : 2);

        }else if (type == 11) {
            // Chat opens inside the first popup view.
            mMeetingChatModule.showChatView(mMeetingUIModule.getFirstPopupView());

        }else if (type == 12){
            // true shows the whiteboard and false removes it.
            if ((Boolean) obj) {
                mAntModule.showWhiteBoard();
            } else {
                mAntModule.removeWhiteBoard();
            }

        }
        else if (type == 16){
            // true starts screen share and false stops it; start then runs onScreenShareStart
            // above.
            if((Boolean)obj) {
                mAntModule.startScreenShare();
            } else {
                mAntModule.stopScreenShare();
            }
        }
    }

    @Override
    public void onToolbarShow(boolean isShow) {
        if(null != mUIChangeListener){
            mUIChangeListener.onShowStatusBar(isShow);
        }
    }

    @Override
    public void clickGrouping() {
        // Breakout toolbar actions are ignored when no breakout module exists.
        if(null != mBreakoutRoomModule){
           mBreakoutRoomModule.clickGroupingToolbar();
        }
    }

    @Override
    public void clickReqHelp() {
        if(null != mBreakoutRoomModule) {
           mBreakoutRoomModule.clickReqHelpToolbar();
        }
    }

    /**
     * Shows the loading state before leaving; the destroy notification ends it later.
     */
    @Override
    public void clickLeave() {
        if(null != mUIChangeListener){
            mUIChangeListener.showNetworkLoading();
        }
        _leaveMeeting();
    }

    @Override
    public void clickClose() {
        // Closing the meeting goes through a confirmation dialog in the join module.
        mMeetingJoinModule.showCloseMeetingDialog();
    }

    /***************************************************************
     * MeetingModuleState事件
     ***************************************************************/
    @Override
    public void onNotifyMeetingDestroy() {
        // The join module calls this when the meeting ends, after the engine reports the leave or
        // close.
        _onNotifyMeetingDestroy();
    }

    @Override
    public void onNotifyMeetingLeave() {
        // The join module asks for a leave, for example from its leave dialog.
        _leaveMeeting();
    }

    @Override
    public void onNotifyMeetingLeft(int result) {
        // The host hears of a leave only on a final leave, not during a breakout transition.
        if (mMeetingListener != null && !mIsGotoGroup && !mIsGotoHomeMeeting){
            mMeetingListener.onMeetingLeft(result);
        }
    }

    /***************************************************************
     * 事件
     ***************************************************************/
    final class MtgControlEvHandler extends IMtgControlEvHandler {

        /**
         * MtgControlEvHandler relays control events from the engine: host, presenter, permission,
         * name, sync and lock changes. Each goes to the manager first and then to the modules that
         * show it. Most handlers dereference modules without null checks, so they assume events
         * stop after teardown.
         */
        @Override
        public void onQuerySortedUserList(String displayName) {
            mUserlistModule.onQuerySortedUserList(displayName);
        }

        @Override
        public void onModifyHost(int oldHostUid, int newHostUid) {
            // The manager is updated first so modules that read it see the new host.
            TRCLOG.info("onModifyHost,old="+oldHostUid+",new ="+newHostUid);
            MtgEngineMgr.getInstance().onModifyHost(oldHostUid, newHostUid);

            mToolbarModule.onModifyHost(oldHostUid, newHostUid);
            mMeetingUIModule.onModifyHost(mSelfUserInfo, oldHostUid, newHostUid);
            mMeetingMoreModule.onModifyHost(oldHostUid, newHostUid);

            mUserlistModule.onModifyHost(oldHostUid, newHostUid);
            mVideoModule.onModifyHost(oldHostUid, newHostUid);
            mAntModule.onModifyHost(oldHostUid, newHostUid);
            mMeetingChatModule.onModifyHost(oldHostUid, newHostUid);

            //主持人变更后关闭对话框
            MtgUIDialogMgr.getInstance().closeDlg(MtgUIDialogID.DLG_ID_WB_CLOSE);
        }

        @Override
        public void onModifyPresenter(int oldPresenterUid, int newPresenterUid) {
            // Same order as host changes: the manager is updated first, then toolbar, UI, more,
            // user list and video.
            TRCLOG.info("onModifyPresenter,old="+oldPresenterUid+",new ="+newPresenterUid);
            MtgEngineMgr.getInstance().onModifyPresenter(oldPresenterUid, newPresenterUid);
            mToolbarModule.onModifyPresenter(oldPresenterUid, newPresenterUid);
            mMeetingUIModule.onModifyPresenter(oldPresenterUid, newPresenterUid);
            mMeetingMoreModule.onModifyPresenter(oldPresenterUid, newPresenterUid);

            mUserlistModule.onModifyPresenter(oldPresenterUid, newPresenterUid);
            mVideoModule.onModifyPresenter(oldPresenterUid, newPresenterUid);
        }

        @Override
        public void onModifySyncer(int oldSyncerUid, int newSyncerUid) {
            MtgEngineMgr.getInstance().onModifySyncer(oldSyncerUid, newSyncerUid);
        }

        @Override
        public void onModifyGlobalPermission(int oldMask, int newMask) {
            // The global permission mask goes to the manager with a context, then to six modules.
            TRCLOG.info("onModifyGlobalPermission,old="+oldMask+",new="+newMask);
            MtgEngineMgr.getInstance().onModifyGlobalPermission(oldMask, newMask, mContext);
            mUserlistModule.onModifyGlobalPermission(oldMask, newMask);
            mAntModule.onModifyGlobalPermission(oldMask, newMask);
            mMeetingUIModule.onModifyGlobalPermission(oldMask, newMask);
            mVideoModule.onModifyGlobalPermission(oldMask, newMask);
            mMeetingMoreModule.onModifyGlobalPermission(oldMask, newMask);
            mToolbarModule.onModifyGlobalPermission(oldMask, newMask);
        }

        @Override
        public void onModifyGlobalControl(int oldMask, int newMask) {
            TRCLOG.info("onModifyGlobalControl,old="+oldMask+",new="+newMask);
            MtgEngineMgr.getInstance().onModifyGlobalControl(oldMask, newMask);
            mMeetingUIModule.onModifyGlobalControl(oldMask, newMask);
        }

        @Override
        public void onModifyPermission(int uid, int oldMask, int newMask, boolean notify) {
            // After the manager and three modules update, self changes show tips for bit
            // transitions. Bit 1 is audio, bit 8 is whiteboard and bit 0x10 is screen share,
            // matching the tip strings. For example, old 0 and new 9 shows the audio and
            // whiteboard grant tips.
            TRCLOG.info("onModifyPermission,uid="+uid+",old ="+oldMask+",new="+newMask);
            MtgEngineMgr.getInstance().onModifyPermission(uid, oldMask, newMask, notify);

            mUserlistModule.onModifyPermission(uid, oldMask, newMask);
            mVideoModule.onModifyPermission(uid, oldMask, newMask, notify);
            mAntModule.onModifyPermission(uid, oldMask, newMask, notify);

            // Tips are shown only when the change concerns the local user.
            if(uid == mSelfUserInfo.getUid()) {
                if((oldMask & 1) == 0
                        && (newMask & 1) != 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_assign_audio_permission);
                    // Once audio is granted, the pending request timer is cancelled so it does not
                    // withdraw an already granted request.
                    _updateHandlerAudio(false);
                }

                if((oldMask & 1) != 0
                        && (newMask & 1) == 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_cancel_audio_permission);
                }

                if((oldMask & 8) == 0
                        && (newMask & 8) != 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_assign_wb_permission);
                }

                if((oldMask & 8) != 0
                        && (newMask & 8) == 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_cancel_wb_permission);
                }

                if((oldMask & 0x10) == 0
                        && (newMask & 0x10) != 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_assign_sc_permission);
                }

                if((oldMask & 0x10) != 0
                        && (newMask & 0x10) == 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_cancel_sc_permission);
                }
            }
        }

        @Override
        public void onModifyVideoPermission(int uid, String souceId, int oldMask, int newMask, boolean notify) {
            // Video permission works per source. For the local user, bit 2 set means granted: it
            // shows a tip, updates the toolbar and cancels that source's withdrawal timer. Bit 2
            // cleared shows the revoke tip only.
            TRCLOG.info("onModifyVideoPermission,uid="+uid+",sourceId="+souceId
                    +",old ="+oldMask+",new="+newMask
                    + ", broadcast=" + notify);
            MtgEngineMgr.getInstance().onModifyVideoPermission(uid, souceId, oldMask, newMask);
            mUserlistModule.onModifyVideoPermission(uid, souceId, oldMask, newMask);
            mVideoModule.onModifyVideoPermission(uid, souceId, oldMask, newMask, notify);

            if(uid == mSelfUserInfo.getUid()) {
                if((oldMask & 2) == 0
                        && (newMask & 2) != 0 ) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_assign_video_permission);
                    mToolbarModule.videoPermissionGranted();
                    _updateHandlerVideo(souceId, false);
                } else if ((oldMask & 2) != 0
                        && (newMask & 2) == 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_cancel_video_permission);
                }
            }
        }

        @Override
        public void onModifyReqVideoPermission(int uid, String souceId, int oldMask, int newMask) {
            // Tracks the local user's own video request; the host never raises one. Bit 2 rising
            // starts the 120000 ms withdrawal timer for that source, and bit 2 falling cancels it.
            TRCLOG.info("onModifyReqVideoPermission,uid="+uid+",sourceId="+souceId
                    +",old ="+oldMask+",new ="+newMask);
            MtgEngineMgr.getInstance().onModifyReqVideoPermission(uid, souceId, oldMask, newMask);

            mUserlistModule.onModifyReqVideoPermission(uid, souceId, oldMask, newMask);

            if( (mSelfUserInfo.getUid() == uid) && !MtgEngineMgr.getInstance().isSelfHost()) {
                if((oldMask & 2) == 0
                        && (newMask & 2) != 0 ) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_req_video_permission_now);
                    _updateHandlerVideo(souceId, true);
                }

                if((oldMask & 2) != 0
                        && (newMask & 2) == 0 ) {
                    _updateHandlerVideo(souceId, false);
                }
            }
        }

        @Override
        public void onModifyReqPermission(int uid, int oldMask, int newMask) {
            // Same pattern for audio with bit 1. Raising the request starts the 120000 ms timer,
            // so an unanswered request is given up after two minutes. Clearing it cancels the
            // timer.
            TRCLOG.info("onModifyReqPermission,uid="+uid+",old ="+oldMask+",new="+newMask);
            MtgEngineMgr.getInstance().onModifyReqPermission(uid, oldMask, newMask);
            // Unlike most handlers, this one checks that the user list still exists.
            if(null != mUserlistModule){
                mUserlistModule.onModifyReqPermission(uid, oldMask, newMask);
            }

            if(mSelfUserInfo.getUid() == uid && !MtgEngineMgr.getInstance().isSelfHost()) {
                if((oldMask & 1) == 0
                        && (newMask & 1) != 0) {
                    MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_req_audio_permission_now);
                    _updateHandlerAudio(true);
                } else if ((1 & oldMask) != 0 && (1 & newMask) == 0) {
                    _updateHandlerAudio(false);
                }
            }
        }

        @Override
        public void onModifyDisplayName(int uid, String oldName, String newName) {
            // Name changes go to the manager, user list, video and chat. A self rename is saved so
            // it can be reapplied after a later rejoin of the main meeting.
            TRCLOG.info("onModifyDisplayName,uid="+uid+",old ="+oldName+",new="+newName);
            MtgEngineMgr.getInstance().onModifyDisplayName(uid, oldName, newName);
            mUserlistModule.onModifyDisplayName(uid,oldName,newName);
            mVideoModule.onModifyDisplayName(uid, oldName, newName);

            mMeetingChatModule.onModifyDisplayName(uid,oldName,newName, mCurrSiteKey);

            if(uid == mSelfUserInfo.uid) {
                mDisplayName = newName;
            }
        }

        @Override
        public void onModifyMeetingSyncType(int type) {
            // The sync type is stored in the manager before the UI and video modules react.
            TRCLOG.info("onModifyMeetingSynchr,type="+type);
            MtgEngineMgr.getInstance().setMeetingSyncType(type);
            mMeetingUIModule.onModifyMeetingSynchr(type);
            mVideoModule.onModifyMeetingSynchr(type);
        }

        @Override
        public void onModifyFollowPresenterType(int type) {
            // The follow-presenter type is stored in the manager before the UI and video modules
            // react.
            TRCLOG.info("followPresnter,type="+type);
            MtgEngineMgr.getInstance().setFollowPresenterType(type);
            mMeetingUIModule.onModifyFollowPresenter(type);
            mVideoModule.onModifyFollowPresenter(type);
        }

        @Override
        public void onModifyMeetingSyncLayout(MtgSyncLayout layout) {
            // Layout sync is null-guarded, so it is ignored when the modules are gone.
            super.onModifyMeetingSyncLayout(layout);
            if(null != mVideoModule){
                mVideoModule.onModifyMeetingSyncLayout(layout);
            }
            if(null != mMeetingUIModule){
                mMeetingUIModule.onModifyMeetingSyncLayout();
            }
        }

        @Override
        public void onCheckHostPwdResult(int result) {
            // The host password check result goes to the more module.
            mMeetingMoreModule.onCheckHostPwdResult(result);
        }

        @Override
        public void onLocalVideoToOpenByHost(int uid, String souceId) {
            // With auto-open set, the manager opens the camera. Otherwise a tip naming the host
            // tells the user what was asked.
            if(MtgEngineMgr.getInstance().isAutoOpenVideo()) {
                MtgEngineMgr.getInstance().onLocalVideoToOpenByHost(mContext, uid, souceId);
            } else {
                MtgUICustomToastUtils.showCustomTips(mContext, String.format(mContext.getString(R.string.mtgui_tips_host_req_open_video), mContext.getString(R.string.mtgui_public_meeting_host_name)));
            }
        }

        @Override
        public void onLocalVideoToCloseByHost(int uid, String souceId) {
            // Closing the camera by the host needs no confirmation; the manager closes it
            // directly.
            MtgEngineMgr.getInstance().onLocalVideoToCloseByHost(uid, souceId);
        }

        @Override
        public void onLocalAudioToCloseByHost(int uid, boolean byHost) {
            // Only a tip is shown; the audio state itself arrives through onLocalAudioStatus.
            MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_local_audio_close_by_host);
        }

        @Override
        public void onLocalAudioToOpenByHost(int uid, boolean byHost) {
            // This also reads isAutoOpenVideo. When set, it posts an audio permission request on
            // the EventBus and shows a tip; otherwise it shows a tip naming the host.
            if(MtgEngineMgr.getInstance().isAutoOpenVideo()){
                EventBus.getDefault().post(new EventBusTypeOnRequestPermission(MtgPermissionUtil.PERMISSION_REQUEST_AUDIO));
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_local_audio_open_by_host);
            }else {
                MtgUICustomToastUtils.showCustomTips(mContext, String.format(mContext.getString(R.string.mtgui_tips_host_req_open_audio),
                        mContext.getString(R.string.mtgui_public_meeting_host_name)));
            }
        }

        @Override
        public void onHandsUpStatus(int uid, boolean open, long timestamp) {
            // The toast is built from the user list's display name and the toolbar timeout before
            // the list and timeout are updated. A uid missing from the list fails in
            // getDisplayName.
            MtgEngineMgr.getInstance().onHandsUpStatus(uid, open, timestamp);
            MtgUIDialogMgr.getInstance().showHandUpAndDownToast(mContext, uid, open,
                    mUserlistModule.getUserInfoByUid(uid).getDisplayName(), mSelfUserInfo, mToolbarModule.isHandsUpTimeOut());
            mUserlistModule.onHandsUpStatus(uid, open, timestamp);
            mToolbarModule.resetHandsUpTimeOut();
        }

        @Override
        public void onAppEnterBackgroundStatus(int uid, boolean isBackground) {
            // Background status of a participant goes to the manager and video module.
            MtgEngineMgr.getInstance().onAppEnterBackgroundStatus(uid, isBackground);
            mVideoModule.onAppEnterBackgroundStatus(uid, isBackground);
        }

        @Override
        public void onLockMeeting(int ret) {
            // A result of 0 is ignored; any other value reports the status change as (false, true)
            // to the UI module.
            if(ret == 0) {
                return;
            }
            mMeetingUIModule.onLockMeetingStatusChanged(false, true);
        }

        @Override
        public void onUnlockMeeting(int ret) {
            // Mirrors onLockMeeting with (true, true) for a nonzero result.
            if(ret == 0) {
                return;
            }
            mMeetingUIModule.onLockMeetingStatusChanged(true , true);
        }

        @Override
        public void onLockMeetingStatus(boolean flag) {
            // Status pushes pass the flag with false as the second argument, unlike the two result
            // handlers above.
            mMeetingUIModule.onLockMeetingStatusChanged(flag,false);
        }

        @Override
        public void onModifyMeetingAntPermission(int uid, boolean enable) {
            // Ant permission changes for a user go only to the Ant module.
            mAntModule.onModifyMeetingAntPermission(uid, enable);
        }
    }


    /***************************************************************
     * 引擎事件
     ***************************************************************/
    final class MtgEngineEvHandler extends IMtgEngineEvHandler {
        /**
         * MtgEngineEvHandler relays engine lifecycle, user, media and message events. On close,
         * the host listener and join module are told, the float window is disabled, and a screen
         * share run by the local user is marked stopped in three modules.
         */
        @Override
        public void onCloseMeeting(int result) {
            TRCLOG.info("onCloseMeeting,result="+result);
            MtgEngineMgr.getInstance().onCloseMeeting(result);
            if (mMeetingListener!= null){
                mMeetingListener.onMeetingClose(result);
            }
            mMeetingJoinModule.onCloseMeeting(result,MtgEngineMgr.getInstance().isSelfHost());
            mFloatWindowModule.onMeetingDisabled();

            if (MtgEngineMgr.getInstance().screenShareInfo().isExist()){
                if (MtgEngineMgr.getInstance().screenShareInfo().getUid() == MtgEngineMgr.getInstance().selfUid()){
                    mVideoModule.openOrCloseScreenShare(false);
                    mFloatWindowModule.setScreenShareStatus(false);
                    mMeetingMoreModule.setScreenShareStatus(false);
                }
            }
        }

        @Override
        public void onJoinMeeting(int uid, byte role, String userName, String displayName, byte audioRight, int result) {
            // Local audio is enabled only when RECORD_AUDIO is already granted; otherwise audio
            // stays off.
            super.onJoinMeeting(uid, role, userName, displayName, audioRight, result);

            if (MtgPermissionUtil.getInstance().checkIsPermissionGratned(mContext,
                    Manifest.permission.RECORD_AUDIO)){
                mMtgEngine.enableLocalAudio(true);
            }

            // Transition toasts are chosen before _onJoinMeetingSuccess clears the flags that
            // select them.
            if(mIsGotoGroup) {
                MtgUICustomToastUtils.showCenterToast(mContext,R.string.mtgui_toast_already_join_grouping);
            } else if(mIsGotoHomeMeeting) {
                MtgUICustomToastUtils.showCustomTips(mContext,
                        String.format(mContext.getString(R.string.mtgui_toast_back_home_meeting),
                                mContext.getString(R.string.mtgui_public_meeting_main_session)));
            }

            TRCLOG.info("onJoinMeetingSuccess, uid = " + uid + ",result = " + result);
            // On success, the manager and modules are filled. A saved self name is reapplied
            // through the control kit only outside a grouping meeting, so a rename in the main
            // meeting survives a trip to a group.
            if (result == 0){
                MtgEngineMgr.getInstance().onJoinMeeting(uid, role, userName, displayName, audioRight);
                _onJoinMeetingSuccess(uid, role, userName, displayName, audioRight);
                if(!TextUtils.isEmpty(mDisplayName) && !MtgEngineMgr.getInstance().isGroupingMeeting()) {
                    ((MtgControlKit) MtgEngine.shareInstance().getInterface(5))
                            .modifyDisplayName(mSelfUserInfo.uid, mDisplayName);
                }
            }
            else{
                // On failure, the flags are cleared first so the leave and destroy that follow
                // take the final-leave path.
                mIsGotoGroup = false;
                mIsGotoHomeMeeting = false;
                if(null != mUIChangeListener){
                    mUIChangeListener.hideTransitionView();
                }
                _leaveMeeting();
            }

            // The host gets the result on both paths, with the self user read at this point.
            if (mMeetingListener != null){
                mMeetingListener.onMeetingJoined(result, mSelfUserInfo);
            }
            // The join module is told last, after the modules are ready.
            mMeetingJoinModule.onJoinMeeting(result);
        }

        @Override
        public void onLeaveMeeting(int result){
            TRCLOG.info("onLeaveMeeting,result:" + result);
            // The leave result goes to the manager and join module; the join module then drives
            // onNotifyMeetingDestroy.
            MtgEngineMgr.getInstance().onLeaveMeeting(result);
            mMeetingJoinModule.onLeaveMeeting(result);
            mFloatWindowModule.onMeetingDisabled();
        }

        @Override
        public void onUserJoin(int uid, byte role, String userName, String displayName, byte audioRight) {
            super.onUserJoin(uid, role, userName, displayName, audioRight);
            // Users with audioRight 3 are kept out of the user list but still reach video, chat,
            // edu and breakout.
            MtgEngineMgr.getInstance().onUserJoin(uid, role, userName, displayName, audioRight);
            if (audioRight != 3){
                mUserlistModule.onUserJoin(uid, role, userName, displayName, audioRight);
            }
            mVideoModule.onUserJoin(uid, userName, audioRight);
            mMeetingChatModule.setUsersList(mUserlistModule.getUsersList());
            mMeetingChatModule.onUserJoin(uid, role, userName, displayName, audioRight);
            mEduModule.onUserJoin(uid, userName, audioRight);
            if (mBreakoutRoomModule != null){
                mBreakoutRoomModule.onUserJoin(uid, userName, audioRight);
            }
            // The host receives the user object looked up from the user list after it was updated.
            if(mMeetingListener != null){
                mMeetingListener.onUserJoined(mUserlistModule.getUserInfoByUid(uid));
            }
        }

        @Override
        public void onUserLeave(int uid, int reason) {
            // The host is notified before the user list removes the user, so getUserInfoByUid can
            // still find it.
            MtgEngineMgr.getInstance().onUserLeave(uid, reason);

            mVideoModule.onUserLeave(uid, reason);
            mAntModule.onUserLeave(uid, reason);
            if(null != mMeetingListener){
                mMeetingListener.onUserLeft(mUserlistModule.getUserInfoByUid(uid));
            }
            mUserlistModule.onUserLeave(uid, reason);
            // Chat gets the refreshed user list before its own leave event.
            mMeetingChatModule.setUsersList(mUserlistModule.getUsersList());
            mMeetingChatModule.onUserLeave(uid, reason);

            mEduModule.onUserLeave(uid, reason);
            if (mBreakoutRoomModule != null){
                mBreakoutRoomModule.onUserLeave(uid, reason);
            }
        }

        @Override
        public void onMeetingReady() {
            // Meeting ready is broadcast to the manager first, then to every module, with breakout
            // getting the site key.
            TRCLOG.info("onMeetingReady");
            MtgEngineMgr.getInstance().onMeetingReady();
            mToolbarModule.onMeetingReady();
            mAntModule.onMeetingReady();
            mMeetingChatModule.onMeetingReady();
            mFloatWindowModule.onMeetingReady();
            mEduModule.onMeetingReady();
            mUserlistModule.onMeetingReady();
            mVideoModule.onMeetingReady();
            if(null != mBreakoutRoomModule){
                mBreakoutRoomModule.onMeetingReady(mCurrSiteKey);
            }
        }

        @Override
        public void onLocalModifyVideoSourceName(String souceId, String oldSourceName, String newSourceName) {
            TRCLOG.info("onLocalModifyVideoSourceName,souceId ="+souceId+",old="+oldSourceName+",new="+newSourceName);
            // Renames of local video sources go to the manager, user list and video.
            MtgEngineMgr.getInstance().onLocalModifyVideoSourceName(souceId, oldSourceName, newSourceName);
            mUserlistModule.onLocalModifyVideoSourceName(souceId, oldSourceName, newSourceName);
            mVideoModule.onLocalModifyVideoSourceName(souceId, oldSourceName, newSourceName);
        }

        @Override
        public void onModifyVideoSourceName(int uid, String souceId, String oldSourceName, String newSourceName) {
            TRCLOG.info("onModifyVideoSourceName,uid="+uid+",sourceId ="+ souceId+",old="+oldSourceName+",new="+newSourceName);
            // Same for remote sources, keyed by uid and source id.
            MtgEngineMgr.getInstance().onModifyVideoSourceName(uid, souceId, oldSourceName, newSourceName);
            mUserlistModule.onModifyVideoSourceName(uid, souceId, oldSourceName, newSourceName);
            mVideoModule.onModifyVideoSourceName(uid, souceId, oldSourceName, newSourceName);
        }

        @Override
        public void onLocalOpenAudioResult(int result) {
            TRCLOG.info("onLocalOpenAudioResult,result="+result);
            // A result of 1 seen by the host shows the audio-limit tip and marks the local user's
            // audio as failed in the list.
            if(MtgEngineMgr.getInstance().isSelfHost() && result == 1) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_audio_max_range);
                mUserlistModule.onAudioOpenFailedByAudioMax(MtgEngineMgr.getInstance().selfUid());
            }
        }

        @Override
        public void onLocalOpenVideoResult(String sourceId, int result) {
            TRCLOG.info("onLocalOpenAudioResult,sourceId="+sourceId+",result="+result);
            // Same for video with the video-limit tip.
            if(MtgEngineMgr.getInstance().isSelfHost() && result == 1) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_video_max_range);
                mUserlistModule.onVideoOpenFailedByVideoMax(MtgEngineMgr.getInstance().selfUid());
            }

        }

        @Override
        public void onRemoteOpenAudioResult(int uid, int result) {
            TRCLOG.info("onRemoteOpenAudioResult,uid="+uid+",result="+result);
            // The host sees remote limit failures the same way, for the given uid.
            if(MtgEngineMgr.getInstance().isSelfHost() && result == 1) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_audio_max_range);
                mUserlistModule.onAudioOpenFailedByAudioMax(uid);
            }
        }

        @Override
        public void onRemoteOpenVideoResult(int uid, String sourceId, int result) {
            TRCLOG.info("onRemoteOpenVideoResult,uid="+uid+",sourceId ="+sourceId+",result="+result);
            if(MtgEngineMgr.getInstance().isSelfHost() && result == 1) {
                MtgUICustomToastUtils.showCustomTips(mContext, R.string.mtgui_tips_video_max_range);
                mUserlistModule.onVideoOpenFailedByVideoMax(uid);
            }

        }

        @Override
        public void onStartAudioError(int errorCode) {
            super.onStartAudioError(errorCode);
            // Error 209 shows the audio-full dialog when an Activity is available and marks the
            // local audio as failed.
            if(errorCode == 209) {
                if(null != mUIChangeListener) {
                    MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_AUDIO_FULL, mUIChangeListener.getActivity(), null, null, null);
                }
                mUserlistModule.onAudioOpenFailedByAudioMax(MtgEngineMgr.getInstance().selfUid());
            }

        }

        @Override
        public void onStartVideoError(String sourceId, int errorCode) {
            super.onStartVideoError(sourceId, errorCode);
            // For video, 209 also closes the local source with reason 0 before the list is
            // updated.
            if(errorCode == 209) {
                if(null != mUIChangeListener) {
                    MtgUIDialogMgr.getInstance().showDialog(MtgUIDialogID.DLG_ID_VIDEO_FULL, mUIChangeListener.getActivity(), null, null, null);
                }
                MtgEngineMgr.getInstance().closeLocalVideoWithReason(sourceId, 0);
                mUserlistModule.onVideoOpenFailedByVideoMax(MtgEngineMgr.getInstance().selfUid());
            }

        }

        @Override
        public void onLocalAudioStatus(int status) {
            TRCLOG.info("onLocalAudioStatus,status=" + status);
            // Local audio status goes to the manager, user list, video and toolbar.
            MtgEngineMgr.getInstance().onLocalAudioStatus(status);
            mUserlistModule.onLocalAudioStatus(status);
            mVideoModule.onLocalAudioStatus(status);
            mToolbarModule.onLocalAudioStatus(status);
        }

        @Override
        public void onLocalVideoStatus(String sourceId, int status) {
            TRCLOG.info("onLocalVideoStatus,sourceId="+sourceId+",status="+status);
            // Local video status also goes to the more module, without the source id.
            MtgEngineMgr.getInstance().onLocalVideoStatus(sourceId, status);
            mUserlistModule.onLocalVideoStatus(sourceId, status);
            mVideoModule.onLocalVideoStatus(sourceId, status);
            mToolbarModule.onLocalVideoStatus(sourceId, status);
            mMeetingMoreModule.onLocalVideoStatus(status);
        }

        @Override
        public void onRemoteAudioStatus(int uid, int status) {
            TRCLOG.info("onRemoteAudioStatus,uid=" + uid + ",status =" + status);
            // Remote audio status goes to the manager, user list and video.
            MtgEngineMgr.getInstance().onRemoteAudioStatus(uid, status);
            mUserlistModule.onRemoteAudioStatus(uid, status);
            mVideoModule.onRemoteAudioStatus(uid, status);
        }

        @Override
        public void onRemoteVideoStatus(int uid, String souceId, int status, int reason) {
            TRCLOG.info("onRemoteVideoStatus,uid="+uid+",sourceId ="+souceId+",status="+status + ",cause=" + reason);
            // The reason reaches the manager and video but not the user list.
            MtgEngineMgr.getInstance().onRemoteVideoStatus(uid, souceId, status, reason);
            mUserlistModule.onRemoteVideoStatus(uid, souceId, status);
            mVideoModule.onRemoteVideoStatus(uid, souceId, status, reason);
        }

        @Override
        public void onRecordVolumeIndication(int totalVolume) {
            // Volume callbacks can arrive after _destroyModule, so each module is null-checked.
            if (null != mVideoModule) {
                mVideoModule.onRecordVolumeIndication(totalVolume);
            }
            if (null != mUserlistModule) {
                mUserlistModule.onRecordVolumeIndication(totalVolume);
            }
            if (null != mToolbarModule) {
                mToolbarModule.onRecordVolumeIndication(totalVolume);
            }
        }

        @Override
        public void onUserFirstVideoFrame(int uid, String sourceId, int width, int height, int elapsed) {
            // The first frame is passed only while the video module exists.
            if(mVideoModule != null) {
                mVideoModule.onUserFirstVideoFrame(uid, sourceId, width, height, elapsed);
            }
        }

        @Override
        public void onUserAudioVolumeIndication(int uid, int volume) {
            if(mVideoModule != null) {
                mVideoModule.onUserAudioVolumeIndication(uid, volume);
            }

            if(mUserlistModule != null) {
                mUserlistModule.onUserAudioVolumeIndication(uid, volume);
            }

        }

        @Override
        public void onActiveSpeaker(int[] uids) {
            if(mUserlistModule != null) {
                // Active speaker uids are turned into names by the user list for the bubble toast.
                MtgUIBubbleToastUtils.get().showFixedTalkingUsersToast(mUserlistModule.getTalkingUsersNames(uids));
            }

        }

        @Override
        public void onMeetingFailover(int reason) {
            // The failover reason goes straight to the bubble toast.
            MtgUIBubbleToastUtils.get().showMeetingFailoverToast(reason);
        }

        @Override
        public void onDisconnect(int error) {
            // The host is told first, then the video and user lists are reset, the join and Ant
            // modules and float window react, and the manager is updated last.
            TRCLOG.info("onDisconnect,result=" + error + ",IsInConf=" + mMeetingJoinModule.isMbIsInConf());

            if (null != mMeetingListener) {
                mMeetingListener.onMeetingDisconnect(error);
            }
            mVideoModule.onLeaveMeeting();
            mUserlistModule.onLeaveMeeting();
            mMeetingJoinModule.onDisconnect(error);
            mAntModule.onDisconnect(error);
            mFloatWindowModule.onMeetingDisabled();
            mToolbarModule.onDisconnect();

            MtgEngineMgr.getInstance().onDisconnect(error);
        }

        @Override
        public void onNetworkQuality(int uplinkQuality, int downlinkQuality) {
            // Link quality goes to the toolbar indicator and the video module.
            mToolbarModule.onNetworkQuality(uplinkQuality, downlinkQuality);
            mVideoModule.onNetworkQuality(uplinkQuality, downlinkQuality);
        }

        @Override
        public void onMessage(int uid, byte[] message, int len) {
            // The whole byte array is decoded with the platform default charset and parsed as a
            // JSON object. Only the "action" key is used: callInterruptionLeft tells chat the
            // sender left, and stopScreenShare stops sharing only if the local user started it.
            super.onMessage(uid, message,len);
            String strValue ;
            try {
                strValue = new String(message);
                JSONObject jo = new JSONObject(strValue);
                Iterator<String> keys = jo.keys();
                while (keys.hasNext()) {
                    String tempKey = keys.next();
                    if (tempKey.equals("action")) {
                        String value = jo.getString(tempKey);
                        if ("callInterruptionLeft".equals(value)){
                            mMeetingChatModule.callInterruptionLeft(uid);
                        }else if ("stopScreenShare".equals(value)){
                            if (MtgEngineMgr.getInstance().isSelfStartScreener()){
                                mAntModule.stopScreenShare();
                            }
                        }
                    } else {
                        // Keys other than "action" are just logged.
                        Log.d("_parsonJson", "key:" + tempKey);
                    }
                }
            } catch (JSONException json) {
                // Malformed messages are printed and otherwise ignored.
                json.printStackTrace();
            }
        }
    }

    /**
     * Host-side UI hooks: view teardown, status bar, orientation, loading and transition screens,
     * join success, and the Activity used for dialogs and permission requests.
     */
    public interface IMtgUIChangeListener{
        public void onDestroyView();
        public void onShowStatusBar(boolean isShow);
        public void onViewOrientationChange(int orientation);
        public void showNetworkLoading();
        public void hideNetworkLoading();
        public void showTransitionView(boolean isShow, String content);
        public void hideTransitionView();
        public void onJoinMeetingSuccess();
        public Activity getActivity();
    }

    /**
     * Runs the delayed request withdrawals: what 1 gives up the audio request and what 2 gives up
     * the video request for the source id in obj. A null source id is skipped.
     */
    class HandlerCancelRequest extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The control kit is fetched from the engine at fire time rather than cached.
            if(msg.what == 1) {
                // 取消音频请求
                ((MtgControlKit) MtgEngine.shareInstance().getInterface(5))
                        .giveupReqPermission(1);
            } else if(msg.what == 2) {
                String souceId = (String)msg.obj;
                // 取消视频请求
                if(souceId != null) {
                    ((MtgControlKit) MtgEngine.shareInstance().getInterface(5)).
                            giveupReqVideoPermission(souceId);
                }
            }
        }
    }

    /**
     * true restarts the single audio withdrawal timer at 120000 ms, removing any pending one so
     * only one is queued; false just cancels it.
     */
    private void _updateHandlerAudio(boolean flag) {
        if(flag) {
            if(mHandlerCancelRequest.hasMessages(1)) {
                mHandlerCancelRequest.removeMessages(1);
            }
            mHandlerCancelRequest.sendEmptyMessageDelayed(1, 120000L);
        } else {
            if(mHandlerCancelRequest.hasMessages(1)) {
                mHandlerCancelRequest.removeMessages(1);
            }
        }

    }

    /**
     * Video counterpart of _updateHandlerAudio, with one timer per video source. Handler matches
     * the message object by reference, not by equals(), so the source id is interned to give
     * equal ids the same instance.
     */
    private void _updateHandlerVideo(String souceId, boolean flag) {
        souceId = (souceId == null) ? null : souceId.intern();
        if(flag) {
            if(mHandlerCancelRequest.hasMessages(2, souceId)) {
                mHandlerCancelRequest.removeMessages(2, souceId);
            }
            // Each request queues one message per source. Re-requesting source "cam1" within two
            // minutes removes the old message and starts a fresh 120000 ms delay.
            Message message = Message.obtain();
            message.what = 2;
            message.obj = souceId;
            mHandlerCancelRequest.sendMessageDelayed(message, 120000L);
        } else {
            if(mHandlerCancelRequest.hasMessages(2, souceId)) {
                mHandlerCancelRequest.removeMessages(2, souceId);
            }
        }
    }
}
