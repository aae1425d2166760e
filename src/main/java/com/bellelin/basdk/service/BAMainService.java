/*
 * Runs a sticky foreground service that owns the IM SDK session for other apps. onCreate
 * initializes SdkManager, with this service as its response listener, and the database layer. The
 * AIDL binder's methods check their arguments and forward requests to SdkManager's handlers,
 * returning 0 when a request is handed on, -3 when an argument is empty or a referenced local
 * record is missing, and -4 when not logged in. Results come back through the BAResponseListener
 * callbacks, which mostly save recents or message state through BADataHelper and re-broadcast them
 * as intents. One Handler serializes the debounced reconnect, sound, vibration and stop runnables.
 * A broadcast receiver drives reconnection and ringing.
 */
package com.bellelin.basdk.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.cmd.request.GetVersion;
import com.bellelin.basdk.cmd.request.ReplyMessage;
import com.bellelin.basdk.cmd.model.ExtendedInfo;
import com.bellelin.basdk.cmd.model.KeyValue;
import com.bellelin.basdk.cmd.model.MemberInfo;
import com.bellelin.basdk.cmd.model.OwnerInfo;
import com.bellelin.basdk.cmd.model.ShortInfo;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseAORF;
import com.bellelin.basdk.cmd.response.BAResponseAUR;
import com.bellelin.basdk.cmd.response.BAResponseCGR;
import com.bellelin.basdk.cmd.response.BAResponseDF;
import com.bellelin.basdk.cmd.response.BAResponseDLG;
import com.bellelin.basdk.cmd.response.BAResponseFUN;
import com.bellelin.basdk.cmd.response.BAResponseGCC;
import com.bellelin.basdk.cmd.response.BAResponseGCT;
import com.bellelin.basdk.cmd.response.BAResponseGCU;
import com.bellelin.basdk.cmd.response.BAResponseGDT;
import com.bellelin.basdk.cmd.response.BAResponseGET;
import com.bellelin.basdk.cmd.response.BAResponseGGI;
import com.bellelin.basdk.cmd.response.BAResponseGGMF;
import com.bellelin.basdk.cmd.response.BAResponseGGN;
import com.bellelin.basdk.cmd.response.BAResponseGIU;
import com.bellelin.basdk.cmd.response.BAResponseGLT;
import com.bellelin.basdk.cmd.response.BAResponseGLU;
import com.bellelin.basdk.cmd.response.BAResponseGMF;
import com.bellelin.basdk.cmd.response.BAResponseGMSG;
import com.bellelin.basdk.cmd.response.BAResponseGNC;
import com.bellelin.basdk.cmd.response.BAResponseGOI;
import com.bellelin.basdk.cmd.response.BAResponseGOM;
import com.bellelin.basdk.cmd.response.BAResponseGRM;
import com.bellelin.basdk.cmd.response.BAResponseGRU;
import com.bellelin.basdk.cmd.response.BAResponseGSM;
import com.bellelin.basdk.cmd.response.BAResponseGSMN;
import com.bellelin.basdk.cmd.response.BAResponseGSMNI;
import com.bellelin.basdk.cmd.response.BAResponseGSN;
import com.bellelin.basdk.cmd.response.BAResponseGSR;
import com.bellelin.basdk.cmd.response.BAResponseGUI;
import com.bellelin.basdk.cmd.response.BAResponseGUL;
import com.bellelin.basdk.cmd.response.BAResponseGUO;
import com.bellelin.basdk.cmd.response.BAResponseGetApp;
import com.bellelin.basdk.cmd.response.BAResponseIF;
import com.bellelin.basdk.cmd.response.BAResponseLGN;
import com.bellelin.basdk.cmd.response.BAResponseMSG;
import com.bellelin.basdk.cmd.response.BAResponseMVU;
import com.bellelin.basdk.cmd.response.BAResponseNF_NEG;
import com.bellelin.basdk.cmd.response.BAResponseNF_NIVR;
import com.bellelin.basdk.cmd.response.BAResponseNF_NIVU;
import com.bellelin.basdk.cmd.response.BAResponseNF_NREM;
import com.bellelin.basdk.cmd.response.BAResponseNF_PIVR;
import com.bellelin.basdk.cmd.response.BAResponseNF_PIVU;
import com.bellelin.basdk.cmd.response.BAResponseNF_REG;
import com.bellelin.basdk.cmd.response.BAResponseNF_REM;
import com.bellelin.basdk.cmd.response.BAResponseNF_RIG;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_MEETING;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_PRET;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_SREQ;
import com.bellelin.basdk.cmd.response.BAResponseNTE_AV_SRET;
import com.bellelin.basdk.cmd.response.BAResponseNTE_FUN;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GAO;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GAO_BEAN;
import com.bellelin.basdk.cmd.response.BAResponseNTE_GOUI;
import com.bellelin.basdk.cmd.response.BAResponseNTE_OPM;
import com.bellelin.basdk.cmd.response.BAResponseOLS;
import com.bellelin.basdk.cmd.response.BAResponsePWD;
import com.bellelin.basdk.cmd.response.BAResponseRCM;
import com.bellelin.basdk.cmd.response.BAResponseRMU;
import com.bellelin.basdk.cmd.response.BAResponseRNG;
import com.bellelin.basdk.cmd.response.BAResponseSMR;
import com.bellelin.basdk.cmd.response.BAResponse_NTE_EXTS;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.BAApp;
import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAFriendMsg;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAGroupCreator;
import com.bellelin.basdk.data.BAGroupMsg;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.data.BALoginParams;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARecent;
import com.bellelin.basdk.data.BARevokeMsg;
import com.bellelin.basdk.data.BAServerInfo;
import com.bellelin.basdk.data.BAShield;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.data.BAUserStatus;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BADatabaseManager;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.settings.SettingsStore;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.Logger;
import com.bellelin.basdk.util.PrefsUtil;
import com.bellelin.basdk.util.SoundPlayer;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 基础的Service类，用于获取数据、更新UI界面,其他应用通过service接口获取数据

public class BAMainService extends Service implements BAResponseListener{
	private static int sServiceState = -1;

	/**
	 * Set only through setAVCallActive; while true, the receiver does not ring for incoming
	 * one-to-one or group AV calls.
	 */
	private static boolean sAVCallActive;

	/**
	 * Assigned to this in onCreate; it is the Context passed to BADataHelper and to the network
	 * check in logoutAndStopReconnect.
	 */
	private Context serviceContext; // 上下文

	/**
	 * Zeroed together with the "step" preference when the date changes.
	 */
	private int mDailyStep;

	/**
	 * Counts reconnect attempts made by logoutAndStopReconnect; attempts run while it is 0..10, so
	 * 11 attempts are made and the 12th trigger resets it and broadcasts onLostConnection instead.
	 * Also zeroed on screen-on, on loss of network and after a successful forced re-login.
	 */
	private int mReconnectCount = 0;

	/**
	 * Created during field initialization, so it posts to the looper of the thread that builds the
	 * service (the main thread for a Service); every runnable below runs there one at a time, and
	 * the removeCallbacks/postDelayed pairs rely on that queue to debounce.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Set by the binder's markRead; message callbacks compare incoming sender or group IDs with it
	 * to skip the notification sound for the conversation currently on screen.
	 */
	private String mCurrentChatId;
	private boolean mIsChatActive;

	private boolean mInitialized = false;
	/**
	 * Set just before login starts a socket connect and cleared by every connection, login and
	 * force-out callback; while set, further login calls return 0 without connecting again.
	 */
	private boolean mLoginInProgress;

	private int mOpCount = 0;
	private int mPendingCount = 0;
	/**
	 * Debounce state for connectivity broadcasts; because the time starts at 0, the first event's
	 * difference is far above 1500 ms and it always passes the check.
	 */
	private long mLastNetworkChangeTime = 0;
	private int mLastNetworkType = -99;

	/**
	 * Runs on the main thread for the actions added in registerConnectivityReceiver, turning
	 * network, screen and date changes and the service's own AV-call broadcasts into reconnect
	 * scheduling, a step reset or ringing.
	 */
	private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The ethernet action is handled exactly like a system connectivity change.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
					|| "action.ethernet.ConnectedSuccess".equalsIgnoreCase(action)) {
				// 网络改变（断开与连接都有可能）
				if (mLastNetworkChangeTime >= 0) {

					// 获取当前的时间
					long curTime = System.currentTimeMillis();
					// Both the time and the network type must repeat for an event to be dropped:
					// two events 800 ms apart with the same type drop the second, while the same
					// gap with a changed type is processed and updates both fields.
					int networkType = BAUtils.getNetworkType(context);

					// 避免在短时间内(1500ms)多次触发
					if (curTime - mLastNetworkChangeTime < 1500
							&& mLastNetworkType == networkType) {
						return;
					}
					mLastNetworkType = networkType;
					mLastNetworkChangeTime = curTime;
				}

				// With no login info there is no session to restore, so connectivity changes are
				// ignored until the first login.
				if (BAIMManager.getInstance().getLoginInfo() == null) {
					// 用户未登录
					return;
				}
				if (BAIMManager.getInstance().isOnline()
						&& BAIMManager.getInstance().isLoggedIn()) {
					// 连接仍旧有效
					return;
				}
				// With a network, reconnection goes through the 1 s debounce in refreshUserInfo;
				// without one, clearing force-login and the retry count lets the next attempt
				// start fresh once the network returns, because logoutAndStopReconnect bails out
				// while force-login is set.
				if (BAUtils.isNetworkAvailable(context)) {
					refreshUserInfo();
				} else {
					SdkManager.getInstance().getConnectionHandler()
							.setForceLogin(false);
					mReconnectCount = 0;
					// 无网络时候，发送连接断开消息
					Intent logoutIntent = new Intent(
							"com.bellelin.imm.onLostConnection");
					sendBroadcast(logoutIntent);
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)
					|| Intent.ACTION_USER_PRESENT.equals(action)) {
				// 点亮屏幕检查是否在线
				if (!SdkManager.getInstance().getConnectionHandler()
						.isReady()) {
					return;
				}

				// 重试，连接超时次数清零
				mReconnectCount = 0;

				if (BAUtils.isNetworkAvailable(context)) {
					refreshUserInfo();
				} else {
					SdkManager.getInstance().getConnectionHandler()
							.setForceLogin(false);
				}
			} else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
				//日期改变，步数归零
				mDailyStep = 0;
				// commit() writes the preference synchronously on the main thread before the
				// receiver returns.
				context.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putInt("step", 0).commit();
			} else if ("com.bellelin.imm.OnAVCallReceived".equals(action)) {
				// Sent by onAVCallReceived; the command travels as a Parcelable extra under
				// "AVCallCmd".
				BAAVCmd cmd = intent
						.getParcelableExtra("AVCallCmd");
				long login = BAIMManager.getInstance().getLoginInfo().getLoginTime();
				// The command's start time is divided by 1000 before comparing with the login
				// time, so it is kept in a unit 1000 times finer; for example a login time of 5000
				// and a start time of 5,001,000 give 5001, which counts as fresh.
				long cmdTime = cmd.getStartTime() / 1000;
				// Strictly greater: a call stamped in the same unit as the login is treated as
				// stale and does not ring.
				boolean fresh = cmdTime - login > 0 ? true : false;
				// Only the "AudioReq" and "VideoReq" room IDs start ringing; any other command
				// value falls through silently.
				if (((cmd.getRoomId().equals("AudioReq") || cmd.getRoomId().equals("VideoReq"))) && fresh) {
					if (sAVCallActive) {
						// 已经在通话界面,不需要提醒
						return;
					} else {
						scheduleAVNotify();
					}
				}
			} else if ("com.bellelin.imm.onGroupAVCallReceived".equals(action)) {
				if (sAVCallActive) {
					return;
				} else {
					BAResponseGNC response = (BAResponseGNC) intent
							.getSerializableExtra("com.bellelin.imm.onGroupAVCallReceived");
					String isFirst = response.getIsFirst();
					// Rings only for the notice flagged "1" in isFirst; other group call notices
					// pass without sound.
					if (isFirst.equals("1")) {
						scheduleAVNotify();
					}
				}
			}
		}
	};

	/**
	 * Posted by refreshUserInfo with a 1 s delay; refreshToken, getTotalCount and a forced
	 * re-login success remove it before it runs.
	 */
	private Runnable mReconnectRunnable = new Runnable() {

		@Override
		public void run() {
			logoutAndStopReconnect();
		}

	};
	/**
	 * Posted with zero delay from refreshToken and onSessionExpired, so SdkManager.stop() runs on
	 * the handler thread after the current call has returned.
	 */
	private Runnable mLogoutRunnable = new Runnable(){

		@Override
		public void run() {
			SdkManager.getInstance().stop();
		}
		
	};
	private boolean mReceiverRegistered = false;

	/**
	 * Single-shot player for new-message alerts, created in onCreate and released in onDestroy.
	 */
	private SoundPlayer mSyncTask;
	/**
	 * Runs on the handler thread but hands the work to an AsyncTask, so the 400 ms sleep between
	 * vibrations never blocks the main thread.
	 */
	private Runnable mNotifyRunnable = new Runnable() {

		@Override
		public void run() {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// With earphones connected and notifications disabled, both the sound and the
					// vibration are skipped; otherwise sound and vibration are each governed by
					// their own setting.
					if (SettingsStore.getInstance()
							.getEarphoneConnected()
							&& !SettingsStore.getInstance()
									.getNotifyEnabled()) {
						return null;
					}
					if (SettingsStore.getInstance().getSound()) {
						mSyncTask.play();
					}

					if (SettingsStore.getInstance().getVibrate()) {
						// vibrate() returns at once, so a 200 ms pulse, a 400 ms sleep measured
						// from its start and a second pulse give buzzes at 0-200 ms and 400-600
						// ms.
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(200);
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						v.vibrate(200);
					}

					return null;
				}

			}.execute();
		}
	};

	/**
	 * Looping player for call and poll ringing; scheduleAVNotify and requestLogout stop it and
	 * replace it with a new instance, and onDestroy and the binder's clearUnread release it.
	 */
	private SoundPlayer mPollTask;
	/**
	 * Plays the looping sound and the same double vibration as mNotifyRunnable, but without the
	 * earphone check, so calls still ring with earphones connected.
	 */
	private Runnable mAVNotifyRunnable = new Runnable() {
		@Override
		public void run() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					if (SettingsStore.getInstance().getSound()) {
						mPollTask.playLoop();
					}

					if (SettingsStore.getInstance().getVibrate()) {
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(200);
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						v.vibrate(200);
					}
					return null;
				}
			}.execute();
		}
	};

	/**
	 * Loops the sound only, with no vibration, when the sound setting is on.
	 */
	private Runnable mPollRunnable = new Runnable() {

		@Override
		public void run() {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					if (SettingsStore.getInstance().getSound()) {
						mPollTask.playLoop();
					}
					return null;
				}

			}.execute();
		}
	};

	@Override
	public void onCreate() {

		// 获取上次服务的开启时间戳以及服务是否是自动重启
		long currentTime = System.currentTimeMillis() / 1000;
		// Reads the previous start time, in seconds, that was saved by the previous onCreate.
		long lastTime = PrefsUtil.getLong(this,
				"SP_KEY_LAST_SERVICE_START_TIME");
		PrefsUtil.getFlag(this,
				"SP_KEY_LAST_SERVICE_B_AUTO_RESTART");

		// 如果相差时间比较短，说明是重启，否则服务是用户自己开启的
		int isAutoResatart = 1;

		// Classifies the gap since the last start: a start 12 s after the previous one gives -1,
		// exactly 30 s gives 0, and 45 s gives 1.
		if (currentTime - lastTime < 30) {
			isAutoResatart = -1;
		} else if (currentTime - lastTime == 30) {
			isAutoResatart = 0;
		}

		// 持久化存储本次服务的启动时间戳
		PrefsUtil.putLong(this,
				"SP_KEY_LAST_SERVICE_START_TIME", currentTime);

		Logger.log("本次服务的启动时间戳：" + currentTime);

		// Registers this service as SdkManager's response listener, so every callback below can
		// only arrive after this call.
		SdkManager.getInstance().init(getApplicationContext(), this);
		// 初始化数据层
		BADatabaseManager.getInstance().init(getApplicationContext());

		serviceContext = this;

		super.onCreate();

		// 注册网络状态的监听
		registerConnectivityReceiver();

		// The players are created after the receiver is registered; scheduleAVNotify checks
		// mPollTask for null before stopping it.
		mSyncTask = new SoundPlayer(this);
		mPollTask = new SoundPlayer(this, 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both branches call startForeground with the same id and an empty Notification; on newer
		// releases BAWakeMainInnerService is started first. START_STICKY asks the system to
		// recreate the service after it is killed, which is why the intent is never read.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			startForeground(-1111, new Notification());
		} else {
			Intent innerIntent = new Intent(this,
					BAWakeMainInnerService.class);
			startService(innerIntent);
			startForeground(-1111, new Notification());
		}
		return START_STICKY;
	}

	/**
	 * 尝试重连服务器
	 * */
	private synchronized void logoutAndStopReconnect() {
		// synchronized, and the guard order matters: no network, already ready, or a reconnect
		// already in flight returns early, and only then is the retry limit checked.
		if (!BAUtils.isNetworkAvailable(serviceContext)) {
			return;
		}
		if (SdkManager.getInstance().getConnectionHandler()
				.isReady()) {
			// 已登录且连接正常，直接返回
			return;
		}
		// 如果正在重连接，直接返回
		if (SdkManager.getInstance().getConnectionHandler()
				.isForceLogin()) {
			return;
		}
		// 超过10次后通知连接断开
		if (mReconnectCount > 10) {
			mReconnectCount = 0;
			sendBroadcast(new Intent(
					"com.bellelin.imm.onLostConnection"));
			return;
		}
		// 重连接中...
		SdkManager.getInstance().getConnectionHandler()
				.setForceLogin(true);
		mReconnectCount++;
		sendBroadcast(new Intent(
				"com.bellelin.imm.onReconnectingServer"));
		SdkManager.getInstance().pause();
		SdkManager.getInstance().reconnect();
	}

	/**
	 * 如果网络监听器检测到有网络状态的改变以及之后判断未登录，那么去进行重试处理
	 * */
	private void refreshUserInfo() {
		// Removing before posting collapses bursts: triggers at 0, 300 and 700 ms lead to one
		// attempt at 1700 ms.
		mHandler.removeCallbacks(mReconnectRunnable);
		mHandler.postDelayed(mReconnectRunnable, 1000);
	}

	//注册关于登录的一些广播：
	private void registerConnectivityReceiver() {
		// Guards against a second registerReceiver for the same receiver object.
		if (mReceiverRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction("action.ethernet.ConnectedSuccess");
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		// TIME_CHANGED and TIME_TICK are registered, but onReceive has no branch for them, so they
		// fall through without effect.
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction("com.bellelin.imm.OnAVCallReceived");
		filter.addAction("com.bellelin.imm.onGroupAVCallReceived");
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(mConnectivityReceiver, filter);
		mReceiverRegistered = true;
	}

	/**
	 * 注销广播监听
	 * */
	private void clearAllMessages() {
		// Unregisters only when registration happened, matching the flag set in
		// registerConnectivityReceiver.
		if (!mReceiverRegistered){
			return ;
		}
		unregisterReceiver(mConnectivityReceiver);
	}

	/**
	 * 加入新消息声音 震动的runnables队列，重复加入时去重
	 */
	public void notifyNewMessage() {
		// Debounces message alerts: three messages within 500 ms produce one sound and vibration,
		// 500 ms after the last one.
		mHandler.removeCallbacks(mNotifyRunnable);
		mHandler.postDelayed(mNotifyRunnable, 500);
	}

	public void scheduleAVNotify() {
		// The running loop is stopped before the player is replaced, so a second call cannot leave
		// two looping sounds playing; the new player is what mAVNotifyRunnable later plays.
		if (mPollTask != null) {
			mPollTask.stop();
		}
		mPollTask = new SoundPlayer(this, 0);
		mHandler.removeCallbacks(mAVNotifyRunnable);
		mHandler.postDelayed(mAVNotifyRunnable, 500);
	}

	/**
	 * 加入循环提示音
	 */
	public void requestLogout() {
		// Same replace-then-post pattern as scheduleAVNotify, but with a 1 s delay and the
		// sound-only mPollRunnable.
		if (mPollTask != null) {
			mPollTask.stop();
		}
		mPollTask = new SoundPlayer(this, 0);
		mHandler.removeCallbacks(mPollRunnable);
		mHandler.postDelayed(mPollRunnable, 1000);
	}

	/**
	 * 将所有群ID以"|"拼接后提交
	 */
	public void resetSession() {
		// Builds the ID string without a trailing separator: groups A, B and C give "A|B|C" and a
		// single group gives just "A". deleteGroupMessages then receives it.
		StringBuffer sb = new StringBuffer();
		List<BAGroup> allGroups = BADataHelper.getAllGroups(getApplicationContext());
		for (int i = 0; i < allGroups.size(); i++) {
			if (i != allGroups.size() - 1) {
				sb.append(allGroups.get(i).getID());
				sb.append("|");
			} else {
				sb.append(allGroups.get(i).getID());
			}
		}
		BADataHelper.deleteGroupMessages(this, sb.toString());
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered and every pending runnable is dropped (a null token removes
		// all callbacks and messages) before the players are released, so no queued alert can
		// touch a released player.
		clearAllMessages();
		mHandler.removeCallbacksAndMessages(null);
		if (mSyncTask != null) {
			mSyncTask.release();
		}
		if (mPollTask != null) {
			mPollTask.release();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Binder methods run on the binder thread pool, not the main thread; most only queue a request
	 * and return, and the real outcome comes back later through the listener callbacks as
	 * broadcasts.
	 */
	private BAIMainService.Stub mBinder = new BAIMainService.Stub() {

		@Override
		public int addCollect(BACollect collection) throws RemoteException {
			// Only a null argument is rejected; the handler is asked to send, and the result
			// arrives through onCollectAdded or onCollectFailed.
			if (collection == null) {
				return -3;
			}
			SdkManager.getInstance().getLoginHandler().sendCollect(collection);
			return 0;
		}

		@Override
		public int fetchCollects() throws RemoteException {
			// Always returns 0; the list arrives through onCollectListFetched or
			// onCollectListFailed.
			SdkManager.getInstance().getLoginHandler().requestCollects();
			return 0;
		}

		@Override
		public int removeCollect(String collectId) throws RemoteException {
			if (TextUtils.isEmpty(collectId)) {
				return -3;
			}
			SdkManager.getInstance().getLoginHandler().removeCollect(collectId);
			return 0;
		}

		@Override
		public int getMessageCode(String password, String domainName) throws RemoteException {
			// Both values must be non-empty; the result arrives through onMessageCodeFetched or
			// onMessageCodeFailed.
			if (TextUtils.isEmpty(password) || TextUtils.isEmpty(domainName)) {
				return -3;
			}
			SdkManager.getInstance().getLoginHandler().sendStringPair(password, domainName);
			return 0;
		}

		@Override
		public int setOnline(boolean online) throws RemoteException {
			SdkManager.getInstance().getLoginHandler().sendAvFlag(online);
			return 0;
		}

		@Override
		public int getOrgState() throws RemoteException {
			SdkManager.getInstance().getFileHandler().requestOrgTree();
			return 0;
		}

		@Override
		public int sendMessageToTargets(int targetType, List<String> targetIds, String props, String body) throws RemoteException {
			// props格式: key,value;key,value
			Map<String, String> propsMap = new HashMap<String, String>();
			if (!TextUtils.isEmpty(props)) {
				String[] array = props.split(";");
				for (String s : array) {
					String[] item = s.split(",");
					if (item != null && item.length > 1) {
						propsMap.put(item[0], item[1]);
					}
				}
			}

			// targetType is narrowed to short, so values above 32767 wrap around before being
			// sent.
			SdkManager.getInstance().getConnectionHandler().sendCommand((short) targetType, targetIds, propsMap, body);
			return 0;
		}

		@Override
		public int sendGroupNotice(String noticeTitle, String viewUrl, String body) throws RemoteException {
			SdkManager.getInstance().getConnectionHandler().sendAccountUpdate(noticeTitle, viewUrl, body);
			return 0;
		}

		@Override
		public int uploadAttachment(String receiverId, String receiverType, String uri, String tag) throws RemoteException {
			SdkManager.getInstance().getLoginHandler().sendFourFields(receiverId, receiverType, uri, tag);
			return 0;
		}

		@Override
		public void resetSession() throws RemoteException {
			// Delegates to requestLogout, which replaces the looping player and starts
			// mPollRunnable after 1 s.
			requestLogout();
		}

		@Override
		public int setGroupAdmins(String groupID, List<String> memberIDs, boolean isAdmin) throws RemoteException {
			if (TextUtils.isEmpty(groupID) || memberIDs == null || memberIDs.size() == 0) {
				return -3;
			}
			SdkManager.getInstance().getGroupHandler().requestSetAdmins(groupID, memberIDs, isAdmin);
			return 0;

		}


		@Override
		public int setGroupNickname(String groupID, String userID, String nickname) throws RemoteException {
			if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(userID) || TextUtils.isEmpty(nickname)) {
				return -3;
			}
			SdkManager.getInstance().getGroupHandler().requestSetNickname(groupID, userID, nickname);
			return 0;
		}

		@Override
		public int setMessageType(String status, int isSignIn) throws RemoteException {
			SdkManager.getInstance().getLoginHandler().sendCodedCmd(status, isSignIn);
			return 0;
		}

		@Override
		public int syncGroupMembers(String friendID) throws RemoteException {
			SdkManager.getInstance().getGroupHandler().requestGroupMembers(friendID);
			return 0;
		}

		@Override
		public int muteGroupMember(String userId, String ssid, String groupId, String groupName, String muteId, int muteType) throws RemoteException {
			SdkManager.getInstance().getGroupHandler().requestMuteMember(userId, ssid, groupId, groupName, muteId, muteType);
			return 0;
		}

		@Override
		public int markRead(String currentChatID, boolean isActive) throws RemoteException {
			// Only records the open conversation locally; nothing is sent to the server. Message
			// callbacks read these fields to decide whether to play the alert.
			mCurrentChatId = currentChatID;
			mIsChatActive = isActive;
			return 0;
		}

		@Override
		public int refreshToken() throws RemoteException {
			// Posts the SDK stop and cancels any pending reconnect attempt, so the stop is not
			// followed by an automatic reconnect.
			mHandler.postDelayed(mLogoutRunnable, 0);
			mHandler.removeCallbacks(mReconnectRunnable);
			return 0;
		}

		/**
		 * 登录
		 */
		@Override
		public int login(BALoginParams params) throws RemoteException {
			// Returns -1 when a session already exists and 0 when a login is already under way,
			// without connecting again.
			if (SdkManager.getInstance().getConnectionHandler()
					.isLoggedIn()) {
				return -1;
			}
			if (mLoginInProgress) {
				// 正在登录
				return 0;
			}

			// 赋值当前登录参数
			BALoginInfo info = SdkManager.getInstance().getConnectionHandler()
					.getLoginInfo();
			// Copies the parameters into the connection handler's shared login info, which the
			// sender checks in sendNormalMessage and sendGroupMessage read later.
			info.setServerIp(params.getServerIp());
			info.setServerPort(params.getServerPort());
			info.setLoginName(params.getAccount());
			info.setPassword(params.getPassword());
			info.setDomain(params.getDomain());
			info.setDeviceId(params.getDeviceId());
			// 暂存
			SdkManager.getInstance().getConnectionHandler()
					.setLoginParams(params);

			// Set before connect so that a login call arriving on another binder thread sees the
			// in-progress state; the connection and login callbacks clear it.
			mLoginInProgress = true;
			// 连接socket
			SdkManager.getInstance().connect(new BAServerInfo(params.getServerIp(),
					params.getServerPort()));
			return 0;
		}

		@Override
		public boolean isLoggedIn() throws RemoteException {
			// isLoggedIn asks the connection handler whether it is logged in, while isOnline and
			// isReady both ask whether it is ready.
			return SdkManager.getInstance().getConnectionHandler()
					.isLoggedIn();
		}

		@Override
		public boolean isOnline() throws RemoteException {
			return SdkManager.getInstance().getConnectionHandler()
					.isReady();
		}

		@Override
		public boolean isReady() throws RemoteException {
			return SdkManager.getInstance().getConnectionHandler().isReady();
		}

		@Override
		public int getNetworkState() throws RemoteException {
			return BAUtils.getNetworkType(BAMainService.this);
		}

		@Override
		public int getUnreadCount() throws RemoteException {
			// Only requests a sync from the server and always returns 0; no count is computed
			// here.
			SdkManager.getInstance().getLoginHandler().requestSync();
			return 0;
		}

		@Override
		public int getEntireOrg() throws RemoteException {
			// The start broadcast goes out before syncOrg, so receivers know a sync is under way
			// before onEntireOrgDone broadcasts getEntireOrgDone.
			if (!isLoggedIn()) {
				return -4;
			}

			Intent intent = new Intent("com.bellelin.imm.onStartGetOrg");
			sendBroadcast(intent);

			SdkManager.getInstance().getFileHandler().syncOrg();

			return 0;
		}

		@Override
		public boolean isUpdatingOrg() throws RemoteException {
			return SdkManager.getInstance().getFileHandler().isSyncing();
		}

		@Override
		public int sendNormalMessage(String msgID) throws RemoteException {
			// Sends a message already stored locally, looked up by ID; -3 covers both an unknown
			// ID and a message whose sender is not the logged-in user (compared
			// case-insensitively).
			BANormalMsg msg = BADataHelper.getNormalMsgById(
					BAMainService.this, msgID);
			if (msg == null) {
				return -3;
			}

			if (!msg.getFromID().equalsIgnoreCase(SdkManager.getInstance()
					.getConnectionHandler().getLoginInfo().getUserID())) {
				// 不由本人发送
				return -3;
			}

			// Recent entries of type 7 mark a conversation with oneself and type 1 one with
			// another user; the entry takes the stored message's date.
			if (!msg.getToID().equals(
					SdkManager.getInstance().getLoginInfo().getUserID())) {
				BARecent recent = new BARecent();
				recent.setID(msg.getToID());
				recent.setDate(msg.getDate(true));
				recent.setType(1);
				BADataHelper.saveRecent(serviceContext, recent);
			} else {
				BARecent recent = new BARecent();
				recent.setID(msg.getToID());
				recent.setDate(msg.getDate(true));
				recent.setType(7);
				BADataHelper.saveRecent(serviceContext, recent);
			}

			SdkManager.getInstance().getLoginHandler().sendNormalMsg(msg);
			return 0;
		}

		@Override
		public int sendMessageToUser(BAMessage message, BAUser user)
				throws RemoteException {
			if (message == null || user == null) {
				return -3;
			}

			if (!isLoggedIn()) {
				return -4;
			}

			// Same type 1 or 7 rule as sendNormalMessage, but dated with the current clock because
			// the forwarded message has no stored date.
			if (!user.getID().equals(SdkManager.getInstance().getLoginInfo().getUserID())) {
				BARecent recent = new BARecent();
				recent.setID(user.getID());
				recent.setDate(System.currentTimeMillis());
				recent.setType(1);
				BADataHelper.saveRecent(serviceContext, recent);
			} else {
				BARecent recent = new BARecent();
				recent.setID(user.getID());
				recent.setDate(System.currentTimeMillis());
				recent.setType(7);
				BADataHelper.saveRecent(serviceContext, recent);
			}

			SdkManager.getInstance().getLoginHandler().forwardToUser(message, user);
			return 0;
		}

		@Override
		public int sendMessageToGroup(BAMessage message, String groupID)
				throws RemoteException {
			if (message == null || TextUtils.isEmpty(groupID)) {
				return -3;
			}

			BAGroup group = BADataHelper.getGroupById(serviceContext, groupID);
			if (group == null) {
				return -3;
			}

			BARecent recent = new BARecent();
			recent.setID(groupID);
			recent.setDate(System.currentTimeMillis());
			// Groups of type 2 get recent type 3; every other group type gets recent type 2. The
			// same mapping is used by sendGroupMessage and the group message callbacks.
			if (group.getType() == 2) {
				recent.setType(3);
			} else {
				recent.setType(2);
			}
			BADataHelper.saveRecent(serviceContext, recent);

			SdkManager.getInstance().getLoginHandler()
					.forwardToGroup(message, groupID);
			return 0;
		}

		@Override
		public int sendGroupMessage(String msgID) throws RemoteException {
			BAGroupMsg msg = BADataHelper.getGroupMsgById(
					BAMainService.this, msgID);
			if (msg == null) {
				return -3;
			}

			// The sender check and the group lookup both return -3 before any recent is saved or
			// anything is sent.
			if (!msg.getFromID().equalsIgnoreCase(SdkManager.getInstance()
					.getConnectionHandler().getLoginInfo().getUserID())) {
				// 不由当前用户发送
				return -3;
			}

			BAGroup group = BADataHelper.getGroupById(serviceContext,
					msg.getGroupID());
			if (group == null) {
				return -3;
			}

			BARecent recent = new BARecent();
			recent.setID(msg.getGroupID());
			recent.setDate(msg.getDate(true));
			if (group.getType() == 2) {
				recent.setType(3);
			} else {
				recent.setType(2);
			}
			BADataHelper.saveRecent(serviceContext, recent);

			SdkManager.getInstance().getLoginHandler().sendGroupMsg(msg);
			return 0;
		}

		@Override
		public BALoginInfo getLoginInfo() throws RemoteException {
			return SdkManager.getInstance().getConnectionHandler()
					.getLoginInfo();
		}

		@Override
		public int addContacts(List<String> users) throws RemoteException {
			if (users == null || users.size() == 0) {
				return -3;
			}

			if (!isLoggedIn()) {
				return -4;
			}

			// Despite the name, this only asks the push handler for the status of the listed
			// users.
			SdkManager.getInstance().getPushHandler()
					.requestStatuses(users);

			return 0;
		}

		@Override
		public int logout() throws RemoteException {
			if (!isLoggedIn()) {
				return -4;
			}

			SdkManager.getInstance().getConnectionHandler()
					.logout();

			return 0;
		}

		@Override
		public int getVersion() throws RemoteException {
			if (!isLoggedIn()) {
				return -4;
			}

			// Sends sendGroupName(null) through the settings handler.
			SdkManager.getInstance().getSettingsHandler()
					.sendGroupName(null);

			return 0;
		}

		@Override
		public int sendCustomMessage(String userID, String alias) throws RemoteException {
			if (!isLoggedIn()) {
				return -4;
			}

			if (TextUtils.isEmpty(userID)) {
				return -3;
			}

			SdkManager.getInstance().getContactHandler()
					.sendCredentials(userID, alias);

			return 0;
		}

		@Override
		public int updateMessage(String userId, String password) throws RemoteException {
			if (!isLoggedIn()) {
				return -4;
			}

			// The login check comes first, so a logged-out caller gets -4 even with empty
			// arguments.
			if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
				return -3;
			}

			SdkManager.getInstance().getFileHandler()
					.sendChangeStatus(userId, password);

			return 0;
		}

		@Override
		public int getUserStatus(String userId) throws RemoteException {
			// An empty ID returns 0 without asking the push handler.
			if (TextUtils.isEmpty(userId)) {
				return 0;
			}

			return SdkManager.getInstance().getPushHandler()
					.getStatus(userId);
		}

		@Override
		public void reloadSettings() throws RemoteException {
			SettingsStore.getInstance().load(serviceContext);
		}

		@Override
		public int changePassword(String oldPassword, String newPassword)
				throws RemoteException {
			// Only the new password is checked; an empty old password is passed through unchanged.
			if (TextUtils.isEmpty(newPassword)) {
				return -3;
			}

			SdkManager.getInstance().getContactHandler()
					.sendUpdateRequest(oldPassword, newPassword);

			return 0;
		}

		@Override
		public int getTotalCount() throws RemoteException {
			// Cancels a pending reconnect attempt, then sends a GetVersion request directly
			// through SdkManager.
			mHandler.removeCallbacks(mReconnectRunnable);
			SdkManager.getInstance().send(new GetVersion());
			return 0;
		}

		@Override
		public int disconnect() throws RemoteException {
			SdkManager.getInstance().pause();
			return 0;
		}

		@Override
		public int createGroup(BAGroupCreator group) throws RemoteException {
			if (group == null) {
				return -3;
			}

			// Any exception thrown while building or sending the request is printed and reported
			// as -5.
			try {
				// 创建群的处理
				SdkManager.getInstance().getGroupHandler()
						.requestCreateGroup(group);
			} catch (Exception e) {
				e.printStackTrace();
				return -5;
			}

			return 0;
		}

		@Override
		public int fetchGroupMembers(String groupID) throws RemoteException {
			if (TextUtils.isEmpty(groupID)) {
				return -3;
			}

			SdkManager.getInstance().getGroupHandler()
					.requestMemberList(groupID);

			return 0;
		}

		@Override
		public int addGroupMembers(String groupID, List<String> users)
				throws RemoteException {
			if (TextUtils.isEmpty(groupID) || users == null) {
				return -3;
			}

			BAGroup group = BADataHelper.getGroupById(serviceContext,
					groupID);
			if (group == null) {
				return -3;
			}

			// Unknown user IDs are dropped: for ["u1", "x"] where only u1 exists locally, only u1
			// is sent. A list that ends up empty is still passed to the handler.
			List<BAUser> members = new ArrayList<BAUser>();
			for (String user : users) {
				BAUser member = BADataHelper.getUserById(
						serviceContext, user);
				if (member != null) {
					members.add(member);
				}
			}

			SdkManager.getInstance().getGroupHandler()
					.requestAddGroupUsers(group, members);

			return 0;
		}

		@Override
		public int deleteContacts(String groupID, List<String> users)
				throws RemoteException {
			if (TextUtils.isEmpty(groupID) || users == null) {
				return -3;
			}

			BAGroup group = BADataHelper.getGroupById(serviceContext,
					groupID);
			if (group == null) {
				return -3;
			}

			// Same local lookup as addGroupMembers; IDs with no local user are skipped before the
			// removal request.
			List<BAUser> members = new ArrayList<BAUser>();
			for (String user : users) {
				BAUser member = BADataHelper.getUserById(
						serviceContext, user);
				if (member != null) {
					members.add(member);
				}
			}

			SdkManager.getInstance().getGroupHandler()
					.requestRemoveGroupUsers(group, members);

			return 0;
		}

		@Override
		public int transferGroupOwner(String groupID, String ownerID)
				throws RemoteException {
			if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(ownerID)) {
				return -3;
			}

			// The new owner must exist in the local user table; the group itself is not looked up
			// here.
			BAUser member = BADataHelper.getUserById(
					serviceContext, ownerID);
			if (member == null) {
				return -3;
			}

			SdkManager.getInstance().getGroupHandler()
					.requestTransferOwner(groupID, member);

			return 0;
		}

		@Override
		public int quitGroup(String groupID) throws RemoteException {
			if (TextUtils.isEmpty(groupID)) {
				return -3;
			}

			BAGroup group = BADataHelper.getGroupById(serviceContext,
					groupID);
			if (group == null) {
				return -3;
			}

			// Sends requestUpdateGroup for the locally stored group.
			SdkManager.getInstance().getGroupHandler()
					.requestUpdateGroup(group);

			return 0;
		}

		@Override
		public int getGroupInfo(String groupID) throws RemoteException {
			if (TextUtils.isEmpty(groupID)) {
				return -3;
			}

			BAGroup group = BADataHelper.getGroupById(serviceContext,
					groupID);
			if (group == null) {
				return -3;
			}

			SdkManager.getInstance().getGroupHandler()
					.requestUpdateGroupInfo(group);

			return 0;
		}

		@Override
		public int renameGroup(String groupID, String name)
				throws RemoteException {
			if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(name)) {
				return -3;
			}

			SdkManager.getInstance().getGroupHandler()
					.requestChangeGroupName(groupID, name);

			return 0;
		}

		@Override
		public int saveGroup(BAGroup group) throws RemoteException {
			if (group == null || TextUtils.isEmpty(group.getID())) {
				return -3;
			}

			// The handler is called first and the local row is inserted afterwards, so a handler
			// exception leaves the database unchanged.
			SdkManager.getInstance().getGroupHandler()
					.saveGroup(group);

			BADataHelper.insertGroup(serviceContext, group);

			return 0;
		}

		@Override
		public int clearCache() throws RemoteException {
			SdkManager.getInstance().getLoginHandler().clearNteCache();
			return 0;
		}

		@Override
		public int sendGroupMessageRead(String msgID) throws RemoteException {
			if (TextUtils.isEmpty(msgID)) {
				return -3;
			}

			// The message must exist locally because the handler is given the stored object, not
			// just its ID.
			BAGroupMsg msg = BADataHelper.getGroupMsgById(
					serviceContext, msgID);
			if (msg == null) {
				return -3;
			}

			SdkManager.getInstance().getLoginHandler()
					.notifyGroupMsg(msg);

			return 0;
		}

		@Override
		public int sendMessageRead(BANormalMsg message)
				throws RemoteException {
			if (message == null) {
				return -3;
			}

			SdkManager.getInstance().getLoginHandler()
					.notifyNormalMsg(message);

			return 0;
		}

		@Override
		public int addToFriendGrouping(String groupingID, List<String> friendIDs)
				throws RemoteException {
			// The grouping ID is only null-checked here, so an empty string passes; the friend
			// list must hold at least one entry.
			if (groupingID == null || friendIDs == null || friendIDs.size() == 0) {
				return -3;
			}

			SdkManager.getInstance().getSettingsHandler()
					.sendAddToGrouping(groupingID, friendIDs);

			return 0;
		}

		@Override
		public int deleteFriendGrouping(String groupingID) throws RemoteException {
			if (TextUtils.isEmpty(groupingID)) {
				return -3;
			}

			SdkManager.getInstance().getSettingsHandler()
					.sendDeleteGrouping(groupingID);

			return 0;
		}

		@Override
		public int createFriendGrouping(String name) throws RemoteException {
			if (TextUtils.isEmpty(name)) {
				return -3;
			}

			SdkManager.getInstance().getSettingsHandler()
					.sendCreateGrouping(name);

			return 0;
		}

		@Override
		public int addMembers(String groupID, String owner,
				List<String> users) throws RemoteException {
			// Null checks only, plus a non-empty user list; empty strings for the group or owner
			// are forwarded.
			if (groupID == null || owner == null || users == null
					|| users.size() == 0) {
				return -3;
			}

			SdkManager.getInstance().getSettingsHandler()
					.sendCreateGroup(groupID, owner, users);

			return 0;
		}

		@Override
		public int sendTextRecord(String email, String name, String phone,
				String birthday, String location) throws RemoteException {
			// Every field must be non-null; empty strings are allowed.
			if (email == null || name == null || phone == null
					|| birthday == null || location == null) {
				return -3;
			}

			SdkManager.getInstance().getSettingsHandler()
					.sendFriendInfo(email, name, phone, birthday, location);

			return 0;
		}

		@Override
		public int updateGroupMember(String msgID, String userID, String name)
				throws RemoteException {
			if (msgID == null || userID == null || name == null) {
				return -3;
			}

			SdkManager.getInstance().getSettingsHandler()
					.sendFriendGroup(msgID, userID, name);

			return 0;
		}

		@Override
		public int sendFriendMessage(BAFriendMsg msg) throws RemoteException {
			if (msg == null) {
				return -3;
			}

			SdkManager.getInstance().getSettingsHandler()
					.sendFriendMsg(msg);

			return 0;
		}

		@Override
		public int sendAvCommand(BAAVCmd cmd) throws RemoteException {
			if (cmd == null) {
				return -3;
			}

			// sendAvCommand, replyAVCmd and sendGroupAVCmd differ only in the handler method they
			// call: sendAvCmd, sendAvNotify and sendAvStatus.
			SdkManager.getInstance().getLoginHandler().sendAvCmd(cmd);

			return 0;
		}

		@Override
		public int replyAVCmd(BAAVCmd cmd) throws RemoteException {
			if (cmd == null) {
				return -3;
			}

			SdkManager.getInstance().getLoginHandler().sendAvNotify(cmd);

			return 0;
		}

		@Override
		public int removeFromFriendGrouping(String groupingID, List<String> friendIDs)
				throws RemoteException {
			if (groupingID == null || friendIDs == null || friendIDs.size() == 0) {
				return -3;
			}

			SdkManager.getInstance().getSettingsHandler()
					.sendRemoveFromGrouping(groupingID, friendIDs);

			return 0;
		}

		@Override
		public int renameFriendGrouping(String groupingID, String name)
				throws RemoteException {
			if (TextUtils.isEmpty(groupingID) || TextUtils.isEmpty(name)) {
				return -3;
			}

			SdkManager.getInstance().getSettingsHandler()
					.sendRename(groupingID, name);

			return 0;
		}

		@Override
		public int sendGroupAVCmd(BAAVCmd cmd) throws RemoteException {
			if (cmd == null) {
				return -3;
			}

			SdkManager.getInstance().getLoginHandler().sendAvStatus(cmd);
			return 0;
		}

		@Override
		public int sendAudioRecord(String name, String phoneId, String phone, String email, String remark) throws RemoteException {
			// Unlike most binder methods it does no validation and always returns 0; phoneId is
			// stored in the OwnerInfo's id field.
			OwnerInfo ownerInfo = new OwnerInfo();
			ownerInfo.setName(name);
			ownerInfo.setId(phoneId);
			ownerInfo.setPhone(phone);
			ownerInfo.setEmail(email);
			ownerInfo.setRemark(remark);
			SdkManager.getInstance().getLoginHandler().sendMsgStatus(ownerInfo);
			return 0;
		}

		@Override
		public int sendFullRecord(String nickName, String avatar, String sign, String email, String tel, String remark) throws RemoteException {
			MemberInfo memberInfo = new MemberInfo();
			memberInfo.setNickname(nickName);
			memberInfo.setAvatar(avatar);
			memberInfo.setSign(sign);
			memberInfo.setEmail(email);
			memberInfo.setTel(tel);
			memberInfo.setRemark(remark);
			SdkManager.getInstance().getLoginHandler().sendReadReceipt(memberInfo);
			return 0;
		}

		@Override
		public int sendPhotoRecord(String title, String content, String date, String remark) throws RemoteException {
			ShortInfo shortInfo = new ShortInfo();
			shortInfo.setSubject(title);
			shortInfo.setContent(content);
			shortInfo.setDate(date);
			// The remark argument is stored in the sender field of ShortInfo.
			shortInfo.setSender(remark);
			SdkManager.getInstance().getLoginHandler().sendTyping(shortInfo);
			return 0;
		}

		@Override
		public int sendLocalRecord(String title, String url, String img, String body, int behavior) throws RemoteException {
			ExtendedInfo extendedInfo = new ExtendedInfo();
			extendedInfo.setTitle(title);
			extendedInfo.setUrl(url);
			// The fields are remapped: img goes into type, behavior into count and body into desc.
			extendedInfo.setType(img);
			extendedInfo.setCount(behavior);
			extendedInfo.setDesc(body);
			SdkManager.getInstance().getLoginHandler().sendRecallNotice(extendedInfo);
			return 0;
		}

		@Override
		public int setRecordRead(String jidName, String jidAlias) throws RemoteException {
			KeyValue keyValue = new KeyValue();
			// jidName becomes the value and jidAlias the label.
			keyValue.setValue(jidName);
			keyValue.setLabel(jidAlias);
			SdkManager.getInstance().getLoginHandler().sendForwardNotice(keyValue);
			return 0;
		}

		/**
		 * 消息撤回
		 *
		 * @param msg 撤回消息
		 */
		@Override
		public int revokeMessage(BARevokeMsg msg) throws RemoteException {
			if (msg == null) {
				return -3;
			}
			SdkManager.getInstance().getLoginHandler().sendRevoke(msg);
			return 0;
		}

		@Override
		public void clearUnread() throws RemoteException {
			// Releases the current looping player; the next scheduleAVNotify or requestLogout
			// creates a new one.
			mPollTask.release();
		}

	};

	@Override
	public void onConnectionLost() {
		Logger.log("onLostConnection");
		// Clears the login-in-progress flag and the push handler's state before scheduling the
		// debounced reconnect, so a later login call is not refused as already running.
		mLoginInProgress = false;
		SdkManager.getInstance().getPushHandler()
				.reset();

		Logger.log("入口");
		refreshUserInfo();
	}

	@Override
	public void onResponseResult(ReplyMessage reply) {

	}

	@Override
	public void onConnectionChanged(boolean connected) {
		// Called on every connection change: only a failed connection ends the reconnect, as
		// onLoginSuccess still reads the flag after a successful one.
		if (!connected) {
			SdkManager.getInstance().getConnectionHandler()
					.setForceLogin(false);
		}

		// Cleared on both success and failure; the force-login flag is kept on success for
		// onLoginSuccess to read.
		mLoginInProgress = false;

		if (!connected) {
			Intent intent = new Intent("com.bellelin.imm.loginFailed");
			sendBroadcast(intent);
		}
	}

	@Override
	public void onLoginSuccess(BAResponseLGN response) {
		mLoginInProgress = false;
		// Read before it is cleared below: true means this login came from logoutAndStopReconnect,
		// so the broadcast carries isReLogin and the retry state is reset.
		boolean isReLp = SdkManager.getInstance().getConnectionHandler()
				.isForceLogin();
		Logger.log("登录成功!!!");
		Intent intent = new Intent("com.bellelin.imm.loginOK");
		if (isReLp) {
			mReconnectCount = 0;
			mHandler.removeCallbacks(mReconnectRunnable);
			// 设置重连接为false
			SdkManager.getInstance().getConnectionHandler()
					.setForceLogin(false);
			// 标记是否是sdk重连
			intent.putExtra("isReLogin", true);
		}
		sendBroadcast(intent);

		// 更新设置
		SettingsStore.getInstance().load(getApplicationContext());

		resetSession();
	}

	@Override
	public void onLoginError(int errorCode, String message) {
		mLoginInProgress = false;
		Intent intent = new Intent("com.bellelin.imm.loginFailed");
		intent.putExtra("errorCode", errorCode);
		// The server's message text travels under the "mobile" extra, beside the numeric
		// errorCode.
		intent.putExtra("mobile", message);
		sendBroadcast(intent);
	}

	@Override
	public void onReceiveMessage(BAResponseRCM response) {
		Log.i("BAMainService", "msg onReceived: " + response.getMsg().getSubject());

		// A sender unknown locally triggers a user info request with the default field set; the
		// message itself is still processed.
		String strID = response.getMsg().getFromID();
		BAUser user = BADataHelper.getUserById(serviceContext,
				strID);
		if (user == null) {
			SdkManager.getInstance().getFileHandler()
					.sendChangeStatus(strID, BAUser.DEFAULT_FIELDS);
		}

		BARecent recent = null;

		// Type 0 and 5 are person-to-person; type 1 is filed under the fixed recent ID "-1" with
		// type 5; type 3 belongs to apps. Other types save no recent, and the broadcast then
		// carries a null recent.
		if (response.getMsg().getType() == 0 || response.getMsg().getType() == 5) {
			recent = new BARecent();
			recent.setContent(response.getMsg().getBody());
			String userID = SdkManager.getInstance().getLoginInfo()
					.getUserID();
			// A message both from and to the logged-in user is filed as a self-chat (type 7);
			// otherwise direction 0 files it under the sender and any other direction under the
			// receiver.
			if (response.getMsg().getFromID().equals(userID) && response.getMsg().getToID().equals(userID)) {
				recent.setID(userID);
				recent.setDate(response.getMsg().getDate(true));
				recent.setType(7);
			} else {
				if (response.getMsg().getDirection() == 0) {
					recent.setID(response.getMsg().getFromID());
				} else {
					recent.setID(response.getMsg().getToID());
				}
				recent.setDate(response.getMsg().getDate(true));
				recent.setType(1);
			}
			// An outgoing type-5 message whose receiver field lists several IDs separated by
			// commas returns here, so no recent is saved and no broadcast is sent.
			if (response.getMsg().getType() == 5 && response.getMsg().getDirection() == 1 && response.getMsg().getToID().contains(",")) {
				return;
			}
			BADataHelper.saveRecent(serviceContext, recent);

			// The alert plays only when the message is not from the open chat, and only for
			// messages that are not outgoing and have a status other than 3 or 5.
			if (!mIsChatActive
					|| !response.getMsg().getFromID()
							.equals(mCurrentChatId)) {
				// 非当前聊天窗口，消息音提示
				if (response.getMsg().getDirection() != 1
						&& response.getMsg().getStatus() != 5
						&& response.getMsg().getStatus() != 3) {
					notifyNewMessage();
				}
			}
		} else if (response.getMsg().getType() == 1) {

			recent = new BARecent();
			recent.setID("-1");
			recent.setType(5);
			recent.setDate(response.getMsg().getDate(true));
			recent.setContent(response.getMsg().getBody());
			BADataHelper.saveRecent(serviceContext, recent);

			notifyNewMessage();
		} else if (response.getMsg().getType() == 3) {// app

			// An app code without a local app is shown only when its prefix before ':' is "gzh",
			// for example "gzh:123"; a known app with status 0 is neither recorded nor alerted,
			// and any other status files it as recent type 4.
			BAApp existApp = BADataHelper.getAppByCode(serviceContext, response.getMsg().getAppCode());
			if (existApp == null) {
				String[] arr = response.getMsg().getAppCode().split(":");
				if (arr != null && arr.length > 0 && "gzh".equals(arr[0])) {
					recent = new BARecent();
					recent.setID(response.getMsg().getAppCode());
					recent.setType(10);
					recent.setDate(response.getMsg().getDate(true));
					recent.setContent(response.getMsg().getBody());
					BADataHelper.saveRecent(serviceContext, recent);
					notifyNewMessage();
				}
			} else if (existApp.getAppStatus() != 0) {
				recent = new BARecent();
				recent.setID(response.getMsg().getAppCode());
				recent.setType(4);
				recent.setDate(response.getMsg().getDate(true));
				recent.setContent(response.getMsg().getBody());
				BADataHelper.saveRecent(serviceContext, recent);

				notifyNewMessage();
			}
		}

		// The broadcast is sent for every type, even when no recent was created.
		Intent intent = new Intent("com.bellelin.imm.msgReceived");
		intent.putExtra("msg",
				response.getMsg());
		intent.putExtra("recent", recent);
		intent.putExtra("msgID",
				response.getMsg().getId());
		intent.putExtra("msgType", response.getMsg().getType());
		this.sendBroadcast(intent);
	}

	@Override
	public void onMessageRead(String msgID) {
		Intent intent = new Intent("com.bellelin.imm.onMsgRead");
		intent.putExtra("msgID", msgID);
		this.sendBroadcast(intent);
	}

	@Override
	public void onMessageSent(BAResponseMSG message) {
		// Filter result 4 means the message was rejected: the sender is told with FilterDelete and
		// the stored message is left as it is.
		if (message.getFiltererr() == 4) {
			Intent intent = new Intent("com.bellelin.imm.onMessageSendFailed");
			intent.putExtra("msgID",
					message.getMsgID());
			intent.putExtra("FilterDelete", true);
			this.sendBroadcast(intent);
			return;
		}
		// 更新信息状态
		BADataHelper.updateNormalMsgDateStatus(BAMainService.this,
				message.getMsgID(), message.getMsgDate(), 1);

		Intent intent = new Intent("com.bellelin.imm.onMessageSendOK");
		intent.putExtra("msgID",
				message.getMsgID());
		intent.putExtra("msgDate",
				message.getMsgDate());
		// With filter result 2 the server returns altered content, which is passed along so the UI
		// can show it.
		if (message.getFiltererr() == 2) {
			intent.putExtra("msgContent", message.getContent());
		}
		this.sendBroadcast(intent);
	}

	@Override
	public void onMessageSendFailed(String msgID) {
		Intent intent = new Intent("com.bellelin.imm.onMessageSendFailed");
		intent.putExtra("msgID", msgID);
		sendBroadcast(intent);
	}

	@Override
	public void onMessageAcked(BAResponseNTE_OPM response) {
		Intent intent = new Intent("com.bellelin.imm.onMessageSendAcked");
		intent.putExtra("msgID",
				response.getMsgID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onEntireOrgDone(BAResponseNTE_GAO response) {
		// 初始化完成
		Intent intent = new Intent("com.bellelin.imm.getEntireOrgDone");
		this.sendBroadcast(intent);
	}

	@Override
	public void onEntireOrgBeanDone(BAResponseNTE_GAO_BEAN response) {
		Intent intent = new Intent("com.bellelin.imm.getEntireOrgDone");
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupMembersRemovedNotice(String groupID, List<String> userIDList) {
		Intent intent = new Intent("com.bellelin.imm.onGroupRemoveMembers");

		// userIDList is copied into a new ArrayList because putStringArrayListExtra takes an
		// ArrayList.
		intent.putStringArrayListExtra("userIDList", new ArrayList<String>(userIDList));
		intent.putExtra("groupID", groupID);
		this.sendBroadcast(intent);
	}

	@Override
	public void onAllFriendsFetched(BAResponseGUL response) {
		// 初始化完成
		Intent intent = new Intent("com.bellelin.imm.getAllFriendDone");
		this.sendBroadcast(intent);
	}
	@Override
	public void onAllGroupsFetched(BAResponseNTE_GOUI response) {
		// 初始化完成
		Intent intent = new Intent("com.bellelin.imm.getAllGroupsDone");
		this.sendBroadcast(intent);
	}
	@Override
	public void onGroupListFetched(BAResponseGLT response) {
		Logger.log("onGetAllGroups.........");
		Intent intent = new Intent("com.bellelin.imm.getAllGroupsDone");
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupMessageReceived(BAResponseGRM response) {

		String strID = response.getMsg().getFromID();
		BAUser user = BADataHelper.getUserById(serviceContext,
				strID);

		if (user == null) {
			SdkManager.getInstance().getFileHandler().sendChangeStatus(strID, BAUser.DEFAULT_FIELDS);
		}

		BAGroup group = BADataHelper.getGroupById(serviceContext,
				response.getMsg().getGroupID());
		// An unknown group ends processing after the user info request, so no recent, alert or
		// broadcast follows.
		if (group == null) {
			return;
		}

		BARecent recent = new BARecent();
		recent.setID(response.getMsg().getGroupID());
		recent.setDate(response.getMsg().getDate(true));
		recent.setContent(response.getMsg().getBody());
		if (group.getType() == 2) {
			recent.setType(3);
		} else {
			recent.setType(2);
		}
		BADataHelper.saveRecent(serviceContext, recent);

		// Group IDs are compared case-insensitively here, unlike the exact match used for
		// one-to-one chats.
		if (!mIsChatActive
				|| !response.getMsg().getGroupID()
						.equalsIgnoreCase(mCurrentChatId)) {
			// Function groups alert only when the body contains an "<at>" mention; other groups
			// alert for every incoming message whose status is not 5.
			if (response.getMsg().getDirection() != 1
					&& response.getMsg().getStatus() != 5) {
				// 功能群的消息仅在@时提示
				if (!BAUtils.isFunctionGroup(response.getMsg()
						.getGroupID())
						|| response.getMsg().getBody().contains("<at>")) {
					notifyNewMessage();
				}
			}
		}

		Intent intent = new Intent("com.bellelin.imm.GMsgReceived");
		intent.putExtra("msg",
				response.getMsg());
		intent.putExtra("recent", recent);
		intent.putExtra("msgID",
				response.getMsg().getId());
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupMessageRead(String groupID, String msgID) {
		Intent intent = new Intent("com.bellelin.imm.onGMsgRead");
		intent.putExtra("msgID",
				msgID);
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupMessageSent(BAResponseGMSG message) {

		// Same filter handling as onMessageSent, but with the group broadcasts and
		// updateGroupMsgDateStatus.
		if (message.getFiltererr() == 4) {
			Intent intent = new Intent(
					"com.bellelin.imm.onGMsgSendFailed");
			intent.putExtra(
					"msgID",
					message.getMsgID());
			intent.putExtra("FilterDelete", true);
			this.sendBroadcast(intent);
			return;
		}

		// 更新信息状态
		BADataHelper.updateGroupMsgDateStatus(this,
				message.getMsgID(), message.getMsgDate(), 1);

		Intent intent = new Intent("com.bellelin.imm.onGMsgSendOK");
		intent.putExtra("msgID",
				message.getMsgID());
		intent.putExtra("msgDate",
				message.getMsgDate());
		if (message.getFiltererr() == 2) {
			intent.putExtra("msgContent", message.getContent());
		}
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupMessageSendError(String msgID) {

		Intent intent = new Intent("com.bellelin.imm.onGMsgSendFailed");
		intent.putExtra("msgID",
				msgID);
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupCreated(BAResponseGCT response) {

		Intent intent = new Intent("com.bellelin.imm.OnCreateGroupOK");
		intent.putExtra("groupingID",
				response.getGroup().getID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupInfoFetched(BAResponseGGI response) {

		Intent intent = new Intent("com.bellelin.imm.OnFetchGroupInfo");
		intent.putExtra("groupingID",
				response.getGroup().getID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupExited(BAResponseGET response) {

		Intent intent = new Intent("com.bellelin.imm.onExitGroup");
		intent.putExtra("groupID",
				response.getGroupID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupRenamed(BAResponseGMF response) {

		Intent intent = new Intent("com.bellelin.imm.onRenameGroup");
		intent.putExtra("groupID",
				response.getGroupID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupDeleted(BAResponseGDT response) {

		Intent intent = new Intent("com.bellelin.imm.onDeleteGroup");
		intent.putExtra("groupID",
				response.getGroupID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupOwnerChanged(BAResponseGUO response) {

		Intent intent = new Intent("com.bellelin.imm.onChangeOwner");
		intent.putExtra("groupID",
				response.getGroupID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onAVMeetingReceived(BAResponseNTE_AV_MEETING response) {
		notifyNewMessage();
		Intent intent = new Intent("com.bellelin.imm.OnAVMeetingReceived");
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupNoticeSet(BAResponseGSN response) {
		// Success and failure send different actions carrying the same groupID extra.
		if (response.isCorrect()) {
			Intent intent = new Intent("com.bellelin.imm.OnSetGroupNoticeOK");
			intent.putExtra(
					"groupID",
					response.getGroupID());
			this.sendBroadcast(intent);
		} else {
			Intent intent = new Intent("com.bellelin.imm.OnSetGroupNoticeFail");
			intent.putExtra(
					"groupID",
					response.getGroupID());
			this.sendBroadcast(intent);
		}
	}

	@Override
	public void onGroupNoticeFetched(BAResponseGGN response) {

		Intent intent = new Intent("com.bellelin.imm.onGetGroupNotice");
		intent.putExtra("groupID",
				response.getNotice().getGroupID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupMembersFetched(BAResponseGLU response) {

		Intent intent = new Intent("com.bellelin.imm.onGetGroupMembers");
		intent.putExtra("groupID",
				response.getGroupID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupMembersAdded(BAResponseGIU response) {

		Intent intent = new Intent("com.bellelin.imm.onAddMembers");
		intent.putExtra("groupID",
				response.getGroupID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onGroupMembersRemoved(BAResponseGRU response) {

		Intent intent = new Intent("com.bellelin.imm.onDeleteMembers");
		intent.putExtra("groupID",
				response.getGroupID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onUserInfoChanged(String userID, Map<String, String> userInfo) {
		Intent intent = new Intent("com.bellelin.imm.onUserInfosChanged");
		intent.putExtra("childID",
				userID);
		this.sendBroadcast(intent);
	}

	@Override
	public void onUserInfoFetched(BAResponseGUI response) {

		Intent intent = new Intent("com.bellelin.imm.fetchUserInfos");
		intent.putExtra("childID",
				response.getUserID());
		this.sendBroadcast(intent);
	}

	@Override
	public void onAppListFetched(BAResponseGetApp response) {

		// The app list is parsed from XML content and cast to ArrayList for the Parcelable list
		// extra.
		List<BAApp> appList = BAResponseGetApp.parseXml(response
				.getContent());
		Intent intent = new Intent("com.bellelin.imm.getAppList");
		intent.putParcelableArrayListExtra(
				"appList",
				(ArrayList<? extends Parcelable>) appList);
		this.sendBroadcast(intent);
	}

	@Override
	public void onNoteChanged(String noteInfo) {

		Intent intent = new Intent("com.bellelin.imm.onNoteChanged");
		intent.putExtra("noteInfo", noteInfo);
		sendBroadcast(intent);
	}

	@Override
	public void onPasswordChanged(BAResponsePWD response) {

		Intent intent = new Intent();

		// A null response falls into the else branch, so it is reported as a successful password
		// change.
		if (response != null && !response.isCorrect()) {
			intent.setAction("com.bellelin.imm.onPwdChangeFailed");
		} else {
			intent.setAction("com.bellelin.imm.onPwdChangeSuccess");
		}

		sendBroadcast(intent);
	}

	/**
	 * @param groupID 群ID
	 */
	@Override
	public void onGroupInfosUpdated(String groupID) {
		Intent intent = new Intent("com.bellelin.imm.onUpdateGroupInfos");
		intent.putExtra("groupID", groupID);
		sendBroadcast(intent);
	}

	@Override
	public void onUserStatusChanged(BAUserStatus status) {
		Intent intent = new Intent("com.bellelin.imm.onUserStatusChanged");
		intent.putExtra("childID",
				status.getUserId());
		sendBroadcast(intent);
	}

	@Override
	public void onGroupAddMembersNotice(String groupID,
			List<String> userIDList, List<String> userNameList) {
		Intent intent = new Intent(
				"com.bellelin.imm.onGroupAddMembers");
		// The lists are cast, not copied, to ArrayList for the extras.
		intent.putStringArrayListExtra(
				"userIDList",
				(ArrayList<String>) userIDList);
		intent.putStringArrayListExtra(
				"userNameList",
				(ArrayList<String>) userNameList);
		intent.putExtra(
				"groupID",
				groupID);
		sendBroadcast(intent);
	}

	@Override
	public void onGroupManagersChanged(String groupID, List<String> userIDList, boolean isSetMgr) {
		Intent intent = new Intent("com.bellelin.imm.onGroupChangeManagers");
		intent.putExtra("groupID", groupID);
		intent.putStringArrayListExtra("userIDList", (ArrayList<String>) userIDList);
		intent.putExtra("isSetMgr", isSetMgr);
		sendBroadcast(intent);
	}

	@Override
	public void onGroupOwnerChangeNotice(String groupID, String userID, String info) {
		Intent intent = new Intent("com.bellelin.imm.onGroupChangeOwner");
		intent.putExtra("groupID", groupID);
		intent.putExtra("childID", userID);
		sendBroadcast(intent);
	}

	@Override
	public void onJoinGroup(BAGroup group) {
		Intent intent = new Intent("com.bellelin.imm.onJoinGroup");
		intent.putExtra("groupID", group.getID());
		sendBroadcast(intent);
	}

	@Override
	public void onExitedGroupNotice(String groupID) {
		Intent intent = new Intent("com.bellelin.imm.onExitedGroup");
		intent.putExtra("groupID", groupID);
		sendBroadcast(intent);
	}

	@Override
	public void onGroupInfoUpdated(BAGroup group) {
		Intent intent = new Intent("com.bellelin.imm.onGroupInfoUpdated");
		intent.putExtra("groupID", group.getID());
		sendBroadcast(intent);
	}

	@Override
	public void onFriendAddedToGrouping(BAResponseAUR response) {
		Intent intent = new Intent("com.bellelin.imm.OnAddFriendToGroupingOK");
		intent.putExtra("groupingID", response.getGroupID());
		sendBroadcast(intent);
	}

	@Override
	public void onFriendRemovedFromGrouping(BAResponseRMU response) {
		Intent intent = new Intent("com.bellelin.imm.OnDeleteFriendFromGroupingOK");
		intent.putExtra("groupingID", response.getGroupID());
		sendBroadcast(intent);
	}

	@Override
	public void onFriendGroupingCreated(BAResponseCGR response) {
		Intent intent = new Intent("com.bellelin.imm.OnFriendGroupingCreateOK");
		intent.putExtra("groupingID", response.getGrouping().getID());
		sendBroadcast(intent);
	}

	@Override
	public void onFriendGroupingDeleted(BAResponseDLG response) {
		Intent intent = new Intent("com.bellelin.imm.OnDeleteFriendGroupingOK");
		intent.putExtra("groupingID", response.getGroupID());
		sendBroadcast(intent);
	}

	@Override
	public void onFriendGroupingRemoved(BAResponseNF_RIG response) {
		// Shares its action with onFriendGroupingDeleted, so receivers cannot tell a local delete
		// from a server notice.
		Intent intent = new Intent("com.bellelin.imm.OnDeleteFriendGroupingOK");
		intent.putExtra("groupingID", response.getGroupId());
		sendBroadcast(intent);
	}

	@Override
	public void onFriendMoved(BAResponseMVU response) {
		Intent intent = new Intent("com.bellelin.imm.OnMoveFriendToOtherGroupingOK");
		intent.putExtra("groupingID", response.getNewGroupID());
		sendBroadcast(intent);
	}

	@Override
	public void onFriendInvited(BAResponseIF response) {
		sendBroadcast(new Intent("com.bellelin.imm.inviteFriend"));
	}

	@Override
	public void onFriendDeleted(BAResponseDF response) {
		sendBroadcast(new Intent("com.bellelin.imm.deleteFriend"));
	}

	@Override
	public void onInviteFriendNotice(BAResponseNF_NIVU response) {
		notifyNewMessage();
		sendBroadcast(new Intent("com.bellelin.imm.inviteFriendNotice"));
	}

	@Override
	public void onInviteReplied(BAResponseAORF response) {
		Intent intent = new Intent("com.bellelin.imm.allowOrRefuseInvite");
		String userId = response.getUserId();
		int replyStatus = response.getReplyStatus();
		intent.putExtra("userId", userId);
		intent.putExtra("replyStatus", replyStatus);
		sendBroadcast(intent);
	}

	@Override
	public void onInviteFriendSynced(BAResponseNF_PIVU response) {
		sendBroadcast(new Intent("com.bellelin.imm.inviteFriendMD"));
	}

	@Override
	public void onInviteReplyNotice(BAResponseNF_NIVR response) {
		Intent intent = new Intent("com.bellelin.imm.inviteFriendNIVR");
		intent.putExtra("userId", response.getInvitedUerId());
		intent.putExtra("replyStatus", response.getReplyStatus());
		sendBroadcast(intent);
	}

	@Override
	public void onFriendDeletedNotice(BAResponseNF_NREM response) {
		// onFriendDeletedNotice and onFriendRemovedByOther send the same action.
		sendBroadcast(new Intent("com.bellelin.imm.inviteFriendNREM"));
	}

	@Override
	public void onFriendRemovedByOther(BAResponseNF_REM response) {
		sendBroadcast(new Intent("com.bellelin.imm.inviteFriendNREM"));
	}

	@Override
	public void onInviteReplySynced(BAResponseNF_PIVR response) {
		sendBroadcast(new Intent("com.bellelin.imm.inviteFriendPIVR"));
	}

	@Override
	public void onFriendGroupingCreatedNotice(BAResponseNF_NEG response) {
		sendBroadcast(new Intent("com.bellelin.imm.netCreateFriendGroping"));
	}

	@Override
	public void onFriendGroupingRenamedNotice(BAResponseNF_REG response) {
		sendBroadcast(new Intent("com.bellelin.imm.netRenameFriendGroping"));
	}

	@Override
	public void onFriendGroupingRenamed(BAResponseRNG response) {
		Intent intent = new Intent("com.bellelin.imm.OnRenameFriendGroupingOK");
		intent.putExtra("groupingID", response.getGroupID());
		sendBroadcast(intent);
	}

	@Override
	public void onAVCallReceived(BAResponseNTE_AV_SREQ response) {
		Intent intent = new Intent("com.bellelin.imm.OnAVCallReceived");
		// The command is re-broadcast inside the app and picked up by this service's own receiver,
		// which decides whether to ring.
		intent.putExtra("AVCallCmd", response.getCmd());
		sendBroadcast(intent);
	}

	@Override
	public void onAVCallReplied(BAResponseNTE_AV_SRET response) {
		Intent intent = new Intent("com.bellelin.imm.OnAVCallReplied");
		intent.putExtra("AVCallCmd", response.getCmd());
		sendBroadcast(intent);
	}

	@Override
	public void onAVCallHandledElsewhere(BAResponseNTE_AV_PRET response) {
		Intent intent = new Intent("com.bellelin.imm.OnAVCallReceveByOtherplatform");
		Log.i("kkkkkk", "onAVPlatformOper: " + response.getCmd().getOperation());
		intent.putExtra("AVCallCmd", response.getCmd());
		sendBroadcast(intent);
	}

	@Override
	public void onCollectAdded(String collectID, long createDate) {
		Intent intent = new Intent("com.bellelin.imm.onCollectOK");
		intent.putExtra("collectID", collectID);
		intent.putExtra("collectCreatedate", createDate);
		sendBroadcast(intent);
	}

	@Override
	public void onCollectFailed() {
		sendBroadcast(new Intent("com.bellelin.imm.onCollectFailed"));
	}

	@Override
	public void onCollectListFetched(ArrayList<BACollect> collects) {
		Intent intent = new Intent("com.bellelin.imm.onGetCollectOK");
		Bundle bundle = new Bundle();
		// The collect list is nested in a Bundle under "collectBundle", which is itself the
		// "collectList" extra.
		bundle.putParcelableArrayList("collectBundle", collects);
		intent.putExtra("collectList", bundle);
		sendBroadcast(intent);
	}

	@Override
	public void onCollectListFailed() {
		sendBroadcast(new Intent("com.bellelin.imm.onGetCollectFailed"));
	}

	@Override
	public void onCollectDeleted(int errCode) {
		Intent intent = new Intent("com.bellelin.imm.deleteCollectOK");
		intent.putExtra("collectErrCode", errCode);
		sendBroadcast(intent);
	}

	@Override
	public void onMessageCodeFetched(String target, String codeType, String messageCode) {
		Intent intent = new Intent("com.bellelin.imm.getMessageCodeOK");
		intent.putExtra("messageCode", messageCode);
		sendBroadcast(intent);
	}

	@Override
	public void onMessageCodeFailed() {
		sendBroadcast(new Intent("com.bellelin.imm.getMessageCodeFailed"));
	}

	@Override
	public void onMessageReadResult(BAResponseSMR response) {}

	@Override
	public void onGroupManagerSet(BAResponseGSM response) {
		Intent intent = new Intent("com.bellelin.imm.OnSetGroupManagerOK");
		intent.putExtra("groupID",
				response.getGroupID());
		intent.putStringArrayListExtra(
				"userIDList",
				response.getUserList());
		intent.putExtra("isManager",
				response.isAdmin());
		sendBroadcast(intent);
	}

	@Override
	public void onGroupNickNameSet(BAResponseGSMN response) {
		Intent intent = new Intent("com.bellelin.imm.OnSetGroupNickName");
		intent.putExtra(
				"groupID",
				response.getGroupID());
		intent.putExtra("childID",
				response.getUserID());
		intent.putExtra(
				"nickName",
				response.getNickName());
		sendBroadcast(intent);
	}

	@Override
	public void onGroupNickNameSetInfo(BAResponseGSMNI response) {
		Intent intent = new Intent("com.bellelin.imm.OnSetGroupNickName");
		intent.putExtra(
				"groupID",
				response.getGroupId());
		intent.putExtra("childID",
				response.getUserId());
		intent.putExtra(
				"nickName",
				response.getNickName());
		sendBroadcast(intent);
	}

	@Override
	public void onGroupOrgInfoFetched(BAResponseGOI response) {
	}

	@Override
	public void onGroupOrgMembersFetched(BAResponseGOM response) {
	}

	@Override
	public void onGroupMessageReadResult(BAResponseGSR response) {
	}

	@Override
	public void onShieldListFetched(BAResponseGGMF response) {
		ArrayList<BAShield> shield = response.getShieldList();
		Intent intent = new Intent("com.bellelin.imm.getShield");
		intent.putParcelableArrayListExtra("shieldList",
				shield);
		sendBroadcast(intent);
	}

	@Override
	public void onGroupAVBannerReceived(BAResponseGCU response) {
		// Unlike the other actions this one has no package prefix, and the response object is
		// attached under the same string.
		Intent intent = new Intent("onGroupAvCallBannerReceived");
		intent.putExtra("onGroupAvCallBannerReceived",
				response);
		sendBroadcast(intent);
	}

	@Override
	public void onGroupAVCallCreated(BAResponseGCC response) {
		Intent intent = new Intent(
				"com.bellelin.imm.onGroupAVCallCreateStatus");
		intent.putExtra("com.bellelin.imm.onGroupAVCallCreateStatus",
				response);
		sendBroadcast(intent);
	}

	@Override
	public void onGroupAVCallReceived(BAResponseGNC response) {
		Intent intent = new Intent("com.bellelin.imm.onGroupAVCallReceived");
		// Read back by this service's receiver, which casts the extra to BAResponseGNC and checks
		// isFirst before ringing.
		intent.putExtra("com.bellelin.imm.onGroupAVCallReceived", response);
		sendBroadcast(intent);
	}

	public void onGroupFileShared(BAResponse_NTE_EXTS response) {
		// 收到群共享文件通知，生成一条群消息
		String subject = response.getFromUserName() + "上传了新的群共享文件";
		BAGroupMsg groupMessage = new BAGroupMsg();
		groupMessage.setId(BAUtils.newGuid());
		groupMessage.setGroupID(response.getTargetId());
		groupMessage.setSubject(subject);
		// The millisecond clock is multiplied by 1000: 1,500 ms becomes 1,500,000.
		groupMessage.setDate(System.currentTimeMillis() * 1000);
		groupMessage.setType(11);
		groupMessage.setFlag(0);
		groupMessage.setDirection(0);
		groupMessage.setFromID(response.getFromUserId());
		groupMessage.setFromName(response.getFromUserName());
		groupMessage.setContentType("Text/Btf");
		groupMessage.setStatus(4);
		groupMessage.setSsid(response.getSsid());
		groupMessage.setMsgExtType(BAMessage.MSG_EXT_TYPE_NOTICE);//公告
		// The message is stored before the group lookup, so it stays in the database even when the
		// group is unknown and no recent or broadcast follows.
		BADataHelper.insertGroupMsg(serviceContext, groupMessage);
		String strID = groupMessage.getFromID();
		BAUser user = BADataHelper.getUserById(serviceContext, strID);
		if (user == null) {
			SdkManager.getInstance().getFileHandler()
					.sendChangeStatus(strID, BAUser.DEFAULT_FIELDS);
		}
		BAGroup group = BADataHelper.getGroupById(serviceContext, groupMessage.getGroupID());
		if (group == null) {
			return;
		}
		BARecent recent = new BARecent();
		recent.setID(groupMessage.getGroupID());
		recent.setDate(groupMessage.getDate(true));
		recent.setContent(groupMessage.getBody());
		if (group.getType() == 2) {
			recent.setType(3);
		} else {
			recent.setType(2);
		}
		BADataHelper.saveRecent(serviceContext, recent);
		// Unlike received group messages, function groups never alert for file notices, because
		// there is no mention check here.
		if (!BAUtils.isFunctionGroup(groupMessage.getGroupID())) {
			notifyNewMessage();
		}
		// 给到UI显示
		Intent intent = new Intent("com.bellelin.imm.GMsgReceived");
		intent.putExtra("msg", groupMessage);
		intent.putExtra("recent", recent);
		intent.putExtra("msgID",
				groupMessage.getId());
		this.sendBroadcast(intent);

	}

	@Override
	public void onExtsReceived(BAResponse_NTE_EXTS response) {
		// Only the target type "group" becomes a file-share message; every other target type is
		// treated as an app counter update.
		if ("group".equals(response.getTargetType())) {
			onGroupFileShared(response);
		} else {
			handleAppCountUpdate(response);
		}
	}

	private void handleAppCountUpdate(BAResponse_NTE_EXTS response) {
		BAApp localapp = BADataHelper.getAppByCode(this,
				response.getTargetId());
		// Updates are ignored for app codes that have no local app.
		if (localapp == null) {
			return;
		}
		int count = 0;
		// A body containing "count" is read as a JSON object: {"count":5,"x":1} stores 5. When the
		// substring appears but the key does not, as in {"x":"account"}, the count stays 0 and 0
		// is stored.
		if (response.getBody().contains("count")) {
			try {
				JsonReader reader = new JsonReader(new StringReader(response.getBody()));
				reader.beginObject();
				while (reader.hasNext()) {
					if ("count".equals(reader.nextName())) {
						count = reader.nextInt();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				reader.close();

				localapp.setCount(count);
				BADataHelper.updateAppCount(BAMainService.this, localapp.getCode(), localapp.getCount());
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			try {
				// A body without "count" must be a bare integer, for example "7"; anything else is
				// caught and nothing is stored.
				count = Integer.parseInt(response.getBody());
				localapp.setCount(count);
				BADataHelper.updateAppCount(BAMainService.this, localapp.getCode(), localapp.getCount());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The broadcast goes out even when parsing failed, carrying whatever count the local app
		// object holds.
		Intent intent = new Intent("com.bellelin.imm.appCountUpdate");
		intent.putExtra("appId",
				localapp.getAppId());
		intent.putExtra("appCount",
				localapp.getCount());
		sendBroadcast(intent);

	}

	@Override
	public void onRevokeResult(BAResponseFUN response) {
		Intent intent = new Intent(
				"com.bellelin.imm.OnRevoke");
		intent.putExtra("RevokeErrCode", response.errCode);
		intent.putExtra("com.bellelin.imm.RevokeStatus",
				response.getStatus());
		sendBroadcast(intent);
	}

	@Override
	public void onRevokeNotice(BAResponseNTE_FUN response) {
		Intent intent = new Intent(
				"com.bellelin.imm.OnRevokeNotice");
		Bundle bun = new Bundle();
		bun.putParcelable("revoke", response.getRevokeMsg());
		intent.putExtra("com.bellelin.imm.RevokeMsgId", bun);
		sendBroadcast(intent);
	}

	@Override
	public void onGroupMuted(String childID, String groupID, String isMute) {
		Intent intent = new Intent("com.bellelin.imm.onGroupMuteNotice");
		intent.putExtra("childID", childID);
		intent.putExtra("muteStatus", isMute);
		sendBroadcast(intent);
	}

	@Override
	public void onOnlineStatusChanged(BAResponseOLS response) {
		Intent intent = new Intent("com.bellelin.imm.OnlineChange");
		intent.putExtra("isPcOnline",
				response.isPcIsOnline());
		intent.putExtra("isOfflinePush",
				response.isOfflinePush());
		sendBroadcast(intent);
	}

	@Override
	public void onOfflinePushChanged(boolean isOffline) {
		Intent intent = new Intent("com.bellelin.imm.offlinePushChange");
		intent.putExtra("isOfflinePush", isOffline);
		sendBroadcast(intent);
	}

	@Override
	public void onCustomCommand(BAResponse response) {
		Intent intent = new Intent("com.bellelin.imm.customCMD");
		// A non-zero result code sends only the first parameter as an error; success sends the
		// parameters, the props and the body.
		if (response.getHead().getResultCode() != 0) {
			intent.putExtra("com.bellelin.imm.customCMDErrCode",
					response.getParam(0));
		} else {
			List<String> cmdParams = response.getCmdParams();
			Map<String, String> allProps = response.getAllProps();
			String body = response.getContent();

			// The props map is wrapped in a list, that list in a raw ArrayList, and that in a
			// Bundle, so receivers must unwrap two levels to reach it.
			List<Map<String, String>> thirdProps = new ArrayList<Map<String, String>>();
			thirdProps.add(allProps);
			Bundle propsBundle = new Bundle();
			ArrayList propsList = new ArrayList();
			propsList.add(thirdProps);
			propsBundle.putParcelableArrayList(
					"com.bellelin.imm.customCMDpropsBundle", propsList);
			intent.putStringArrayListExtra(
					"com.bellelin.imm.customCMDParams",
					(ArrayList<String>) cmdParams);
			intent.putExtra("com.bellelin.imm.customCMDprops",
					propsBundle);
			intent.putExtra("com.bellelin.imm.customCMDBody", body);
		}

		sendBroadcast(intent);
	}

	/**
	 * Static so that call screens can switch ringing suppression without binding to the service.
	 */
	public static void setAVCallActive(boolean active) {
		sAVCallActive = active;
	}

	@Override
	public void onSessionExpired() {
		// The broadcast is sent immediately, while the SDK stop is posted to the handler and runs
		// after this callback returns.
		mHandler.postDelayed(mLogoutRunnable, 0);
		sendBroadcast(new Intent("com.bellelin.imm.ActiveLogout"));
	}

	@Override
	public void onServerRestart() {
		sendBroadcast(new Intent("com.bellelin.imm.autoLogin"));
	}

	@Override
	public void onForceOut(boolean isForceOutByBus) {
		// Unlike onSessionExpired, the SDK is stopped synchronously right after the broadcast.
		mLoginInProgress = false;
		Intent intent = new Intent("com.bellelin.imm.forceout");
		intent.putExtra("isForceOut", isForceOutByBus);
		sendBroadcast(intent);
		// 停止服务
		SdkManager.getInstance().stop();
	}

	@Override
	public void onForceOutByManager() {
		// Same sequence as onForceOut, without the extra that tells which kind of force-out
		// happened.
		mLoginInProgress = false;
		sendBroadcast(new Intent("com.bellelin.imm.forceoutByManager"));
		// 强制登出后，停止服务
		SdkManager.getInstance().stop();
	}
}
