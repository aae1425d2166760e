/*
 * Receives SccEngine callbacks for a one-to-one audio or video call and drives the call activity
 * and floating window from them. A successful join starts local media, and on the sending side
 * sends the call command through BAIMManager. When the remote user joins, the elapsed-time clock
 * starts, along with a background thread that refreshes the activity and floating view about once
 * a second. Leaving the room leads to hangUp, which shuts the engine down, records the call with
 * its outcome text, broadcasts the end and resets the shared static fields. The static call
 * settings and setActivity must be in place before onJoinRoom runs, because it reads them.
 */
package com.bellelin.imm.av.kit;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.util.ToastUtils;

import java.util.Locale;

import tb.sccengine.scc.ISccEngineEvHandler;
import tb.sccengine.scc.SccEngine;

public class CallEngineHandler extends ISccEngineEvHandler {

    static public String pendingInfo;
    /**
     * Together with currentCmd's status, this picks the busy or refused message in hangUp; hangUp
     * resets it to false.
     */
    static public boolean isCallOutgoing;
    /**
     * Decides whether onJoinRoom starts local video, which view is shown, and which call-type text
     * is recorded.
     */
    static public boolean isAudioOnly;
    /**
     * On the sending side, onJoinRoom sends the call command; the other side shows its view and
     * waits with a progress message.
     */
    static public boolean isSender;
    /**
     * Holds the command returned by startAVCall; hangUp reads its status only for outgoing calls,
     * then clears it.
     */
    static public BAAVCmd currentCmd;
    static public String currentVideoUserId;
    /**
     * Passed to buildCallRecord in hangUp, then cleared to an empty string.
     */
    static public String peerId;
    static public int lastJoinedUserId;
    static public boolean isCallActive;
    static public boolean callEnded;
    /**
     * 这里是房间号
     */
    static public String roomKey;
    /**
     * Each constructor call overwrites this, so it refers to the most recently created handler.
     */
    public static CallEngineHandler instance;

    final String logTag = "SccControl";

    /**
     * Zero means the clock has not started: getElapsedSeconds then returns 0, and hangUp treats
     * the call as cancelled.
     */
    private static long callStartTime;
    /**
     * Volatile so that the timer thread sees the stop flag written by hangUp on another thread.
     */
    private volatile boolean isThreadStopped = false;

    private NewCallActivity activity;
    private AVFloatingService floatingService;

    /**
     * Both views are created once in setActivity and reused as engine canvases for the whole call.
     */
    FrameLayout remoteVideoView;
    FrameLayout localVideoView;

    /**
     * The views are built only on the first call, so later calls keep views whose context is the
     * first activity passed in.
     */
    public void setActivity(NewCallActivity activity) {
        this.activity = activity;
        if (remoteVideoView == null) {
            remoteVideoView = new FrameLayout(activity);
            localVideoView = new FrameLayout(activity);
        }
    }

    public AVFloatingService getFloatingService() {
        return floatingService;
    }

    public void setFloatingService(AVFloatingService floatingService) {
        this.floatingService = floatingService;
    }

    public CallEngineHandler() {
        instance = this;
    }

    @Override
    public void onJoinRoom(long joinedRoomId, int uid, int result) {
        super.onJoinRoom(joinedRoomId, uid, result);
        Logger.log("onJoinRoom: " + result);
        activity.hideProgress();
        // A nonzero result is treated as a failed join. The activity is closed before any audio or
        // video is started.
        if (result != 0) {
            ToastUtils.showToast(IMApplication.getContext().getString(R.string.im_av_join_room_fail) + result);
            activity.finish();
            return;
        }
        // The local canvas is keyed by the user's own ID parsed as an int; a non-numeric ID makes
        // Integer.parseInt throw here.
        if (!isAudioOnly) {
            /**
             * 添加本地视频画布
             */
            SccEngine.shareInstance().addOrUpdateVideoCanvas(localVideoView, Integer.parseInt(activity.self.getID()), 2, "#000000", "video-default");
            /**
             * 开启视频
             */
            SccEngine.shareInstance().startVideo(2);

            SccEngine.shareInstance().setLoudspeakerStatus(true);
            activity.localVideoLayout.setVisibility(View.INVISIBLE);
        }

        // Audio and the loudspeaker are started in both modes, so an audio-only call reaches this
        // point without any video setup.
        SccEngine.shareInstance().startAudio();
        SccEngine.shareInstance().setLoudspeakerStatus(true);


        if (isSender) {
            // 发送到另一端可以知道是什么房间了
            String info = activity.self.getName() + activity.getString(R.string.im_av_in_video_calling);
            // The command is sent only after the join succeeds, so the room named by roomKey
            // already exists when the peer receives it.
            currentCmd = BAIMManager.getInstance().startAVCall(activity.user.getID(), !isAudioOnly, info, roomKey);
        } else {
            if (isAudioOnly) {
                activity.showAudioView();
            } else {
                activity.showVideoView();
            }
            activity.showProgress("等待对方接听…");
        }
    }

    @Override
    public void onLeaveRoom(int reason) {
        super.onLeaveRoom(reason);
        Logger.log("onLeaveRoom: " );
        hangUp();
    }

    @Override
    public void onUserJoin(int uid, String name, String extra) {
        super.onUserJoin(uid, name, extra);
        BAIMManager.getInstance().clearUnread();  // 消除被呼叫者的红点
        Logger.log("onUserJoin: " + uid + name + extra);
        lastJoinedUserId = uid;
        // 开始计时,进如对方的时候,开始计时
        startCallTimer();

        if(activity == null){
            return;
        }

        activity.hideProgress();
        if (isAudioOnly) {
            activity.showAudioView();
        } else {
            activity.showVideoView();
        }
    }

    @Override
    public void onUserLeave(int uid, int reason) {
        super.onUserLeave(uid, reason);
        Logger.log("onUserLeave: " + uid + reason);
        SccEngine.shareInstance().leaveRoom();
    }

    @Override
    public void onUserAudioStart(int uid) {
        super.onUserAudioStart(uid);
        Logger.log("onUserAudioStart: " + uid);
        SccEngine.shareInstance().subscribeAudio(uid);
    }

    @Override
    public void onUserVideoStart(int uid, String sourceId) {
        super.onUserVideoStart(uid, sourceId);
        Logger.log("onUserVideoStart: " + uid + sourceId);
        currentVideoUserId = sourceId;

        if(activity != null){
            activity.showVideoView();
        }

        SccEngine.shareInstance().removeVideoCanvas(remoteVideoView);
        SccEngine.shareInstance().addOrUpdateVideoCanvas(remoteVideoView, uid, 3, "#000000", sourceId);
        SccEngine.shareInstance().subscribeVideo(uid, 2, sourceId);

        SccEngine.shareInstance().addOrUpdatePreviewCanvas(localVideoView, 3);
        SccEngine.shareInstance().startPreview(2);

    }

    @Override
    public void onUserVideoStop(int uid, String sourceId) {
        super.onUserVideoStop(uid, sourceId);
        Logger.log("onUserVideoStop: " + uid + sourceId);
        SccEngine.shareInstance().unsubscribeVideo(uid, sourceId);
        SccEngine.shareInstance().removeVideoCanvas(remoteVideoView);
    }

    /**
     * The flag is cleared first so a thread started after an earlier hangUp still runs. Each pass
     * sleeps about 1000 ms and then posts UI updates, so a stop is noticed only at the next loop
     * check, and one more update can follow hangUp.
     */
    private void startShowTimeThread() {
        isThreadStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isThreadStopped) {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.updateShowTime();
                            }
                        });
                    }
                    if (floatingService != null && floatingService.audioView != null) {
                        Log.i("kkkkkkk", "run: showTime");
                        floatingService.audioView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the posted runnable, because the service or
                                // its view may be cleared between posting and running.
                                if (floatingService == null || floatingService.audioView == null) {
                                    return;
                                }
                                floatingService.audioView.timeText.setText(formatDuration(getElapsedSeconds()));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Media is stopped before the room is left, and the engine is destroyed last. Strings and the
     * broadcast then go through the activity if present, otherwise through the floating service.
     */
    private void hangUp() {
        Logger.log("hangUp");
        /**
         * 停止视频推流
         */
        SccEngine.shareInstance().stopVideo();
        /**
         * 关闭麦克风采集
         */
        SccEngine.shareInstance().stopAudio();
        /**
         * 停止预览
         */
        SccEngine.shareInstance().stopPreview();
        /**
         * 离开房间
         */
        SccEngine.shareInstance().leaveRoom();
        /**
         * 释放SDK资源
         */
        SccEngine.shareInstance().destroy();


        isThreadStopped = true;

        ContextWrapper context = null;

        if (activity != null ) {
            context = activity;
            activity.isHangUp = true;
        } else {
            context = floatingService;
        }

        // 通话结束提示
        String callTime;

        // 对方正忙
        if (isCallOutgoing && currentCmd.getStatus() == 2) {
            callTime = context.getString(R.string.im_av_call_in_busy);
        } else if (isCallOutgoing && currentCmd.getStatus() == 0) {
            callTime = context.getString(R.string.im_av_call_refused_by_other);
        } else {
            callTime = getElapsedSeconds() == 0 ? context.getString(R.string.im_av_call_cancel) : context.getString(R.string.im_av_call_time) + formatDuration(getElapsedSeconds());
        }

        // 这个是音视频
        String callType = context.getString(R.string.im_av_call_video);

        // 语音通话处理
        if (isAudioOnly) {
            callType = context.getString(R.string.im_av_call_audio);
        }

        BAIMManager.getInstance().buildCallRecord(peerId, isSender, isAudioOnly, callTime, callType);

        // Lets other components know the call is over, whichever of the activity or the service
        // ended it.
        context.sendBroadcast(new Intent("com.bellelin.imm.onAVCallEnd"));

        // The activity and the service are each closed if present, and each clears the
        // application's in-calling flag.
        if (floatingService != null) {
            ((IMApplication)floatingService.getApplication()).setInCalling(false);
            floatingService.stopSelf();
        }

        if (activity != null) {
            ((IMApplication)activity.getApplication()).setInCalling(false);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        // Static state is cleared so that the next call starts fresh; a zero start time makes
        // getElapsedSeconds return 0.
        callStartTime = 0;
        isCallActive = false;
        isCallOutgoing = false;
        currentCmd = null;
        peerId = "";
        pendingInfo = "";
        callEnded = false;
    }

    /**
     * Example: 3725 gives hour 1, minute 2 and second 5, so "01:02:05"; 75 gives "01:15", because
     * the hour part appears only when it is nonzero.
     */
    public static String formatDuration(int seconds) {
        int second = seconds % 60;
        int minute = seconds / 60 % 60;
        int hour = seconds / 3600 % 60;

        if (hour == 0) {
            return padTwoDigits(minute) + ":" + padTwoDigits(second);
        } else {
            return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
        }
    }

    /**
     * Pads 0–9 with a leading zero, using the default locale; larger values are printed in full.
     */
    public static String padTwoDigits(int num) {
        return String.format(Locale.getDefault(), "%02d", num);
    }

    /**
     * 获取通话秒数
     *
     * @return int
     */
    public static int getElapsedSeconds() {
        return callStartTime == 0 ? 0 : (int) ((System.currentTimeMillis() - callStartTime) / 1000);
    }

    /**
     * Sets the start time and starts a new display thread on each call.
     */
    public void startCallTimer() {
        callStartTime = System.currentTimeMillis();
        startShowTimeThread();
    }
}
