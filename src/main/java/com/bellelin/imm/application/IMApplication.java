package com.bellelin.imm.application;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.cmd.response.BAResponseGNC;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BADatabaseManager;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.service.BAMainService;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.Logger;
import com.bellelin.imm.R;
import com.bellelin.imm.av.kit.MeetingManager;
import com.bellelin.imm.av.kit.MultiplayerNewCallActivity;
import com.bellelin.imm.av.kit.NewCallActivity;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.service.BAService;
import com.bellelin.imm.ui.view.BALoginActivity;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.util.StoragePaths;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.wanjian.cockroach.Cockroach;
import com.xdandroid.hellodaemon.DaemonEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs process-wide startup in onCreate: crash handling, storage directories, the IM SDK,
 * configuration, a keep-alive service, push channels, the X5 web core, the video SDK, a database
 * version check and crash reporting. It holds shared state: a static instance returned by
 * getContext, the inCalling flag and the static mMeetingKit. initRENMELIO builds the meeting
 * manager and registers callReceiver, which turns incoming one-to-one and group call broadcasts
 * into call screens or, when a call is already active, into busy replies and call records.
 * initRENMELIO can run again later, for example once the client is online.
 */
public class IMApplication extends Application {

    /**
     * Set first thing in onCreate; getContext returns it and isServiceRunning uses it, so both see
     * null before that.
     */
    private static IMApplication appInstance;

    /**
     * True while a call is in progress, as set through setInCalling; together with
     * MeetingManager.inMeeting it decides whether an incoming call rings or gets a busy reply.
     */
    private boolean inCalling = false;

    private String androidId;
    /**
     * Set only after the meeting manager is built and callReceiver registered, so repeated
     * initRENMELIO calls do neither again until resetRENMELIO clears it.
     */
    private boolean renmelioInit = false;
    /**
     * Stays false until the X5 callback reports that the X5 core loaded.
     */
    public boolean isX5InitSuccess = false;
    /**
     * Null until initRENMELIO succeeds; replaced by a new instance on each successful run after a
     * reset.
     */
    public static MeetingManager mMeetingKit;
    /**
     * Returns the Application instance, not an activity; null until onCreate runs.
     */
    public static IMApplication getContext() {
        return appInstance;
    }

    /**
     * Uses Application.class, so log lines carry the tag "Application" rather than this class's
     * name.
     */
    String tag = Application.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        // Read once at startup and handed out by getANDROID_ID.
        androidId = android.provider.Settings.System.getString(this.getContentResolver(),
                //获得设备的ANDROID_ID
                Settings.Secure.ANDROID_ID);
        // 统一处理Crash
        CrashHandler.getInstance().init(getContext().getApplicationContext());
        // Runs after CrashHandler.init and sets its own default uncaught-exception handler, so the
        // CrashHandler just installed is replaced as the process default.
        setupCrashHandler();
        StoragePaths.getInstance().initDirectories(this);
        BAIMManager.getInstance().init(this);
        // Attached before initPush, checkVersion and initRENMELIO, which all read from ImConfig.
        ImConfig.getInstance().attach(this);
        // BAService is the service kept alive; 360000 is the wake-up interval in milliseconds, six
        // minutes.
        DaemonEnv.initialize(this, BAService.class, 360000);

        initPush(this);
        initX5();
        // Returns early without setting renmelioInit if video is off, this is not the main process
        // or the client is not yet online, so a later call can finish the setup.
        initRENMELIO();
        checkVersion();
        // The last argument turns the library's debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        /// 记录版本信息
        CrashReport.putUserData(appInstance, "OEM版本", getString(R.string.im_app_name) + AppUtils.getVersionCode(appInstance));

        new com.didichuxing.doraemonkit.a_2.a_3(this)
                .a();
        Logger.log("初始化IMApplication");
    }

    /**
     * Stores the installed versionCode in preferences "appVersion" and resets the database when
     * the stored value is at or below 560300, which includes 0 on a first run. Example: a stored
     * 550000 triggers a reset, then the current code, say 570000, is saved, so the next launch
     * skips the reset.
     */
    public void checkVersion() {
        SharedPreferences preferences = getSharedPreferences("appVersion", Context.MODE_PRIVATE);
        int appNowVersionCode = 0;
        int dbVersionCode = preferences.getInt("versionCode", 0);

        // 封网版本，删除appVersion为或者5.6.3以下的数据库
        int netControlVersionCode = 560300;
        if (dbVersionCode <= netControlVersionCode) {
            BADatabaseManager.getInstance().init(this);
            BADatabaseManager.getInstance().resetDatabase(ImConfig.getInstance().getSsid(), ImConfig.getInstance().getUserId(), 1, "0");
        }

        try {
            // If the package lookup fails, 0 is saved, so the reset runs again on the next launch.
            appNowVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("versionCode", appNowVersionCode);
        // commit writes synchronously, so the new value is on disk before onCreate continues.
        edit.commit();
    }

    private void initX5() {
        // Initialization completes asynchronously; only onViewInitFinished records the outcome.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                IMApplication.this.isX5InitSuccess = isX5Core;
                Log.e("X5", "加载内核是否成功:" + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
            }
        });
    }

    /**
     * Registers with the cloud push service; on success the device id is compared with the stored
     * push id and, if it changed, saved and put into the login parameters, followed by a reconnect
     * when logged in so the server learns the new id. It also creates the notification channel and
     * registers the vendor push channels.
     */
    private void initPush(Context context) {
        PushServiceFactory.init(context);
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        cloudPushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                String deviceId = cloudPushService.getDeviceId();
                Log.i(tag, "0x8 init cloudchannel success " + deviceId);
                ImConfig.getInstance().attach(context);
                if (ImConfig.getInstance().getPushId().equals(deviceId) == false) {
                    ImConfig.getInstance().setPushId(deviceId);
                    ImConfig.getInstance().saveToPrefs();
                    SdkManager.getInstance().getConnectionHandler().setLoginParams(BALoginActivity.getLoginParams(context));
                    // 如果当前已登陆，则重连一次
                    if (BAIMManager.getInstance().isLoggedIn()) {
                        Log.i(tag, "0x8 onSuccess: 重新登陆");
                        SdkManager.getInstance().reconnect();
                    }
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Logger.error("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channel id "1" is what notifications must name to use this channel; creating an
            // existing channel again only updates its name and description, not settings the user
            // changed.
            NotificationChannel notificationChannel = new NotificationChannel("1", "notification channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("notification description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Android reads the pattern as alternating off and on durations in milliseconds,
            // starting with a 100 ms delay.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        //小米推送注册
        MiPushRegister.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        //华为推送注册
        HuaWeiRegister.register(this);

        //OPPO推送注册
        OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");

        //魅族推送注册
        MeizuRegister.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");

        //VIVO推送注册
        VivoRegister.register(context);
    }

    /**
     * Creates the MeetingManager only when video is enabled, the server type is not 1, this is the
     * main process and the client is online. Every early return leaves renmelioInit false, so a later
     * call retries.
     */
    public void initRENMELIO() {
        if (ImConfig.getInstance().isVideoUse() && ImConfig.getInstance().getServerType() != 1) {
            // Checked only after the video conditions pass, so with video off the method does
            // nothing at all.
            if (renmelioInit) {
                return;
            }
            // 仅在主进程中初始化视频SDK
            if (!TextUtils.isEmpty(getApplicationInfo().packageName)
                    && getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {

                // 还未上线 暂不获取
                if (!BAIMManager.getInstance().isOnline()) {
                    return;
                }

                // Defaults come from login system parameters; media_server in the server config
                // overrides them when present.
                String newTqKey = BAIMManager.getInstance().getLoginInfo().getSysParam("video_tq_key");
                String newTqPwd = BAIMManager.getInstance().getLoginInfo().getSysParam("video_tq_pwd");
                String newSccKey = BAIMManager.getInstance().getLoginInfo().getSysParam("scc_key");
                String newSccSecret = BAIMManager.getInstance().getLoginInfo().getSysParam("scc_secret");

                // media_server 格式: ...;video_tq_key;video_tq_pwd|scc_key;scc_secret
                JSONObject sysParasJson = BAUtils.getServerConfig();
                if (sysParasJson != null) {
                    try {
                        String mediaServerStr = sysParasJson.getString("media_server");
                        if (TextUtils.isEmpty(mediaServerStr) == false) {
                            // Example: "x;K;P|S;T" splits on | into "x;K;P" and "S;T", giving key
                            // K, password P, scc key S and secret T. A missing half or field
                            // throws, which the catch below absorbs.
                            String[] mediaServerArr = mediaServerStr.split("\\|");
                            if (TextUtils.isEmpty(mediaServerArr[0]) == false) {
                                String[] arr = mediaServerArr[0].split(";");
                                newTqKey = arr[1];
                                newTqPwd = arr[2];
                            }
                            if (TextUtils.isEmpty(mediaServerArr[1]) == false) {
                                String[] sccArr = mediaServerArr[1].split(";");
                                newSccKey = sccArr[0];
                                newSccSecret = sccArr[1];
                            }
                            Map<String, String> sysParas = new HashMap<>();
                            sysParas.put("video_tq_key", newTqKey);
                            sysParas.put("video_tq_pwd", newTqPwd);
                            sysParas.put("scc_key", newSccKey);
                            sysParas.put("scc_secret", newSccSecret);
                            // Writes the resolved values back so later getSysParam reads return
                            // them.
                            BAIMManager.getInstance().getLoginInfo().setSysParams(sysParas);
                        }
                    } catch (Exception e) {
                        // On failure, values assigned before the exception stay in the locals and
                        // are still used below, but setSysParams is skipped.
                        e.printStackTrace();
                    }
                }

                // Only the tq pair is required; empty scc values do not stop initialization.
                if (TextUtils.isEmpty(newTqKey) || TextUtils.isEmpty(newTqPwd)) {
                    return;
                }
                mMeetingKit = new MeetingManager(appInstance, newTqKey, newTqPwd);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.bellelin.imm.OnAVCallReceived");
                filter.addAction("com.bellelin.imm.onGroupAVCallReceived");
                // callReceiver handles exactly these two actions.
                registerReceiver(callReceiver, filter);
                renmelioInit = true;
            }
        }
    }

    public boolean isRENMELIOInit() {
        return renmelioInit;
    }

    /**
     * Only clears the flag; the next initRENMELIO builds a new MeetingManager.
     */
    public void resetRENMELIO() {
        renmelioInit = false;
    }

    /**
     * 根据Pid获取当前进程的名字，一般就是当前app的包名
     *
     * @param context
     * @return 返回进程的名字
     */
    public static String getCurProcessName(Context context) {
        // Finds this process by matching its pid among running app processes; returns null when
        // the ActivityManager is unavailable or no entry matches.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return null;

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess == null) {
                continue;
            }

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bellelin.imm.OnAVCallReceived".equals(action)) {
                try {
                    // Any failure in this branch, such as a missing extra leaving avCmd null, is
                    // caught and printed.
                    BAAVCmd avCmd = intent.getParcelableExtra("AVCallCmd");
                    /**
                     * 判断是否正在通话
                     */
                    Log.i(tag, "onReceive: " + avCmd);
                    if (!inCalling && !MeetingManager.inMeeting) {
                        // Only room ids VideoReq and AudioReq are acted on; other commands are
                        // ignored.
                        if (avCmd.getRoomId().equals("VideoReq") || avCmd.getRoomId().equals("AudioReq")) {
                            long loginTime = BAIMManager.getInstance().getLoginInfo().getLoginTime();
                            // startTime is divided by 1000 before comparing with login time.
                            // Example: startTime 5000123 gives 5000; with loginTime 4990 the
                            // difference 10 is positive, so the call screen opens.
                            long sTime = avCmd.getStartTime() / 1000;
                            if (sTime - loginTime > 0) {
                                Intent i = new Intent(context, NewCallActivity.class);
                                i.putExtra("AVCallCmd", avCmd);
                                //若应用没启动时，启动应用
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Starting an activity from a receiver context needs the new-task
                                // flag set just above.
                                startActivity(i);
                            } else {
                                // A call that started at or before login does not ring; it is
                                // stored as a missed call dated at its start time.
                                boolean audioOnly = avCmd.getRoomId().equals("AudioReq");
                                String hangupReason = getString(R.string.im_av_hangup_no_answer);
                                String video = getString(R.string.im_av_call_video);
                                String audio = getString(R.string.im_av_call_audio);
                                String flag = video;
                                if (audioOnly) {
                                    flag = audio;
                                }
                                BANormalMsg record = BAIMManager.getInstance().buildCallRecord(avCmd.getAvatar(), false, audioOnly, hangupReason, flag);
                                record.setDate(avCmd.getStartTime());
                                BADataHelper.updateNormalMsgDateStatus(context, record.getId(), record.getDate(false).longValue(), 0);
                            }

                        }
                    } else {
                        if (avCmd.getRoomId().equals("VideoReq") || avCmd.getRoomId().equals("AudioReq")) {
                            notifyCallBusy(context, avCmd, context.getString(R.string.im_av_call_in_busy));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.bellelin.imm.onGroupAVCallReceived".equals(action)) {
                // The extra key is the same string as the action.
                BAResponseGNC gnc = (BAResponseGNC) intent.getSerializableExtra("com.bellelin.imm.onGroupAVCallReceived");
                if (gnc == null) {
                    // Without a payload, unread counts are cleared and nothing else happens.
                    BAIMManager.getInstance().clearUnread();
                    return;
                }
                // Only payloads with isFirst equal to "1" are handled; any other value is ignored.
                if (gnc.getIsFirst().equals("1")) {
                    if (!inCalling && !MeetingManager.inMeeting) {
                        // The callee screen opens in the INVITED state with the room, group, name,
                        // invitees and creator taken from the payload.
                        final Intent intent1 = new Intent(context, MultiplayerNewCallActivity.class);
                        final String roomId = gnc.getRoomID();
                        final String groupId = gnc.getGroupID();
                        final String roomName = gnc.getRoomName();
                        final String members = gnc.getInvitedIDs();
                        final String createId = gnc.getCreateID();
                        intent1.putExtra("ROOM_ID", roomId);
                        intent1.putExtra("GROUP_ID", groupId);
                        intent1.putExtra("ROOM_NAME", roomName);
                        intent1.putExtra("INVITE_MEMBERS", members);
                        intent1.putExtra("CALL_STATUS", "INVITED");
                        intent1.putExtra("CREATEUSERID", createId);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    } else {
                        // While busy, no screen opens; unread counts are cleared and, if the
                        // creator is found locally, a group call invitation record is sent to the
                        // group.
                        BAUser user = BADataHelper.getUserById(context, gnc.getCreateID());
                        BAIMManager.getInstance().clearUnread();
                        if (user != null) {
                            String sb = user.getName() + getString(R.string.im_invite_group_call);
                            String audio = getString(R.string.im_av_call_audio);
                            BAIMManager.getInstance().sendGroupCallRecord(gnc.getGroupID(), sb, audio);
                        }
                    }
                }
            }
        }
    };

    /**
     * Replies with the im_av_in_calling_busy text as reason, passing !audioOnly as the video flag
     * along with code 2, then writes a local call record marked as cancelled.
     */
    private void notifyCallBusy(Context context, BAAVCmd avCmd, String hangupReason) {
        boolean audioOnly = false;
        if (avCmd.getRoomId().equals("AudioReq")) {
            audioOnly = true;
        }
        hangupReason = context.getString(R.string.im_av_in_calling_busy);
        BAIMManager.getInstance().replyAVCall(avCmd, avCmd.getAvatar(), !audioOnly, hangupReason, 2);

        String video = context.getString(R.string.im_av_call_video);
        String audio2 = context.getString(R.string.im_av_call_audio);
        String flag = video;
        if (audioOnly) {
            flag = audio2;
        }
        BAIMManager.getInstance().buildCallRecord(avCmd.getAvatar(), false, audioOnly, getString(R.string.im_av_call_cancel), flag);
    }

    /**
     * Also informs BAMainService, so the service sees the same call state.
     */
    public void setInCalling(boolean inCall) {
        inCalling = inCall;
        BAMainService.setAVCallActive(inCalling);
    }

    public boolean getInCalling() {
        return inCalling;
    }

    /**
     * Installs Cockroach with a callback that posts a crash report to the main thread, then sets a
     * default handler that only logs.
     */
    private void setupCrashHandler() {
        IMApplication _this = this;
        Cockroach.install((thread, throwable) -> _this.postCrashReport(thread, throwable));
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                recordCrash(thread, ex);
            }
        });
    }


    private void postCrashReport(final Thread thread, final Throwable throwable) {
        // Recording is posted to the main looper, so it runs on the main thread whichever thread
        // reported the crash.
        new Handler(Looper.getMainLooper()).post(() -> safeRecordCrash(thread, throwable));
    }

    /**
     * Catches every Throwable so a failure while logging cannot escape from the posted runnable.
     */
    private void safeRecordCrash(final Thread thread, final Throwable t) {
        try {
            recordCrash(thread, t);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    private void recordCrash(Thread thread, Throwable ex) {
        StringBuilder sb = buildStackTrace(ex);
        Logger.error("RuntimeException", "--->Exception:" + thread + "<---", ex);
    }

    /**
     * Builds the throwable's text followed by one line per frame, each prefixed by "at" with no
     * space, so a frame line reads like atpkg.Cls.run(Cls.java:12).
     */
    private StringBuilder buildStackTrace(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append(ex.toString());
        for (StackTraceElement stackTraceElement : ex.getStackTrace()) {
            sb.append("\nat").append(stackTraceElement);
        }
        return sb;
    }

    /**
     * Compares the full class name against at most 0x1e (30) running services; on Android 8.0 and
     * later the system reports only the caller's own services.
     */
    public static boolean isServiceRunning(String mClassService) {
        // The "" check comes first and does not throw on null, and the null check then returns
        // false.
        if ("".equals(mClassService) || mClassService == null) {
            return false;
        }
        boolean isServiceRunning = false;
        ActivityManager mActivityManager = (ActivityManager) appInstance.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> mList = mActivityManager.getRunningServices(0x1e);

        for (int i = 0; i < mList.size(); i++) {
            if ((mList.get(i).service.getClassName().toString()).equals(mClassService)) {
                isServiceRunning = true;
                break;
            }
        }

        return isServiceRunning;
    }

    public String getANDROID_ID() {
        return androidId;
    }


}
