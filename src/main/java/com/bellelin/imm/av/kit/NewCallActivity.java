/*
 * Runs the screen for a one-to-one audio or video call, using SccEngine for media and BAIMManager
 * for call signaling and call records. onCreate takes one of two paths: if
 * CallEngineHandler.isCallActive says a call was handed to the floating-window service, it
 * reattaches that call; otherwise it reads the call from the Intent, creates the engine, and shows
 * either the caller's waiting screen (joining the room at once) or the callee's accept/refuse
 * screen (joining only on accept). CallEngineHandler's static fields hold the call state that this
 * activity, its receivers and its dialogs all read and write. Broadcast receivers and a 30-second
 * timer can end the call early. onDestroy tears the engine down unless the call was moved to the
 * floating window.
 */
package com.bellelin.imm.av.kit;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.av.view.AVCallUserView;
import com.bellelin.imm.av.view.AudioBottomView;
import com.bellelin.imm.av.view.IncallView;
import com.bellelin.imm.av.view.VideoBottomView;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.AvatarLoader;
import com.bellelin.imm.util.DisplayUtils;
import com.bellelin.imm.util.ToastUtils;
import com.bellelin.imm.ui.view.BABaseActivity;

import java.security.SecureRandom;

import tb.sccengine.scc.SccEngine;
import tb.sccengine.scc.SccEngineConfig;

public class NewCallActivity extends BABaseActivity {


    /**
     * Extras read by initDataFromIntent only when the Intent carries no "AVCallCmd" parcelable,
     * which is the case where this side places the call.
     */
    public static final String INTENT_EXTRA_IS_AUDIO_ONLY = "isAudioOnly";
    public static final String INTENT_EXTRA_IS_OUT_CALL = "isOutCall";

    public static final String ACTION_ON_AV_CALL_END = "com.bellelin.imm.onAVCallEnd";


    /**
     * Remote video fills remoteVideoLayout and the local preview sits in localVideoLayout;
     * waitBottomLayout holds one bottom panel at a time, swapped between IncallView,
     * VideoBottomView and AudioBottomView.
     */
    FrameLayout localVideoLayout;
    FrameLayout remoteVideoLayout;
    FrameLayout waitBottomLayout;

    private AVCallUserView callUserView;
    private IncallView incallView;
    /**
     * Stays null until showVideoView runs, so onResume, onPause, hideTimer, the remote-video tap
     * handler and onConfigurationChanged use a non-null value to mean "a video call is connected".
     */
    private VideoBottomView videoBottomView;
    private AudioBottomView audioBottomView;

    private LinearLayout topButtonsLayout;
    private ImageView floatWindowButton;
    private ImageView changeOrgButton;

    /**
     * self is the logged-in user and user is the peer looked up by CallEngineHandler.peerId; the
     * screen builders call user.getName() and self.getID() directly, so both must be loaded before
     * any of them runs.
     */
    public BAUser self;
    public BAUser user;
    private ProgressDialog progressDialog;
    /**
     * Each screen builder replaces this dialog, so the back key always offers the action that fits
     * the current phase: stop while calling out, refuse while ringing, hang up once connected.
     */
    private Dialog hangUpDialog = null;

    /**
     * 监听对方挂断、回复以及在其他端接听的通知
     */
    private BroadcastReceiver avCallReceiver = new BroadcastReceiver() {
        // Every branch first checks that the command's user id matches
        // CallEngineHandler.currentCmd, so commands for other calls are ignored; with currentCmd
        // null, nothing happens.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bellelin.imm.OnAVCallReceived".equals(action)) {
                BAAVCmd cmd = intent.getParcelableExtra("AVCallCmd");
                // An end command only counts as a cancel while getElapsedSeconds() is 0, that is,
                // before the call connected; after that, this branch does nothing.
                if (cmd.getRoomId().equals("AudioEnd") || cmd.getRoomId().equals("VideoEnd")) {
                    if (CallEngineHandler.currentCmd != null && cmd.getUserId().equals(CallEngineHandler.currentCmd.getUserId())) {
                        if (CallEngineHandler.getElapsedSeconds() == 0) {
                            String msgContent = getString(R.string.im_av_call_cancel);
                            ToastUtils.showToast(msgContent);
                            String infoTitle = getString(R.string.im_av_call_video);
                            if (CallEngineHandler.isAudioOnly) {
                                infoTitle = getString(R.string.im_av_call_audio);
                            }
                            // Records a cancelled-call entry and sets isHangUp before finish, so
                            // onPause does not push this ending call into the floating window.
                            BAIMManager.getInstance().buildCallRecord(user.getID(), CallEngineHandler.isSender, CallEngineHandler.isAudioOnly, msgContent, infoTitle);
                            NewCallActivity.this.setResult(-1);
                            isHangUp = true;
                            BAIMManager.getInstance().clearUnread();
                            finish();
                        }
                    }
                }

            } else if ("com.bellelin.imm.OnAVCallReplied".equals(action)) {
                BAAVCmd cmd = intent.getParcelableExtra("AVCallCmd");
                if (cmd.getRoomId().equals("AudioReq") || cmd.getRoomId().equals("VideoReq")) {
                    if (CallEngineHandler.currentCmd != null && cmd.getUserId().equals(CallEngineHandler.currentCmd.getUserId())) {
                        // showIncomingDialogs sends status 1 on accept and 0 on refuse, so any
                        // status other than 1 is handled as a refusal: the reply is kept as
                        // currentCmd, the call is flagged outgoing, and the room is left. Unread
                        // counts are cleared in both cases.
                        if (cmd.getStatus() != 1) {
                            CallEngineHandler.currentCmd = cmd;
                            CallEngineHandler.isCallOutgoing = true;
                            SccEngine.shareInstance().leaveRoom();
                        }
                        BAIMManager.getInstance().clearUnread();
                    }
                }

            } else if ("com.bellelin.imm.OnAVCallReceveByOtherplatform".equals(action)) {
                BAAVCmd cmd = intent.getParcelableExtra("AVCallCmd");
                // The peer answered on another device, so this device stops; unlike the other
                // branches, the record here is keyed by CallEngineHandler.peerId rather than
                // user.getID().
                if (CallEngineHandler.currentCmd != null && cmd.getUserId().equals(CallEngineHandler.currentCmd.getUserId())) {
                    String msgContent = getString(R.string.im_av_call_receved_by_pc);
                    ToastUtils.showToast(msgContent);
                    String infoTitle = getString(R.string.im_av_call_video);
                    if (CallEngineHandler.isAudioOnly) {
                        infoTitle = getString(R.string.im_av_call_audio);
                    }
                    BAIMManager.getInstance().buildCallRecord(CallEngineHandler.peerId, CallEngineHandler.isSender, CallEngineHandler.isAudioOnly, msgContent, infoTitle);
                    NewCallActivity.this.setResult(-1);
                    isHangUp = true;
                    BAIMManager.getInstance().clearUnread();
                    finish();
                }

            }
        }
    };

    /**
     * 网络断开时结束通话
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reacts to both the standard connectivity broadcast and a custom ethernet action, but
            // only ends the call when no network is available. Because CONNECTIVITY_ACTION is a
            // sticky broadcast, registering in onCreate can deliver it at once, so a device that
            // is offline at start ends the call right away.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || "action.ethernet.ConnectedSuccess".equalsIgnoreCase(action)) {
                boolean isConn = BAUtils.isNetworkAvailable(context);
                if (isConn) return;
                String msgContent;
                // Example: with 0 elapsed seconds the record says the call was cancelled; with 75
                // seconds it holds the call-time text followed by formatDuration(75).
                if (CallEngineHandler.getElapsedSeconds() == 0) {
                    msgContent = getString(R.string.im_av_call_cancel);
                } else {
                    msgContent = getString(R.string.im_av_call_time) + CallEngineHandler.formatDuration(CallEngineHandler.getElapsedSeconds());
                }
                String infoTitle = getString(R.string.im_av_call_video);
                if (CallEngineHandler.isAudioOnly) {
                    infoTitle = getString(R.string.im_av_call_audio);
                }
                BAIMManager.getInstance().buildCallRecord(user.getID(), CallEngineHandler.isSender, CallEngineHandler.isAudioOnly, msgContent, infoTitle);
                NewCallActivity.this.setResult(-1);
                isHangUp = true;
                BAIMManager.getInstance().clearUnread();
                finish();
            }
        }
    };

    /**
     * Called in onCreate before any early finish can happen, and onDestroy unregisters both
     * receivers unconditionally, so registration and unregistration must stay paired.
     */
    private void registerCallReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellelin.imm.OnAVCallReceived");
        filter.addAction("com.bellelin.imm.OnAVCallReplied");
        filter.addAction("com.bellelin.imm.OnAVCallReceveByOtherplatform");
        registerReceiver(avCallReceiver, filter);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("action.ethernet.ConnectedSuccess");
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterCallReceivers() {
        unregisterReceiver(avCallReceiver);
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * True once the activity is ending on purpose; onPause reads it to avoid turning a deliberate
     * exit into a floating window, and finish() always sets it.
     */
    public boolean isHangUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lock-screen flags let the call screen appear over the keyguard for an incoming call;
        // FLAG_SHOW_WHEN_LOCKED is added both before and after super.onCreate.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        Log.i("kkkkkk", "onCreate: ");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.im_activity_new_call);
        ((IMApplication) getApplication()).setInCalling(true);
        registerCallReceivers();

        initViews();
        // Set to true for the whole time this screen is alive and cleared at the end of
        // onDestroy's full teardown.
        CallEngineHandler.callEnded = true;


        // isCallActive is set by floatViewShow when the call moved to AVFloatingService; coming
        // back reuses the live engine and its video views instead of creating a new engine.
        if (CallEngineHandler.isCallActive) {
            if (IMApplication.isServiceRunning(AVFloatingService.class.getName())) {
                CallEngineHandler.instance.getFloatingService().stopSelf();
            }
            restoreCallFromService();
        } else {
            initDataFromIntent();
            initSdk();
            // initSdk finishes the activity when its configuration is missing or engine creation
            // fails; returning here keeps the code from building call UI or joining a room on an
            // activity that is already closing.
            if (isHangUp) {
                return;
            }
            // The caller gets the waiting screen and joins the room immediately; the callee gets
            // accept/refuse and joins only from onAgree.
            if (CallEngineHandler.isSender) {
                initIncomingCall();
            } else {
                showIncomingDialogs();
            }

            if (CallEngineHandler.isSender) {
                joinRoom();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23) {
            // Permissions are requested again on every resume while either one is missing; the
            // request result is not handled in this class.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
            }
        }

        // After returning to a connected video call, showVideoView rebuilds the controls and
        // reattaches the renderers.
        if (videoBottomView != null) {
            showVideoView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("kkkkkk", "onPause: ");
        // 非主动结束且有悬浮窗权限时，视频通话切换到悬浮窗
        if (!isHangUp && Settings.canDrawOverlays(this) && videoBottomView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                floatViewShow(null);
            }
        }
    }

    /**
     * Stops the floating service, points the engine handler back at this activity, and reloads
     * both users. It then clears isCallActive so a later onDestroy does a full teardown again.
     */
    private void restoreCallFromService() {
        if (CallEngineHandler.instance.getFloatingService() != null) {
            CallEngineHandler.instance.getFloatingService().stopSelf();
        }
        CallEngineHandler.instance.setActivity(this);
        self = BADataHelper.getUserById(this, ImConfig.getInstance().getUserId());
        user = BADataHelper.getUserById(this, CallEngineHandler.peerId);
        CallEngineHandler.isCallActive = false;
        if (CallEngineHandler.isAudioOnly) {
            showAudioView();
        } else {
            showVideoView();
            remoteVideoLayout.removeAllViews();
            localVideoLayout.removeAllViews();
            remoteVideoLayout.addView(CallEngineHandler.instance.remoteVideoView);
            localVideoLayout.addView(CallEngineHandler.instance.localVideoView);
        }
    }

    /**
     * With no "AVCallCmd" extra, this side is calling out, and the peer comes from the "contactID"
     * extra. With a command, this side is being called: the room key is the command's session key,
     * the call is audio-only exactly when its room id is "AudioReq", and the peer id is read from
     * cmd.getAvatar().
     */
    private void initDataFromIntent() {
        self = BADataHelper.getUserById(this, ImConfig.getInstance().getUserId());
        CallEngineHandler.currentCmd = getIntent().getParcelableExtra("AVCallCmd");
        if (CallEngineHandler.currentCmd == null) {
            CallEngineHandler.isAudioOnly = getIntent().getBooleanExtra(INTENT_EXTRA_IS_AUDIO_ONLY, false);
            CallEngineHandler.isSender = getIntent().getBooleanExtra(INTENT_EXTRA_IS_OUT_CALL, false);
            CallEngineHandler.peerId = getIntent().getStringExtra("contactID");
            user = BADataHelper.getUserById(this, CallEngineHandler.peerId);
        } else {
            CallEngineHandler.roomKey = CallEngineHandler.currentCmd.getSessionKey();
            Log.i("kkkkk", "initDataFromIntent: " + CallEngineHandler.roomKey);
            CallEngineHandler.isAudioOnly = CallEngineHandler.currentCmd.getRoomId().equals("AudioReq");
            CallEngineHandler.isSender = false;
            CallEngineHandler.peerId = CallEngineHandler.currentCmd.getAvatar();
            user = BADataHelper.getUserById(this, CallEngineHandler.peerId);
        }
    }


    /**
     * Tapping the remote video toggles the controls. Showing them restarts hideTimer so they hide
     * again after 3 seconds; hiding them cancels the timer so it cannot fire later.
     */
    private void initViews() {
        localVideoLayout = findViewById(R.id.fl_local_video);
        remoteVideoLayout = findViewById(R.id.fl_remote_video);
        waitBottomLayout = findViewById(R.id.fl_waitBottom);
        callUserView = findViewById(R.id.av_call_user);
        topButtonsLayout = findViewById(R.id.ll_av_top_bts);
        floatWindowButton = findViewById(R.id.bt_float_window_show);
        changeOrgButton = findViewById(R.id.bt_change_org);
        floatWindowButton.setOnClickListener(this::floatViewShow);
        changeOrgButton.setOnClickListener(this::orgChange);
        remoteVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoBottomView != null) {
                    if (videoBottomView.getVisibility() == View.VISIBLE) {
                        videoBottomView.setVisibility(View.INVISIBLE);
                        topButtonsLayout.setVisibility(View.INVISIBLE);
                        hideTimer.cancel();
                    } else {
                        videoBottomView.setVisibility(View.VISIBLE);
                        topButtonsLayout.setVisibility(View.VISIBLE);
                        hideTimer.cancel();
                        hideTimer.start();
                    }
                }
            }
        });
    }
    
    /**
     * Used when CallEngineHandler.isSender is true: shows the waiting-for-answer screen. The
     * caller's refuse button leaves the room and cancels, but currentCmd is null on an outgoing
     * call until avCallReceiver stores a reply, so until then no end command is sent to the peer.
     */
    private void initIncomingCall() {
        BAIMManager.getInstance().resetSession();
        // 30000 ms: if neither showVideoView nor showAudioView removes this runnable within 30
        // seconds, the call ends as unanswered.
        handler.postDelayed(noAnswerRunnable, 30000);
        floatWindowButton.setVisibility(View.INVISIBLE);
        AvatarLoader.getInstance().displayAvatar(this,user,callUserView.photo);
        callUserView.userName.setText(user.getName());
        callUserView.setVisibility(View.VISIBLE);
        callUserView.statusTip.setText(R.string.im_av_waiting_accept);
        incallView = new IncallView(this, CallEngineHandler.isSender);
        incallView.setOnIncallListener(new IncallView.IncallListener() {
            @Override
            public void onRefuse() {
                SccEngine.shareInstance().leaveRoom();
                String infoTitle = getString(R.string.im_av_call_video);
                if (CallEngineHandler.isAudioOnly) {
                    infoTitle = getString(R.string.im_av_call_audio);
                }
                if (CallEngineHandler.currentCmd != null) {
                    BAIMManager.getInstance().endAVCall(CallEngineHandler.currentCmd.getUserId(), user.getID(), !CallEngineHandler.isAudioOnly, infoTitle, getString(R.string.im_av_call_cancel));
                }
                setResult(-1);
                isHangUp = true;
                finish();
            }

            @Override
            public void onAgree() {

            }
        });
        waitBottomLayout.removeAllViews();
        waitBottomLayout.addView(incallView);
        // The back-key dialog while calling out: the stop button records a sender-side cancel
        // (isSender passed as true) and closes the screen.
        hangUpDialog = new AlertDialog.Builder(this).setMessage(R.string.im_do_not_stop_the_call).setTitle(R.string.im_text_reminder).setNegativeButton("停止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String infoTitle = getString(R.string.im_av_call_video);
                if (CallEngineHandler.isAudioOnly) {
                    infoTitle = getString(R.string.im_av_call_audio);
                }
                if (CallEngineHandler.currentCmd != null) {
                    BAIMManager.getInstance().endAVCall(CallEngineHandler.currentCmd.getUserId(), user.getID(), !CallEngineHandler.isAudioOnly, infoTitle, getString(R.string.im_av_call_cancel));
                }
                BAIMManager.getInstance().buildCallRecord(user.getID(), true, CallEngineHandler.isAudioOnly, getString(R.string.im_av_call_cancel), infoTitle);
                NewCallActivity.this.setResult(-1);
                NewCallActivity.this.isHangUp = true;
                finish();
            }
        }).setPositiveButton(R.string.im_text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }

    /**
     * The callee's ringing screen. Refuse replies with status 0 and records a refused call; agree
     * replies with status 1, joins the room and waits under a progress dialog until a connected
     * screen replaces this one.
     */
    private void showIncomingDialogs() {
        handler.postDelayed(noAnswerRunnable, 30000);
        floatWindowButton.setVisibility(View.INVISIBLE);
        AvatarLoader.getInstance().displayAvatar(this,user,callUserView.photo);
        callUserView.userName.setText(user.getName());
        callUserView.setVisibility(View.VISIBLE);
        if (CallEngineHandler.isAudioOnly) {
            callUserView.statusTip.setText(R.string.im_av_in_audio_calling);
        } else {
            callUserView.statusTip.setText(R.string.im_av_in_video_calling);
        }
        
        incallView = new IncallView(this, CallEngineHandler.isSender);
        incallView.setOnIncallListener(new IncallView.IncallListener() {
            @Override
            public void onRefuse() {
                BAIMManager.getInstance().replyAVCall(CallEngineHandler.currentCmd, user.getID(), !CallEngineHandler.isAudioOnly, self.getName() + getString(R.string.im_av_in_calling_refuse), 0);
                String msgContent = getString(R.string.im_av_call_refused);
                String infoTitle = getString(R.string.im_av_call_video);
                if (CallEngineHandler.isAudioOnly) {
                    infoTitle = getString(R.string.im_av_call_audio);
                }
                BAIMManager.getInstance().buildCallRecord(user.getID(), false, CallEngineHandler.isAudioOnly, msgContent, infoTitle);
                NewCallActivity.this.setResult(-1);
                BAIMManager.getInstance().clearUnread();
                finish();
            }

            @Override
            public void onAgree() {
                BAIMManager.getInstance().replyAVCall(CallEngineHandler.currentCmd, user.getID(), !CallEngineHandler.isAudioOnly, self.getName() + getString(R.string.im_av_in_calling_agree), 1);
                BAIMManager.getInstance().clearUnread();
                joinRoom();
                // joinRoom already showed this dialog; showProgress dismisses before showing
                // again, so the dialogs do not stack.
                showProgress(getString(R.string.im_please_wait));
            }
        });
        waitBottomLayout.removeAllViews();
        waitBottomLayout.addView(incallView);
        hangUpDialog = new AlertDialog.Builder(this).setMessage(R.string.im_whether_to_hang_up).setTitle(R.string.im_text_reminder).setNegativeButton(R.string.im_av_hangup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BAIMManager.getInstance().replyAVCall(CallEngineHandler.currentCmd, user.getID(), !CallEngineHandler.isAudioOnly, self.getName() + getString(R.string.im_av_in_calling_refuse), 0);
                String msgContent = getString(R.string.im_av_call_refused);
                String infoTitle = getString(R.string.im_av_call_video);
                if (CallEngineHandler.isAudioOnly) {
                    infoTitle = getString(R.string.im_av_call_audio);
                }
                BAIMManager.getInstance().buildCallRecord(user.getID(), false, CallEngineHandler.isAudioOnly, msgContent, infoTitle);
                NewCallActivity.this.setResult(-1);
                BAIMManager.getInstance().clearUnread();
                NewCallActivity.this.isHangUp = true;
                finish();
            }
        }).setPositiveButton(R.string.im_text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        }).create();
    }

    // 3 秒后自动隐藏视频通话的操作按钮
    CountDownTimer hideTimer = new CountDownTimer(3 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoBottomView != null) {
                        topButtonsLayout.setVisibility(View.INVISIBLE);
                        videoBottomView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    };

    /**
     * Switches to the connected video layout. It cancels the no-answer timeout, hides progress,
     * and moves the engine's remote and local renderers into this activity's containers. The
     * renderers are detached from any earlier parent first, because ViewGroup.addView throws
     * IllegalStateException for a view that already has a parent. A new VideoBottomView is created
     * on each call.
     */
    public void showVideoView() {
        hideTimer.cancel();
        hideTimer.start();
        floatWindowButton.setVisibility(View.VISIBLE);
        changeOrgButton.setVisibility(View.VISIBLE);
        topButtonsLayout.setVisibility(View.VISIBLE);
        AvatarLoader.getInstance().displayAvatar(this,user,callUserView.photo);
        callUserView.userName.setText(user.getName());
        callUserView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(noAnswerRunnable);
        hideProgress();
        callUserView.setVisibility(View.GONE);
        localVideoLayout.setVisibility(View.VISIBLE);
        remoteVideoLayout.removeAllViews();
        localVideoLayout.removeAllViews();
        DisplayUtils.detachFromParent(CallEngineHandler.instance.remoteVideoView);
        DisplayUtils.detachFromParent(CallEngineHandler.instance.localVideoView);
        remoteVideoLayout.addView(CallEngineHandler.instance.remoteVideoView);
        localVideoLayout.addView(CallEngineHandler.instance.localVideoView);
        videoBottomView = new VideoBottomView(this);
        videoBottomView.setVideoBottomListener(new VideoBottomView.VideoBottomListener() {
            @Override
            public void onMicChanged(boolean isMicOn) {
                if (isMicOn) {
                    SccEngine.shareInstance().startAudio();
                } else {
                    SccEngine.shareInstance().stopAudio();
                }
            }

            @Override
            public void onCameraChanged(boolean isCameraOn) {
                if (isCameraOn) {
                    // Integer.parseInt(self.getID()) needs a numeric user id, or a
                    // NumberFormatException is thrown. The same value 2 is passed to the video
                    // canvas, startVideo, the preview canvas and startPreview.
                    SccEngine.shareInstance().addOrUpdateVideoCanvas(localVideoLayout, Integer.parseInt(self.getID()), 2, "#000000", "video-default");
                    SccEngine.shareInstance().startVideo(2);
                    SccEngine.shareInstance().setLoudspeakerStatus(true);
                    SccEngine.shareInstance().addOrUpdatePreviewCanvas(localVideoLayout, 2);
                    SccEngine.shareInstance().startPreview(2);
                } else {
                    // Turning the camera off undoes each step of turning it on: stop video and
                    // remove its canvas, then stop preview and remove its canvas.
                    SccEngine.shareInstance().stopVideo();
                    SccEngine.shareInstance().removeVideoCanvas(localVideoLayout);
                    SccEngine.shareInstance().stopPreview();
                    SccEngine.shareInstance().removePreviewCanvas(localVideoLayout);
                }

            }

            @Override
            public void onSwitchCamera() {
                SccEngine.shareInstance().switchVideoDevice();
            }

            // Reads CallEngineHandler.currentCmd.getUserId() with no null check, so it expects a
            // command to be set by the time the call is connected.
            @Override
            public void onHangup() {
                Log.i("kkkkkk", "hangup: "+NewCallActivity.this);
                SccEngine.shareInstance().leaveRoom();
                String msgContent = getString(R.string.im_av_hangup_by_user);
                String infoTitle = getString(R.string.im_av_call_video);
                BAIMManager.getInstance().endAVCall(CallEngineHandler.currentCmd.getUserId(), CallEngineHandler.peerId, !CallEngineHandler.isAudioOnly, infoTitle, msgContent);
                NewCallActivity.this.finish();
            }
        });
        waitBottomLayout.removeAllViews();
        waitBottomLayout.addView(videoBottomView);
        // The back-key hang-up leaves the room and sends the end command, but unlike onHangup it
        // does not call finish here.
        hangUpDialog = new AlertDialog.Builder(NewCallActivity.this).setMessage(R.string.im_whether_to_hang_up).setTitle(R.string.im_text_reminder).setNegativeButton(R.string.im_av_hangup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SccEngine.shareInstance().leaveRoom();
                String msgContent = getString(R.string.im_av_hangup_by_user);
                String infoTitle = getString(R.string.im_av_call_video);
                BAIMManager.getInstance().endAVCall(CallEngineHandler.currentCmd.getUserId(), CallEngineHandler.peerId, !CallEngineHandler.isAudioOnly, infoTitle, msgContent);
            }
        }).setPositiveButton(R.string.im_text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }

    /**
     * Switches to the connected audio layout. The camera-orientation button is hidden, the peer
     * card stays visible without its status text, and the speaker starts marked as on.
     */
    public void showAudioView() {
        floatWindowButton.setVisibility(View.VISIBLE);
        changeOrgButton.setVisibility(View.INVISIBLE);
        topButtonsLayout.setVisibility(View.VISIBLE);
        AvatarLoader.getInstance().displayAvatar(this,user,callUserView.photo);
        callUserView.userName.setText(user.getName());
        callUserView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(noAnswerRunnable);
        hideProgress();
        callUserView.hideStatusTip();
        audioBottomView = new AudioBottomView(this);
        audioBottomView.setSpkStatus(true);
        audioBottomView.setAudioBottomListener(new AudioBottomView.AudioBottomListener() {
            @Override
            public void onMicChanged(boolean isMicOn) {
                if (isMicOn) {
                    SccEngine.shareInstance().startAudio();
                } else {
                    SccEngine.shareInstance().stopAudio();
                }
            }

            @Override
            public void onSpeakerChanged(boolean isSpeakerOn) {
                SccEngine.shareInstance().setLoudspeakerStatus(isSpeakerOn);
            }

            @Override
            public void onHangup() {
                SccEngine.shareInstance().leaveRoom();
                String msgContent = getString(R.string.im_av_hangup_by_user);
                String infoTitle = getString(R.string.im_av_call_audio);
                BAIMManager.getInstance().endAVCall(CallEngineHandler.currentCmd.getUserId(), CallEngineHandler.peerId, !CallEngineHandler.isAudioOnly, infoTitle, msgContent);
                finish();
            }
        });
        waitBottomLayout.removeAllViews();
        waitBottomLayout.addView(audioBottomView);
        hangUpDialog = new AlertDialog.Builder(NewCallActivity.this).setMessage(R.string.im_whether_to_hang_up).setTitle(R.string.im_text_reminder).setNegativeButton(R.string.im_av_hangup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SccEngine.shareInstance().leaveRoom();
                String msgContent = getString(R.string.im_av_hangup_by_user);
                String infoTitle = getString(R.string.im_av_call_audio);
                BAIMManager.getInstance().endAVCall(CallEngineHandler.currentCmd.getUserId(), CallEngineHandler.peerId, !CallEngineHandler.isAudioOnly, infoTitle, msgContent);
            }
        }).setPositiveButton(R.string.im_text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }


    /**
     * Created during field initialization on the main thread, so the posted no-answer runnable
     * also runs on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Posted by both waiting screens and removed by either connected screen or by onDestroy. It
     * always writes a no-answer record; leaving the room and sending the end command happen only
     * when currentCmd exists.
     */
    private Runnable noAnswerRunnable = new Runnable() {
        @Override
        public void run() {
            String msgContent = getString(R.string.im_av_hangup_no_answer);
            String infoTitle = getString(R.string.im_av_call_video);
            if (CallEngineHandler.isAudioOnly) {
                infoTitle = getString(R.string.im_av_call_audio);
            }
            BAIMManager.getInstance().buildCallRecord(user.getID(), CallEngineHandler.isSender, CallEngineHandler.isAudioOnly, msgContent, infoTitle);
            if (CallEngineHandler.currentCmd != null) {
                BAIMManager.getInstance().endAVCall(CallEngineHandler.currentCmd.getUserId(), user.getID(), !CallEngineHandler.isAudioOnly, infoTitle, msgContent);
                SccEngine.shareInstance().leaveRoom();
            }
            NewCallActivity.this.setResult(-1);
            BAIMManager.getInstance().clearUnread();
            finish();
        }
    };
    
    /**
     * Only the audio panel shows a running call time; when no audio panel exists, this does
     * nothing.
     */
    public void updateShowTime() {
        if (audioBottomView != null) {
            audioBottomView.setTimeText(CallEngineHandler.formatDuration(CallEngineHandler.getElapsedSeconds()));
        }
    }

    /**
     * Releases mMeetingKit first, then reads both engine credentials from the login's system
     * parameters; if either is empty, the screen closes with a toast. The secret becomes
     * SccEngineConfig.appKey, and any non-zero createWithConfig result is treated as failure.
     */
    private void initSdk() {
        IMApplication.mMeetingKit.release();
        String sccKey = BAIMManager.getInstance().getLoginInfo().getSysParam("scc_key");
        String sccSecret = BAIMManager.getInstance().getLoginInfo().getSysParam("scc_secret");
        Log.i("kkkkkk", "initSdk: "+sccKey);
        Log.i("kkkkkk", "initSdk: secret " + (TextUtils.isEmpty(sccSecret) ? "empty" : "set"));
        if (TextUtils.isEmpty(sccKey) || TextUtils.isEmpty(sccSecret)) {
            ToastUtils.showToast("Scc 服务器配置错误");
            isHangUp = true;
            finish();
            return;
        }
        SccEngine.init(getApplicationContext(), sccKey);
        SccEngineConfig sccEngineConfig = new SccEngineConfig();
        sccEngineConfig.appKey = sccSecret;
        sccEngineConfig.onlyTwoParticipants = true;
        int result = SccEngine.shareInstance().createWithConfig(getApplicationContext(), sccEngineConfig);
        if (result != 0) {
            ToastUtils.showToast(getString(R.string.im_av_sdk_init_failed)+"："+result);
            isHangUp = true;
            finish();
            return;
        }
        // CallEngineHandler.instance is dereferenced right after registration, so it must already
        // refer to a live handler at this point.
        result = SccEngine.shareInstance().setEngineHandler(new CallEngineHandler());
        CallEngineHandler.instance.setActivity(this);
        Log.i("kkkkkk", "initSdk: setEngineHandler="+result);
    }

    private void joinRoom() {
        // Only the caller reaches this with no key, because the callee's key comes from the
        // command's session key. Example: if nextInt returns 123456789, the room key is
        // "123456789"; the value is always in [0, Integer.MAX_VALUE).
        if (TextUtils.isEmpty(CallEngineHandler.roomKey)) {
            CallEngineHandler.roomKey = String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE));
        }
        SccEngine.shareInstance().joinRoom("", CallEngineHandler.roomKey, Integer.parseInt(self.getID()), self.getName(), "");
        showProgress(getString(R.string.im_please_wait));
    }

    /**
     * Without overlay permission, this opens the system settings screen and sets isHangUp so the
     * resulting onPause does not call back in here. With permission, it clears the local
     * containers, starts AVFloatingService if needed, and sets isCallActive so onDestroy keeps the
     * engine running for the service.
     */
    public void floatViewShow(View view) {
        if (!Settings.canDrawOverlays(this)) {
            ToastUtils.showToast("当前无权限，请授权");
            isHangUp = true;
            startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + getPackageName())), 0);
        } else {
            remoteVideoLayout.removeAllViews();
            localVideoLayout.removeAllViews();
            SccEngine.shareInstance().removeVideoCanvas(remoteVideoLayout);
            if (!IMApplication.isServiceRunning(AVFloatingService.class.getName())) {
                startService(new Intent(this, AVFloatingService.class));
            }
            CallEngineHandler.isCallActive = true;
            isHangUp = true;
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CallEngineHandler.instance != null) CallEngineHandler.instance.setActivity(null);
        hideProgress();
        remoteVideoLayout.removeAllViews();
        localVideoLayout.removeAllViews();
        handler.removeCallbacks(noAnswerRunnable);
        if (CallEngineHandler.instance != null) CallEngineHandler.instance.setActivity(null);
        unregisterCallReceivers();
        Log.i("kkkkkk", "onDestroy: ");
        // A call handed to the floating service keeps its engine, room and in-call flag; only a
        // call that really ended stops media, leaves the room and destroys the engine.
        if (CallEngineHandler.isCallActive) {
            return;
        }
        BAIMManager.getInstance().clearUnread();
        SccEngine.shareInstance().stopPreview();
        SccEngine.shareInstance().stopVideo();
        SccEngine.shareInstance().stopAudio();
        SccEngine.shareInstance().leaveRoom();
        SccEngine.shareInstance().destroy();
        ((IMApplication) getApplication()).setInCalling(false);
        CallEngineHandler.callEnded = false;
    }

    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly; before any screen builder has run, it
        // does nothing.
        if (hangUpDialog != null) {
            hangUpDialog.show();
        }
    }
    
    /**
     * Creates one spinner dialog lazily and reuses it; an open dialog is dismissed before its
     * message is replaced.
     */
    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }
    
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // Every finish path sets isHangUp here, including the refuse and hang-up listeners that do
        // not set it themselves, so the onPause that follows never opens the floating window.
        isHangUp = true;
        super.finish();
    }

    public void orgChange(View view) {
        // Any requested orientation other than landscape, including unspecified, switches to
        // landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("kkkkkk", "onConfigurationChanged: "+newConfig.orientation);
        if (videoBottomView != null) {
            videoBottomView.setVisibility(View.VISIBLE);
            topButtonsLayout.setVisibility(View.VISIBLE);
            hideTimer.cancel();
            hideTimer.start();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localVideoLayout.getLayoutParams();
                params.width = AppUtils.dpToPx(this, 120);
                params.height = AppUtils.dpToPx(this, 160);
                localVideoLayout.setLayoutParams(params);

            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) localVideoLayout.getLayoutParams();
                params.width = AppUtils.dpToPx(this, 160);
                params.height = AppUtils.dpToPx(this, 120);
                localVideoLayout.setLayoutParams(params);
            }
        }
    }
}
