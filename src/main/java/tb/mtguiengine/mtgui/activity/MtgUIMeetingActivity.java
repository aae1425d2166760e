/*
 * Hosts the meeting screen. On creation it registers for EventBus events and prepares the float
 * window, keyboard and full-screen window flags. It then builds the transition and loading views,
 * takes the shared main module from the SDK and, when the launch extras ask for it, joins a
 * meeting through that module. The module drives the activity back through the inner
 * MtgUIChangeListener, which hands over the root view once the join succeeds and switches
 * orientation, status bar, loading bar and transition overlay. Microphone and camera permission
 * requests arrive as events and are handled one at a time: while a dialog is pending, the newest
 * request is parked and replayed when the current one ends.
 */
package tb.mtguiengine.mtgui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.MtgUISDKImpl;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.event.EventBusTypeOnRequestPermission;
import tb.mtguiengine.mtgui.event.EventBusTypeOnUpdateScreenShotState;
import tb.mtguiengine.mtgui.module.IMtgUIEngineMainModule;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.MtgUIEngineMainModule;
import tb.mtguiengine.mtgui.module.floatWindow.MtgFloatWindowManager;
import tb.mtguiengine.mtgui.module.floatWindow.floatutils.TBVideoFloatUtils;
import tb.mtguiengine.mtgui.service.MtgMeetingService;
import tb.mtguiengine.mtgui.utils.AppFrontBackUtils;
import tb.mtguiengine.mtgui.utils.MtgKeyboardManager;
import tb.mtguiengine.mtgui.utils.MtgPermissionUtil;
import tb.mtguiengine.mtgui.utils.MtgUIBubbleToastUtils;
import tb.mtguiengine.mtgui.utils.MtgUIFixInputMethodLeak;
import tb.mtguiengine.mtgui.utils.MtgUIScreenUtils;
import tb.mtguiengine.mtgui.utils.MtgUIToastUtils;
import tb.mtguiengine.mtgui.utils.SharedPereferencesUtils;
import tb.mtguiengine.mtgui.utils.TRCLOG;
import tb.mtguiengine.mtgui.view.MtgAnimationsContainer;
import tb.mtguiengine.mtgui.view.chat.jupiter.manager.Jupiter;

/**
 * Also listens for the app moving between foreground and background, so the main module can be
 * told which state it is in.
 */
public class MtgUIMeetingActivity extends AppCompatActivity implements AppFrontBackUtils.OnAppStatusListener {
    public static final String ACTIVITY_START_FROM_FLOAT_WINDOW = "startFromFloatWindow";

    private static final boolean ENABLE_FORCE_HORIZONTAL_SCREEN  = false;

    /**
     * Stays true until the first onResume, which returns early so that no float window or
     * permission check runs right after onCreate.
     */
    private boolean mbActivityFirstStart = true;
    private FrameLayout mRootView;
    private ProgressBar mpbNetworkLoading;
    private IMtgUIEngineMainModule mEngineMainModule;
    private View mGuideView;
    private boolean mbShowStatusBar;
    private View mTransitionlayout;
    private ImageView mTransitionArrow;
    private TextView mGroupingName;
    private TextView mTransitionTitle;
    /**
     * Together with mDelayedPermissionRequestCode, holds the single request that arrived while
     * another permission dialog was pending; each new one overwrites the previous, and a code of 0
     * means nothing is parked.
     */
    private String mDelayedLocalVideoSourceID;
    private int mDelayedPermissionRequestCode;
    /**
     * Set from the return value of the permission dialog helpers, and cleared by
     * _handleUnRequestedPermission after a system result or a not-notice click.
     */
    private boolean mIsPermissionRequesting;
    /**
     * Source ID kept for a PERMISSION_REQUEST_VIDEO request, so the camera for that source can be
     * opened when the grant comes back in onRequestPermissionsResult.
     */
    private String mLocalVideoSourceID;
    /**
     * Clicking the not-notice dialog ends the current request the same way a system result does,
     * which also releases any parked request.
     */
    private MtgPermissionUtil.PermissionNotNoticeCallback mPermissionNotNoticeCallback = new MtgPermissionUtil.PermissionNotNoticeCallback() {
        @Override
        public void onPermissionNotNoticeClicked() {
            _handleUnRequestedPermission();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before anything else, so permission and screenshot events posted during setup
        // reach the MAIN-thread handlers; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        MtgFloatWindowManager.getInstance().init(this);

        _initFullScreen();
        _setKeyguardEnable(false); // 屏幕点亮时显示于锁屏之上
        MtgUIScreenUtils.updateScreenSize(MtgUIMeetingActivity.this); // 初始化屏幕宽高
        MtgKeyboardManager.getInstance().init(this); // 初始化键盘

        // _initView must run before _initMeeting, because the module's callbacks use mRootView,
        // mpbNetworkLoading and animation, which are created here.
        _initView();
        _initMeeting();

        AppFrontBackUtils.getInstance().registerBackFrontListener(this);
        // Runs even when _initMeeting has already called finish(); onDestroy stops the service
        // again.
        startMeetingService();

        TRCLOG.info("versionName:6.2.8.210831.002361c4");
    }

    /**
     * Checks the permission again instead of reading grantResults, and opens the device only when
     * it is now granted; a denial opens nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MtgPermissionUtil.PERMISSION_REQUEST_AUDIO) {
            if (MtgPermissionUtil.getInstance().checkIsPermissionGratned(this, Manifest.permission.RECORD_AUDIO)) {
                // 申请成功, 进行相应操作
                MtgEngine.shareInstance().enableLocalAudio(true);
                MtgEngineMgr.getInstance().doOpenAudio();
            }

        } else if (requestCode == MtgPermissionUtil.PERMISSION_REQUEST_VIDEO) {
            if (MtgPermissionUtil.getInstance().checkIsPermissionGratned(this, Manifest.permission.CAMERA)) {
                // 申请成功, 进行相应操作
                MtgEngineMgr.getInstance().doOpenLocalVideo(this, mLocalVideoSourceID);
                // Cleared after use, so a later grant does not reuse an old source.
                mLocalVideoSourceID = "";
            }

        } else if (requestCode == MtgPermissionUtil.PERMISSION_REQUEST_VIDEO_ALL) {
            if (MtgPermissionUtil.getInstance().checkIsPermissionGratned(this, Manifest.permission.CAMERA)) {
                // 申请成功, 进行相应操作
                MtgEngineMgr.getInstance().doOpenAllLocalVideo(this);
            }
        }

        // Runs for every request code, including unknown ones, so the requesting flag is always
        // released and a parked request is replayed.
        _handleUnRequestedPermission();
    }

    /**
     * Replays the parked request as a fresh event and then resets the code to 0, so each parked
     * request is posted once.
     */
    private void _handleUnRequestedPermission() {
        // 延时处理权限
        mIsPermissionRequesting = false;
        if (mDelayedPermissionRequestCode != 0) {
            EventBus.getDefault().post(new EventBusTypeOnRequestPermission(mDelayedPermissionRequestCode, mDelayedLocalVideoSourceID));
            mDelayedPermissionRequestCode = 0;
        }
    }

    private void startMeetingService() {
        Intent notificationServiceIntent = new Intent(this, MtgMeetingService.class);
        // From Android O on, a background-capable service has to be started with
        // startForegroundService; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(notificationServiceIntent);
        } else {
            startService(notificationServiceIntent);
        }
    }

    private void stopMeetingService() {
        Intent notificationServiceIntent = new Intent(this, MtgMeetingService.class);
        stopService(notificationServiceIntent);
    }

    /**
     * From Android P on, lets the window draw into the display cutout along the short edges.
     */
    private void _initFullScreen() {
        // 全面屏适配兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 第一次进入Activity，什么事都不应该做
        if (mbActivityFirstStart) {
            mbActivityFirstStart = false;
            return;
        }

        // 显示申请权限找回导致重新进入页面，回到会议流程
        if (TBVideoFloatUtils.getInstance().isShowOverlayPermissionPage) {
            TBVideoFloatUtils.getInstance().isShowOverlayPermissionPage = false;
            return;
        }

        // 自定义dialog申请Audio权限，询问窗口关闭时不一定show申请权限页面
        if (TBVideoFloatUtils.getInstance().isShowAudioPermissionRequest) {
            TBVideoFloatUtils.getInstance().isShowAudioPermissionRequest = false;
            onEventBusTypeOnRequestPermission(new EventBusTypeOnRequestPermission(MtgPermissionUtil.PERMISSION_REQUEST_AUDIO));
            return;
        }

        // 没有悬浮窗权限时申请权限
        if (!TBVideoFloatUtils.getInstance().checkFloatPermission(this)) {
            TBVideoFloatUtils.getInstance().applyPermission(this);
        } else {
            // 回到MtgUISDK App，直接将悬浮窗关闭
            MtgFloatWindowManager.getInstance().closeFloatWindow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Forwarded only while the module is attached; after onDestroy it is null and the notice is
     * dropped.
     */
    @Override
    public void onFront() {
        // App切换到前台
        if (mEngineMainModule != null) {
            mEngineMainModule.setAppEnterBackground(false);
        }
    }

    @Override
    public void onBack() {
        // App切换到后台
        if (mEngineMainModule != null) {
            mEngineMainModule.setAppEnterBackground(true);
        }
    }

    /**
     * Keyboard and screen size are refreshed before the module gets the new orientation, so it
     * lays out with the current dimensions; the status bar is hidden again because a configuration
     * change can bring it back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MtgKeyboardManager.getInstance().onConfigurationChanged(newConfig);
        MtgUIScreenUtils.updateScreenSize(MtgUIMeetingActivity.this);
        mEngineMainModule.setOrientation(getResources().getConfiguration().orientation);

        if (!mbShowStatusBar) _hideStatusBar();
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: audio is disabled, then event, service, float window,
        // keyboard, toast and front/back registrations are released.
        super.onDestroy();
        // 禁用语音
        MtgEngine.shareInstance().enableLocalAudio(false);
        EventBus.getDefault().unregister(this);
        stopMeetingService();
        MtgFloatWindowManager.getInstance().unInit();
        MtgKeyboardManager.getInstance().unInit(this);
        MtgUIBubbleToastUtils.get().clear();
        AppFrontBackUtils.getInstance().unRegisterBackFrontListener(this);
        // Marks the guide as seen, so the guide view stays hidden on later launches.
        SharedPereferencesUtils.setIsFirstInGuideLaunch(this, false);

        MtgUIFixInputMethodLeak.fixFocusedViewLeak(this.getApplication());
        // The animation and the module's view and listener are dropped, so the module, which the
        // SDK keeps, no longer refers to this activity.
        animation = null;
        if (mEngineMainModule != null) {
            mEngineMainModule.setParentView(null);
            mEngineMainModule.setUIChangeListener(null);
            mEngineMainModule = null;
        }
        // Resets the chat state with zero and null values.
        Jupiter.get().setChatInfo(0, null, null, 0, 0, 0);
    }

    /**
     * Back presses go only to the module and super is not called, so the activity does not finish
     * itself here; finishing comes through onDestroyView.
     */
    @Override
    public void onBackPressed() {
        if (mEngineMainModule != null) {

            mEngineMainModule.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mEngineMainModule.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The module sees each key first, and the default handling still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mEngineMainModule != null) mEngineMainModule.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    // Init UI
    private void _initGuideView() {
        // Visible only while the preference says this is the first launch; a tap hides it for this
        // session.
        mGuideView = findViewById(R.id.ll_guide_view);
        mGuideView.setVisibility(SharedPereferencesUtils.getIsFirstInGuideLaunch(this) ? View.VISIBLE : View.GONE);
        mGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With false the window shows over the lock screen and dismisses it; with true both flags are
     * removed.
     */
    private void _setKeyguardEnable(boolean bEnable) {
        if (!bEnable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    private void _initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 保持屏幕常亮
        setContentView(R.layout.activity_mtg_ui_meeting);

        mTransitionlayout = findViewById(R.id.mtg_meeting_transition_layout);
        // The empty listener makes the overlay clickable, so taps are consumed instead of reaching
        // the meeting views underneath.
        mTransitionlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView transitionNetworkLoading = findViewById(R.id.mtg_meeting_transition_animation);
        // Frame animation built from an array resource; showTransitionView starts it and
        // hideTransitionView stops it.
        animation = MtgAnimationsContainer.getInstance(getApplicationContext(), R.array.mtg_meeting_transition_anim, 35)
                .createProgressDialogAnim((ImageView) transitionNetworkLoading);
        mTransitionArrow = findViewById(R.id.mtg_meeting_transition_arrow);
        mGroupingName = findViewById(R.id.mtg_meeting_transition_grouping_name);
        mTransitionTitle = findViewById(R.id.mtg_meeting_transition_title);

        findViewById(R.id.rl_root_view).setBackground(getResources().getDrawable(R.drawable.mtg_meeting_transition_bg));

        mRootView = (FrameLayout) findViewById(R.id.fl_root_view);
        // Reports a new size only while in a meeting and only when width or height actually
        // changed; for example, rotating 1080x2340 to 2340x1080 triggers it, but a relayout at the
        // same size does not.
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final int width = right - left;
                final int height = bottom - top;

                if (mEngineMainModule != null && mEngineMainModule.isInConf()
                        && (width != oldRight - oldLeft || height != oldBottom - oldTop)) {
                    // 横竖屏切换时执行onLayoutChange回调
                    mEngineMainModule.onScreenWidthOrHeightChanged(width, height);
                }
            }
        });

        // From Lollipop on, the status bar is made transparent; on older versions the translucent
        // flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        _hideStatusBar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        /* 系统Status Bar显示隐藏监听 */
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && !mbShowStatusBar) {
                    // 状态栏被系统重新显示时再次隐藏
                    _hideStatusBar();

                } else if (visibility != View.SYSTEM_UI_FLAG_VISIBLE && mbShowStatusBar) {
                    _showStatusBar();
                }
            }
        });

        mpbNetworkLoading = (ProgressBar) findViewById(R.id.pb_loading);
        // The loading bar stays up until the module reports a successful join or asks to hide it.
        _showNetworkLoading();
    }

    /**
     * The module belongs to the SDK singleton; if it is gone, a toast is shown and the activity
     * finishes before the listener is set or any join is attempted.
     */
    private void _initMeeting() {
        MtgUISDKImpl mtgUISDK = (MtgUISDKImpl) MtgUISDK.getInstance();
        mEngineMainModule = mtgUISDK.getEngineMainModule();
        if (mEngineMainModule == null) {
            MtgUIToastUtils.showShort(this, String.format(getResources().getString(R.string.mtgui_tips_meeting_have_been_recycled), getResources().getString(R.string.mtgui_public_meeting_name), getResources().getString(R.string.mtgui_public_meeting_name)));
            finish();
            return;
        }

        mEngineMainModule.setUIChangeListener(new MtgUIChangeListener());

        Bundle bundle = getIntent().getExtras();
        // A meeting is joined only when the "joinConf" extra is true; otherwise this activity
        // starts no join.
        if (bundle.getBoolean("joinConf")) {
            _joinMeeting(bundle);
        }

    }

    /**
     * Sticky immersive mode lets a swipe reveal the bar briefly, and it then hides again.
     */
    private void _hideStatusBar() {
        mbShowStatusBar = false;
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Keeps the stable and full-screen layout flags, so the content does not move when the bar
     * appears.
     */
    private void _showStatusBar() {
        mbShowStatusBar = true;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // Meeting
    private int _joinMeeting(Bundle bundle) {
        String userName = bundle.getString("userName");
        String displayName = bundle.getString("displayName");
        String meetingPwd = bundle.getString("meetingPwd");
        String option = bundle.getString("option");
        String meetingConfig = bundle.getString("meetingConfig");
        // 会议ID
        long createMeetingID = bundle.getLong("meetingID");

        return this.mEngineMainModule.joinMeeting(meetingConfig, userName, displayName, createMeetingID, meetingPwd, option);
    }

    private void _showNetworkLoading() {
        mpbNetworkLoading.setVisibility(View.VISIBLE);
    }

    private void _hideNetworkLoading() {
        mpbNetworkLoading.setVisibility(View.GONE);
    }

    /**
     * Reads the system auto-rotate setting; if it cannot be read, rotation stays 1, so auto-rotate
     * counts as on.
     */
    private boolean isScreenAutoRotate() {
        boolean screenAutoRotate = false;
        int rotation = 1;
        try {
            rotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (rotation == 1) {
            screenAutoRotate = true;

        }
        return screenAutoRotate;
    }

    MtgAnimationsContainer.FramesSequenceAnimation animation;

    /**
     * FLAG_SECURE blocks screenshots and screen recording. It is set only when the watermark
     * control is on, a whiteboard or screen share exists and the sharer is not this user, so a
     * share started by this user keeps capture allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusTypeOnUpdateScreenShotState(EventBusTypeOnUpdateScreenShotState event) {

        // SDK层服务器下发的控制字
        boolean isOpenScreenShot = MtgEngineMgr.getInstance().isOpenWaterMark();
        boolean isWhiteBoardExist = MtgEngineMgr.getInstance().whiteBoardInfo().isExist();
        boolean isScreenShareExist = MtgEngineMgr.getInstance().screenShareInfo().isExist();
        int screenShareUid = MtgEngineMgr.getInstance().screenShareInfo().getUid();
        int selfUid = MtgEngineMgr.getInstance().selfUid();

        if (isOpenScreenShot && (isWhiteBoardExist || isScreenShareExist) && screenShareUid != selfUid) {
            // 禁止截屏录屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            // 允许截屏录屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * While a request is pending or the not-notice dialog is showing, the event is only parked.
     * Otherwise each of the three codes either opens the device directly if already granted or
     * shows a request dialog. Unknown codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusTypeOnRequestPermission(EventBusTypeOnRequestPermission event) {
        if (mIsPermissionRequesting || MtgPermissionUtil.getInstance().isPermissionNotNoticeDlgShowing) {
            mDelayedPermissionRequestCode = event.requestCode;
            mDelayedLocalVideoSourceID = event.sourceID;
            return;
        }

        if (event.requestCode == MtgPermissionUtil.PERMISSION_REQUEST_AUDIO) {
            if (MtgPermissionUtil.getInstance().checkIsPermissionGratned(this, Manifest.permission.RECORD_AUDIO)) {
                // 申请成功, 进行相应操作
                MtgEngineMgr.getInstance().doOpenAudio();
            } else {
                mIsPermissionRequesting = MtgPermissionUtil.getInstance().showAudioPermissionRequestDlg(this, event.requestCode, mPermissionNotNoticeCallback);
                // The dialog's return value also marks the overlay page flag, so onResume ignores
                // the return from that page.
                TBVideoFloatUtils.getInstance().isShowOverlayPermissionPage = mIsPermissionRequesting; // 避免由申请权限找回页面导致回到流程
            }
        } else if (event.requestCode == MtgPermissionUtil.PERMISSION_REQUEST_VIDEO) {
            if (MtgPermissionUtil.getInstance().checkIsPermissionGratned(this, Manifest.permission.CAMERA)) {
                // 申请成功, 进行相应操作
                MtgEngineMgr.getInstance().doOpenLocalVideo(this, event.sourceID);
            } else {
                // Kept for onRequestPermissionsResult, which opens this source once the camera is
                // granted.
                mLocalVideoSourceID = event.sourceID;
                mIsPermissionRequesting = MtgPermissionUtil.getInstance().showCameraPermissionRequestDlg(this, event.requestCode, mPermissionNotNoticeCallback);
                TBVideoFloatUtils.getInstance().isShowOverlayPermissionPage = mIsPermissionRequesting; // 避免由申请权限找回页面导致回到流程

            }
        } else if (event.requestCode == MtgPermissionUtil.PERMISSION_REQUEST_VIDEO_ALL) {
            if (MtgPermissionUtil.getInstance().checkIsPermissionGratned(this, Manifest.permission.CAMERA)) {
                // 申请成功, 进行相应操作
                MtgEngineMgr.getInstance().doOpenAllLocalVideo(this);
            } else {
                mIsPermissionRequesting = MtgPermissionUtil.getInstance().showCameraPermissionRequestDlg(this, event.requestCode, mPermissionNotNoticeCallback);
                TBVideoFloatUtils.getInstance().isShowOverlayPermissionPage = mIsPermissionRequesting; // 避免由申请权限找回页面导致回到流程
            }
        }
    }

    /**
     * Callbacks the main module uses to drive this activity; getActivity gives the module its
     * host.
     */
    final class MtgUIChangeListener implements MtgUIEngineMainModule.IMtgUIChangeListener {

        @Override
        public Activity getActivity() {
            return MtgUIMeetingActivity.this;
        }

        @Override
        public void onJoinMeetingSuccess() {
            _hideNetworkLoading();
            // The module gets the root view only after a successful join, then the current
            // orientation, so it lays out for it.
            mEngineMainModule.setParentView(mRootView);
            mEngineMainModule.setOrientation(getResources().getConfiguration().orientation);
        }

        @Override
        public void onViewOrientationChange(int orientation) {
            // 0: 横屏, 1: 竖屏
            if (orientation == 0) {
                MtgUIMeetingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (orientation == 1) {
                MtgUIMeetingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                if (isScreenAutoRotate()) {
                    MtgUIMeetingActivity.this.setRequestedOrientation(orientation);
                }
            }
        }

        @Override
        public void onDestroyView() {
            // Finishing the activity leads to onDestroy, which detaches the module.
            finish();
        }

        @Override
        public void onShowStatusBar(boolean isShow) {
            if (isShow) {
                _showStatusBar();
            } else {
                _hideStatusBar();
            }
        }

        @Override
        public void showNetworkLoading() {
            _showNetworkLoading();
        }

        @Override
        public void hideNetworkLoading() {
            _hideNetworkLoading();
        }

        @Override
        public void showTransitionView(boolean isGrouping, String grouping) {
            // Shows the overlay and starts its animation; a grouping shows its name and title,
            // otherwise the return-to-main-session title is used.
            mTransitionlayout.setVisibility(View.VISIBLE);
            animation.start();

            if (isGrouping) {
                mGroupingName.setVisibility(View.VISIBLE);
                mTransitionArrow.setImageResource(R.drawable.mtg_meeting_transition_go_grouping_arrow);
                mGroupingName.setText(grouping);
                mTransitionTitle.setText(R.string.mtg_meeting_transition_go_grouping_title);
            } else {
                mGroupingName.setVisibility(View.GONE);
                mTransitionArrow.setImageResource(R.drawable.mtg_meeting_transition_go_home_arrow);
                String home = getString(R.string.mtgui_public_meeting_main_session);
                mTransitionTitle.setText(String.format(getString(R.string.mtg_meeting_transition_go_home_title), home));
            }
        }

        @Override
        public void hideTransitionView() {
            // Hides the overlay and stops the animation started by showTransitionView.
            mTransitionlayout.setVisibility(View.GONE);
            animation.stop();
        }
    }
}
