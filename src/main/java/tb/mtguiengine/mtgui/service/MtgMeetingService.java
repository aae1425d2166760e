/*
 * Runs a bound foreground service that turns a screen-capture permission result into a
 * MediaProjection and reports it to one listener. A client binds, gets the service through
 * RecordBinder and calls setRecordListener, then sends start or stop intents carrying the
 * "start_type", "code" and "data" extras. onStartCommand queues each such intent and posts
 * mRunnable to the main-thread Handler. Each run either creates the projection and calls
 * onStartRecord, or drops it and calls onStopRecord. On Android O and later, onCreate promotes the
 * service to foreground before any command is handled.
 */
package tb.mtguiengine.mtgui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayDeque;
import java.util.Objects;

import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.utils.TRCLOG;

public class MtgMeetingService extends Service {
    private static final String TAG = MtgMeetingService.class.getSimpleName();

    /**
     * Values of the "start_type" extra; onStartCommand ignores any other value, including the
     * default 0 used when the extra is absent.
     */
    public static final int RECORD_SERVICE_TYPE_DEF = 0;
    public static final int RECORD_SERVICE_TYPE_START = 1;
    public static final int RECORD_SERVICE_TYPE_STOP = 2;
    /**
     * Fallback for a missing "code" extra; -1 is the same value as Activity.RESULT_OK.
     */
    public static final int RECORD_RESULT_CODE = -1;

    /**
     * onBind returns this binder, so a bound client reaches the same instance that runs the
     * commands and can set its listener there.
     */
    public class RecordBinder extends Binder {
        public MtgMeetingService getRecordService() {
            return MtgMeetingService.this;
        }
    }

    private RecordBinder mBinder = new RecordBinder();

    public interface RecordListener {
        void onStartRecord(MediaProjection mediaProjection, int errorCode);
        void onStopRecord();
    }

    /**
     * These four fields are overwritten by each run of mRunnable from the command it dequeues, so
     * they always describe the latest command handled.
     */
    private int mStartType;
    private int mResultCode;
    private Intent mResultData;
    private MediaProjection mMediaProjection;

    /**
     * The no-argument Handler uses the looper of the thread that creates the service, which is the
     * main thread, so every command and listener callback runs there in post order.
     */
    private Handler mHandler = new Handler();
    /**
     * FIFO queue with one entry per post, so the number of queued intents matches the number of
     * pending runs.
     */
    private final ArrayDeque<Intent> mPendingCommands = new ArrayDeque<>();
    private RecordListener mRecordListener;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TRCLOG.info(TAG + ",onCreate");

        // Below Android O no channel is made and startForeground is never called, so the service
        // stays an ordinary background service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        final String CHANNELID = "NFCService";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNELID, "Main_Meeting_Service", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.setShowBadge(true);
        notificationChannel.setDescription("meeting service notification");
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
        // Tapping the notification opens the app's launcher activity; FLAG_IMMUTABLE fixes the
        // wrapped intent so it cannot be altered by the sender.
        Intent backAppIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent backAppPendingIntent = PendingIntent.getActivity(this, 0, backAppIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this)
                .setChannelId(CHANNELID)
                .setAutoCancel(false)
                .setContentTitle(String.format(getResources().getString(R.string.mtg_toolbar_service_notification_on_meeting),
                        getResources().getString(R.string.mtgui_public_meeting_name)))
                .setContentText(String.format(getResources().getString(R.string.mtg_toolbar_service_notification_click_to_back_app),
                        getResources().getString(R.string.mtgui_public_meeting_name)))
                .setContentIntent(backAppPendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_launcher))
                .build();
        // Notification id 1 keeps this single notification up for as long as the service is in the
        // foreground.
        this.startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service, so nothing is queued
        // and no listener is called.
        if (null == intent) {
            return START_STICKY;
        }
        mStartType = intent.getIntExtra("start_type", RECORD_SERVICE_TYPE_DEF);
        // Start and stop are handled identically here; all the real work, including the projection
        // request, happens later in mRunnable on the Handler.
        if (mStartType == RECORD_SERVICE_TYPE_START) {
            TRCLOG.info(TAG + ",onStartCommand start screen record.");
            mPendingCommands.add(intent);
            mHandler.post(mRunnable);
        } else if (mStartType == RECORD_SERVICE_TYPE_STOP) {
            TRCLOG.info(TAG + ",onStartCommand stop screen record.");
            mPendingCommands.add(intent);
            mHandler.post(mRunnable);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TRCLOG.info(TAG + ",onDestroy.");
        // Only pending posts are dropped; intents still in mPendingCommands are never run.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Each run takes the command queued with its post, in order, so a second command landing
     * before a queued run does not change what that run acts on.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Intent command = mPendingCommands.poll();
            // start_type is re-read from the dequeued intent rather than taken from mStartType,
            // which onStartCommand may already have set from a later command.
            mStartType = command.getIntExtra("start_type", RECORD_SERVICE_TYPE_DEF);
            mResultCode = command.getIntExtra("code", RECORD_RESULT_CODE);
            mResultData = command.getParcelableExtra("data");
            if (mStartType == RECORD_SERVICE_TYPE_START) {
                // 0 on success, 6 when no media projection could be obtained
                int errorCode = 0;
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // A start intent without a "data" extra makes requireNonNull throw
                // NullPointerException here, so every start command must carry the permission
                // result.
                mMediaProjection = mediaProjectionManager.getMediaProjection(mResultCode, Objects.requireNonNull(mResultData));
                if (null == mMediaProjection) {
                    TRCLOG.info(TAG + ",mMediaProjection is null.");
                    errorCode = 6;
                }
                if (null != mRecordListener) {
                    mRecordListener.onStartRecord(mMediaProjection, errorCode);
                }
            } else if (mStartType == RECORD_SERVICE_TYPE_STOP) {
                // The stored result and projection are cleared before the listener is told, so
                // nothing kept here refers to the old projection afterwards.
                mResultData = null;
                mMediaProjection = null;
                if (null != mRecordListener) {
                    mRecordListener.onStopRecord();
                }
            }
        }
    };

    /**
     * Results produced while no listener is set are neither delivered nor kept for later, so set
     * it before sending a start command.
     */
    public void setRecordListener(RecordListener listener) {
        mRecordListener = listener;
    }
}
