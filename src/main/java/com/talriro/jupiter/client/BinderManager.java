/*
 * Starts and binds a background service, drives it through the IWDInterface binder, and fans out
 * the events that service pushes back to listeners registered in the app process. init stores the
 * config and calls bindService. When the connection arrives, initSDK sends the config as JSON and
 * registers four remote listener stubs, and the activity lifecycle handler is attached with the
 * new binder. Each stub, and dealPushMsg for pushes that arrive by another route, hands a raw JSON
 * string to a deal method, which parses it and posts delivery to the main thread. mBinder is the
 * shared state that every remote call checks first; while it is null, checkBinder starts a rebind
 * and the call is dropped.
 */
package com.talriro.jupiter.client;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.talriro.jupiter.IWDChannelStatusListener;
import com.talriro.jupiter.IWDInterface;
import com.talriro.jupiter.IWDMessageListener;
import com.talriro.jupiter.IWDRoomMessageListener;
import com.talriro.jupiter.IWDSystemMessageListener;
import com.talriro.jupiter.bean.system.WYFriendApplyNotice;
import com.talriro.jupiter.bean.system.WYFriendNotice;
import com.talriro.jupiter.bean.system.WYGroupNotice;
import com.talriro.jupiter.bean.system.WYGroupUserInfoNotice;
import com.talriro.jupiter.bean.system.WYGroupUserJoinOrRemoveNotice;
import com.talriro.jupiter.bean.system.WYGroupUserNotice;
import com.talriro.jupiter.bean.system.WYGroupUserQuitNotice;
import com.talriro.jupiter.bean.system.WYGroupUserSyncNotice;
import com.talriro.jupiter.callback.OnAIDLBindStatusListener;
import com.talriro.jupiter.callback.OnIMChannelStatusListener;
import com.talriro.jupiter.callback.OnIMMessageListener;
import com.talriro.jupiter.callback.OnIMSystemMessageListener;
import com.talriro.jupiter.callback.WDCallBack;
import com.talriro.jupiter.callback.room.OnIMRoomMessageListener;
import com.talriro.jupiter.callback.system.GroupUserListJoinListener;
import com.talriro.jupiter.callback.system.OnFriendAddListener;
import com.talriro.jupiter.callback.system.OnFriendApplyAddListener;
import com.talriro.jupiter.callback.system.OnFriendApplyUpdateListener;
import com.talriro.jupiter.callback.system.OnFriendDeleteListener;
import com.talriro.jupiter.callback.system.OnFriendUpdateListener;
import com.talriro.jupiter.callback.system.OnGroupAddListener;
import com.talriro.jupiter.callback.system.OnGroupDeleteListener;
import com.talriro.jupiter.callback.system.OnGroupUpdateListener;
import com.talriro.jupiter.callback.system.OnGroupUserAddListener;
import com.talriro.jupiter.callback.system.OnGroupUserDeleteListener;
import com.talriro.jupiter.callback.system.OnGroupUserInfoChangeListener;
import com.talriro.jupiter.callback.system.OnGroupUserUpdateListener;
import com.talriro.jupiter.constant.ChannelStatus;
import com.talriro.jupiter.constant.WDProperites;
import com.talriro.jupiter.core.AppLifecycleHandler;
import com.talriro.jupiter.core.MsgPushManager;
import com.talriro.jupiter.core.Response;
import com.talriro.jupiter.core.WDService;
import com.talriro.jupiter.response.OfflineMsgResponse;
import com.talriro.jupiter.response.live.RoomReceivedMessage;
import com.talriro.jupiter.response.live.RoomReceivedMessageData;
import com.talriro.jupiter.utils.ListUtils;
import com.talriro.jupiter.utils.StringUtils;
import com.talriro.jupiter.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: the binder, the config and every listener list live in the one eagerly
 * created instance, so all callers share one service connection and one set of registrations.
 */
public class BinderManager {
    private static final String TAG = "BinderManager";
    /**
     * Created when the class loads. The private constructor below keeps this the only instance, so
     * getInstance never returns null.
     */
    private static BinderManager sBinderManager = new BinderManager();
    /**
     * Remote proxy to the service. It is null before the first connection, after a disconnect and
     * after unInit, which is why every remote call first passes through checkBinder.
     */
    private IWDInterface mBinder;
    /**
     * Application context set by init. bindService returns early while this is null, so nothing
     * connects before init runs.
     */
    private Context mContext;
    /**
     * Rebuilt on every bindService attempt and kept so that unInit can stop the same service
     * component it started.
     */
    private Intent intent;
    /**
     * Single slot, not a list: each setter call replaces the previous listener.
     */
    private OnAIDLBindStatusListener aidlBindStatusListener;
    /**
     * Typed system-notice lists stay null until their first add call; dispatch checks each one
     * with ListUtils.isNotEmpty before posting.
     */
    private List<OnFriendAddListener> mFriendAddListeners;
    private List<OnFriendApplyUpdateListener> mFriendApplyUpdateListeners;
    private List<OnFriendDeleteListener> mFriendDeleteListeners;
    private List<OnFriendUpdateListener> mFriendUpdateListeners;
    private List<OnGroupAddListener> mGroupAddListeners;
    private List<OnGroupDeleteListener> mGroupDeleteListeners;
    private List<OnGroupUpdateListener> mGroupUpdateListeners;
    private List<OnGroupUserAddListener> mGroupUserAddListeners;
    private List<OnGroupUserDeleteListener> mGroupUserDeleteListeners;
    private List<OnGroupUserUpdateListener> mGroupUserUpdateListeners;
    private List<OnGroupUserInfoChangeListener> mGroupUserInfoChangeListeners;
    /**
     * Shared by four notice types (user join, quit, remove and sync complete), each of which calls
     * a different method on the same listeners.
     */
    private List<GroupUserListJoinListener> mGroupUserListJoinListeners;
    protected List<OnFriendApplyAddListener> mFriendApplyAddListeners;
    /**
     * One shared Gson instance, used to parse typed notice content and offline message payloads.
     */
    private Gson mGson = new Gson();
    /**
     * Android delivers ServiceConnection callbacks on the main thread, so these two methods never
     * run at the same time as each other or as posted listener deliveries.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d(TAG, "connected");
            // asInterface returns the local object when the service lives in this process and a
            // proxy otherwise; callers use mBinder the same way in both cases.
            mBinder = IWDInterface.Stub.asInterface(iBinder);
            // This must come after mBinder is assigned; otherwise checkBinder inside initSDK would
            // see null, start another bind and skip initialization.
            initSDK();
            // Reattaches the activity lifecycle handler so that it uses the new binder rather than
            // the proxy from an earlier connection.
            registerAppLifecycleHandler();

            // Notified last, so by the time the app hears about the connection, the config has
            // been sent and the remote listeners are registered, and remote calls can be made at
            // once.
            if (aidlBindStatusListener != null) {
                aidlBindStatusListener.onServiceConnected();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // Cleared before rebinding so that bindService below passes its mBinder == null test
            // and issues a new bind. Calls made in the meantime fail fast through checkBinder.
            mBinder = null;
            // Reconnects immediately. bindService also calls startService again, so the service is
            // asked to start as well as to rebind.
            bindService();
            if (aidlBindStatusListener != null) {
                aidlBindStatusListener.onServiceDisconnected();
            }
        }
    };

    /**
     * These stubs are called on binder threads. They only log and forward; the deal methods
     * perform the hop to the main thread through mHandler.
     */
    private IWDSystemMessageListener mIWDSystemMessageListener = new IWDSystemMessageListener.Stub() {
        @Override
        public void onSystemMessageReceived(String message) throws RemoteException {
            Log.d(TAG, "onSystemMessageReceived  >>> " + message);
            dealSysMsgPush(message);
        }
    };

    private IWDChannelStatusListener mIWDChannelStatusListener = new IWDChannelStatusListener.Stub() {
        @Override
        public void onChannelStatus(int channelStatus, long lastLoginedTs) throws RemoteException {
            Log.d(TAG, "onChannelStatus: channelStatus >>> " + channelStatus);
            dealChannelStatus(channelStatus, lastLoginedTs);
        }
    };


    private IWDMessageListener mIWDMessageListener = new IWDMessageListener.Stub() {
        @Override
        public void onMessageReceived(String message) throws RemoteException {
            Log.d(TAG, "onMessageReceived: msg >>> " + message);
            dealChatMsgReceived(message);
        }
    };

    private IWDRoomMessageListener mIWDRoomMessageListener = new IWDRoomMessageListener.Stub() {
        @Override
        public void onRoomMsgReceived(String message) throws RemoteException {
            Log.d(TAG, "onRoomMsgReceived: msg >>> " + message);
            dealRoomMsgReceived(message);
        }
    };

    /**
     * Bound to the main looper: every listener callback in this class is posted here, so listeners
     * run on the UI thread in posting order and never on binder threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first connection and reused afterwards; only its binder is swapped on each
     * reconnect.
     */
    private AppLifecycleHandler lifecycleHandler;

    /**
     * These four general lists are created at declaration and never reassigned to null, which is
     * why removeAllListeners can clear them without null checks.
     */
    protected List<OnIMMessageListener> mIMMessageListeners = new ArrayList<>();
    protected List<OnIMChannelStatusListener> mIMChannelStatusListeners = new ArrayList<>();
    protected List<OnIMSystemMessageListener> mIMSystemMessageListeners = new ArrayList<>();
    protected List<OnIMRoomMessageListener> mIMRoomMessageListeners = new ArrayList<>();

    /**
     * Set by init and serialized by initSDK on every connect, so init must run before the first
     * connection can initialize the service.
     */
    protected WDConfigInner mWDConfigInner;

    private BinderManager() {
    }

    public static BinderManager getInstance() {
        return sBinderManager;
    }

    public void setAidlBindStatusListener(OnAIDLBindStatusListener aidlBindStatusListener) {
        this.aidlBindStatusListener = aidlBindStatusListener;
    }

    /**
     * Order matters: the config and context are stored before bindService, because bindService
     * returns early without a context and initSDK reads mWDConfigInner once the connection
     * arrives. Binding is asynchronous, so the binder is still null when this method returns.
     */
    public void init(WDConfigInner wdConfig) {
        mWDConfigInner = wdConfig;
        mContext = wdConfig.application.getApplicationContext();
        WDProperites.init(mContext, mWDConfigInner);
        bindService();
        UserInfoUtils.initUserInfo(mContext);
    }

    /**
     * May return null; see mBinder for when that happens.
     */
    public IWDInterface getBinder() {
        return mBinder;
    }

    /**
     * Starts the service and then binds to it. A started service keeps running after every binding
     * is gone, until stopService is called. A second call while connected repeats startService but
     * skips the bind.
     */
    public void bindService() {
        if (mContext == null) {
            return;
        }
        try {
            intent = new Intent(mContext, WDService.class);
            // startService can throw, for example when the platform refuses a background start.
            // This inner catch keeps that failure from skipping the bind attempt below.
            try {
                mContext.startService(intent);
                Log.d(TAG, "startService");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bind is issued only when there is no live binder, so an existing connection is
            // not bound a second time.
            if (mBinder == null) {
                mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                Log.d(TAG, "bindService");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the activity lifecycle handler with the application, passing it the current
     * binder.
     */
    private void registerAppLifecycleHandler() {
        // Activity lifecycle callbacks can only be registered on an Application, so any other
        // context type skips this step entirely.
        if(!(mContext instanceof Application)) return;
        // registerActivityLifecycleCallbacks exists only from API 14 onwards.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
        if(lifecycleHandler == null){
            lifecycleHandler = new AppLifecycleHandler(mBinder);
        }else{
            ((Application)mContext).unregisterActivityLifecycleCallbacks(lifecycleHandler);
            lifecycleHandler.setBinder(mBinder);
        }
        ((Application)mContext).registerActivityLifecycleCallbacks(lifecycleHandler);
    }

    /**
     * Sends the serialized config to the service, then registers the system, channel status, chat
     * and room listener stubs, in that order. A RemoteException at any step skips the remaining
     * steps; if init itself throws, no listener is registered. With no binder, it triggers a
     * rebind and returns, and the connection callback calls it again.
     */
    public void initSDK() {
        if (!checkBinder()) return;

        try {

            mBinder.init(mWDConfigInner.toJson());
            mBinder.registerSystemMessageListener(mIWDSystemMessageListener);
            mBinder.registerChannelStatusListener(mIWDChannelStatusListener);
            mBinder.registerChatMessageListener(mIWDMessageListener);
            mBinder.registerRoomMessageListener(mIWDRoomMessageListener);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tears down the session. It asks the service to uninitialize, then unbinds and stops the
     * service. It does nothing beyond starting a rebind when no binder exists.
     */
    public void unInit(){
        if (!checkBinder()) {
            return;
        }
        try {
            mBinder.unInit();
            Log.d(TAG, "unInit");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // An explicit unbindService does not fire onServiceDisconnected, so the automatic rebind
        // in that callback is not triggered. stopService is still needed because the service was
        // also started. Once mBinder is cleared, the next call through checkBinder binds again.
        if(mContext!=null && mServiceConnection!=null && intent!=null) {
            mContext.unbindService(mServiceConnection);
            Log.d(TAG, "unbindService");
            mContext.stopService(intent);
            Log.d(TAG, "stopService");
            mBinder = null;
        }
    }

    /**
     * Routes a push that arrived outside the binder listener stubs by its type. json is used only
     * for chat and system messages, and channelStatus and lastLoginedTs only for channel status.
     * Any other msgType is dropped silently, and there is no room message route here.
     */
    public void dealPushMsg(int msgType,String json, int channelStatus, long lastLoginedTs){
        if (msgType==MsgPushManager.MsgPushType.CHAT_MSG.getVal()) {
            dealChatMsgReceived(json);
        } else if(msgType==MsgPushManager.MsgPushType.SYS_MSG.getVal()) {
            dealSysMsgPush(json);
        } else if(msgType==MsgPushManager.MsgPushType.CHANNEL_STATUS.getVal()) {
            dealChannelStatus(channelStatus, lastLoginedTs);
        }
    }

    /**
     * Parses a system message, delivers it to every general system listener, then also to the
     * typed listeners that match its type.
     */
    private void dealSysMsgPush(String json){
        final WDSystemMessage wdSystemMessage = new WDSystemMessage.Builder(json).build();
        // A switch on a null enum throws NullPointerException. Substituting undefined, which has
        // no case below, sends such messages through the default branch instead.
        if(wdSystemMessage.getSystemMsgType() == null){
            wdSystemMessage.setSystemMsgType(WDSystemMessage.SystemMsgType.undefined);
        }


        // General listeners receive every system message, whatever its type, before any typed
        // delivery is posted. Both posts run on the main thread in that order.
        if (ListUtils.isNotEmpty(mIMSystemMessageListeners)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The copy is taken inside run, on the main thread, so a listener that adds or
                    // removes itself during the call does not cause a
                    // ConcurrentModificationException in this loop.
                    for (OnIMSystemMessageListener listener : new ArrayList<>(mIMSystemMessageListeners)) {
                        if (listener != null) {
                            listener.onSystemMessageReceived(wdSystemMessage);
                        }
                    }
                }
            });
        }




        switch (wdSystemMessage.getSystemMsgType()) {
            case FriendApplyAddNotice://申请加好友

                if (ListUtils.isNotEmpty(mFriendApplyAddListeners)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnFriendApplyAddListener listener : new ArrayList<>(mFriendApplyAddListeners)) {
                                if (listener != null) {
                                    // The content is parsed again for each listener, so each
                                    // listener gets its own object and changes made by one are not
                                    // seen by the next. Malformed content makes Gson throw inside
                                    // run, which stops delivery to the listeners that follow.
                                    listener.OnFriendApplyAdd(mGson.fromJson(wdSystemMessage.getContent(), WYFriendApplyNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            // The update notice reuses the same WYFriendApplyNotice bean as the apply-add notice.
            case FriendApplyUpdateNotice:
                if (ListUtils.isNotEmpty(mFriendApplyUpdateListeners)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            for (OnFriendApplyUpdateListener listener : new ArrayList<>(mFriendApplyUpdateListeners)) {
                                if (listener != null) {
                                    listener.OnFriendApplyUpdate(mGson.fromJson(wdSystemMessage.getContent(), WYFriendApplyNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            // Friend add, delete and update all parse the content into WYFriendNotice and differ
            // only in the list and the callback method.
            case FriendAddNotice:
                if (ListUtils.isNotEmpty(mFriendAddListeners)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            for (OnFriendAddListener listener : new ArrayList<>(mFriendAddListeners)) {
                                if (listener != null) {
                                    listener.OnFriendAdd(mGson.fromJson(wdSystemMessage.getContent(), WYFriendNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            case FriendDeleteNotice:
                if (ListUtils.isNotEmpty(mFriendDeleteListeners)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            for (OnFriendDeleteListener listener : new ArrayList<>(mFriendDeleteListeners)) {
                                if (listener != null) {
                                    listener.OnFriendDelete(mGson.fromJson(wdSystemMessage.getContent(), WYFriendNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            case FriendUpdateNotice:
                if (ListUtils.isNotEmpty(mFriendUpdateListeners)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            for (OnFriendUpdateListener listener : new ArrayList<>(mFriendUpdateListeners)) {
                                if (listener != null) {
                                    listener.OnFriendUpdate(mGson.fromJson(wdSystemMessage.getContent(), WYFriendNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            // Group add, delete and update share the WYGroupNotice bean, each with its own
            // listener list.
            case GroupAddNotice:
                if (ListUtils.isNotEmpty(mGroupAddListeners)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            for (OnGroupAddListener listener : new ArrayList<>(mGroupAddListeners)) {
                                if (listener != null) {
                                    listener.OnGroupAdd(mGson.fromJson(wdSystemMessage.getContent(), WYGroupNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            case GroupDelNotice:
                if (ListUtils.isNotEmpty(mGroupDeleteListeners)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            for (OnGroupDeleteListener listener : new ArrayList<>(mGroupDeleteListeners)) {
                                if (listener != null) {
                                    listener.OnGroupDelete(mGson.fromJson(wdSystemMessage.getContent(), WYGroupNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            case GroupUpdateNotice:
                if (ListUtils.isNotEmpty(mGroupUpdateListeners)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            for (OnGroupUpdateListener listener : new ArrayList<>(mGroupUpdateListeners)) {
                                if (listener != null) {
                                    listener.OnGroupUpdate(mGson.fromJson(wdSystemMessage.getContent(), WYGroupNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            // Group user add, delete and update share WYGroupUserNotice, each with its own
            // listener list.
            case GroupUserAddNotice:
                if (ListUtils.isNotEmpty(mGroupUserAddListeners)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            for (OnGroupUserAddListener listener : new ArrayList<>(mGroupUserAddListeners)) {
                                if (listener != null) {
                                    listener.OnGroupUserAdd(mGson.fromJson(wdSystemMessage.getContent(), WYGroupUserNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            case GroupUserDeleteNotice:
                if (ListUtils.isNotEmpty(mGroupUserDeleteListeners)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            for (OnGroupUserDeleteListener listener : new ArrayList<>(mGroupUserDeleteListeners)) {
                                if (listener != null) {
                                    listener.OnGroupUserDelete(mGson.fromJson(wdSystemMessage.getContent(), WYGroupUserNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            case GroupUserUpdateNotice:
                if (ListUtils.isNotEmpty(mGroupUserUpdateListeners)) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run(){
                            for (OnGroupUserUpdateListener listener : new ArrayList<>(mGroupUserUpdateListeners)) {
                                if (listener != null) {
                                    listener.OnGroupUserUpdate(mGson.fromJson(wdSystemMessage.getContent(), WYGroupUserNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            // The info change notice has its own bean, WYGroupUserInfoNotice, and its own list.
            case GroupUserInfoChangeNotice:
                if (ListUtils.isNotEmpty(mGroupUserInfoChangeListeners)) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnGroupUserInfoChangeListener listener : new ArrayList<>(mGroupUserInfoChangeListeners)) {
                                if (listener != null) {
                                    listener.OnGroupUserInfoChange(mGson.fromJson(wdSystemMessage.getContent(), WYGroupUserInfoNotice.class));
                                }
                            }
                        }
                    });
                }
                break;
            // From here on, all four cases read mGroupUserListJoinListeners. A listener added
            // there receives join, quit, remove and sync-complete events, each through a different
            // method. Join and remove share the WYGroupUserJoinOrRemoveNotice bean.
            case GroupUserJoinNotice:
                if (ListUtils.isNotEmpty(mGroupUserListJoinListeners)) {
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          for (GroupUserListJoinListener listener : new ArrayList<>(mGroupUserListJoinListeners)) {
                                              if (listener != null) {
                                                  listener.GroupUserJoinNotice(mGson.fromJson(wdSystemMessage.getContent(), WYGroupUserJoinOrRemoveNotice.class));
                                              }
                                          }
                                      }
                                  }
                    );
                }
                break;
            case GroupUserQuitNotice:
                if (ListUtils.isNotEmpty(mGroupUserListJoinListeners)) {
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          for (GroupUserListJoinListener listener : new ArrayList<>(mGroupUserListJoinListeners)) {
                                              if (listener != null) {
                                                  listener.GroupUserQuitNotice(mGson.fromJson(wdSystemMessage.getContent(), WYGroupUserQuitNotice.class));
                                              }
                                          }
                                      }
                                  }
                    );
                }
                break;
            case GroupUserRemoveNotice:
                if (ListUtils.isNotEmpty(mGroupUserListJoinListeners)) {
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          for (GroupUserListJoinListener listener : new ArrayList<>(mGroupUserListJoinListeners)) {
                                              if (listener != null) {
                                                  listener.GroupUserRemoveNotice(mGson.fromJson(wdSystemMessage.getContent(), WYGroupUserJoinOrRemoveNotice.class));
                                              }
                                          }
                                      }
                                  }
                    );
                }
                break;
            // Sync completion parses the content into its own WYGroupUserSyncNotice bean.
            case GroupUserSyncComplete:
                if (ListUtils.isNotEmpty(mGroupUserListJoinListeners)) {
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          for (GroupUserListJoinListener listener : new ArrayList<>(mGroupUserListJoinListeners)) {
                                              if (listener != null) {
                                                  listener.GroupUserSyncComplete(mGson.fromJson(wdSystemMessage.getContent(), WYGroupUserSyncNotice.class));
                                              }
                                          }
                                      }
                                  }
                    );
                }
                break;
            // undefined, and any type without a case, reaches only the general system listeners
            // notified above.
            default:
                break;
        }
    }

    /**
     * Parses the envelope with Response.Builder and routes on its msgType. For example, msgType 2
     * becomes a WDMessage whose chat type is set to 2, and msgType 7 goes to onBusinessMsgReceived
     * with the whole Response.
     */
    private void dealChatMsgReceived(String message) {
        final Response response = new Response.Builder(message).build();
        // 4/3: offline messages, 2/1: chat messages, 5: custom messages, others: business messages
        if (response.getMsgType() == 4 || response.getMsgType() == 3) {
            if (ListUtils.isNotEmpty(mIMMessageListeners)) {
                // Parsed only when listeners exist, on the calling thread. Listeners receive only
                // the envelope type, the message count and the sid, not the messages themselves.
                final OfflineMsgResponse offlineMsgResponse = mGson.fromJson(response.getData(), OfflineMsgResponse.class);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnIMMessageListener listener : new ArrayList<>(mIMMessageListeners)) {
                            if (listener != null) {
                                listener.onChatOfflineMsgReceived(response.getMsgType(), offlineMsgResponse.msgNum, offlineMsgResponse.sid);
                            }
                        }
                    }
                });
            }
        } else if (response.getMsgType() == 2 || response.getMsgType() == 1) {
            // Unlike the offline branch, this parses even when no listener is registered, and it
            // uses a fresh Gson instance rather than mGson.
            final WDMessage chatMessage = new Gson().fromJson(response.getData(), WDMessage.class);
            // Copies the envelope type onto the message so listeners can tell type 1 from type 2
            // without seeing the envelope.
            chatMessage.setChatType(response.getMsgType());
            if (ListUtils.isNotEmpty(mIMMessageListeners)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnIMMessageListener listener : new ArrayList<>(mIMMessageListeners)) {
                            if (listener != null) {
                                listener.onChatMessageReceived(chatMessage);
                            }
                        }
                    }
                });
            }
        } else if (response.getMsgType() == 5) {
            // Builds one WDCustomMessage from each element of the data's "list" array. A
            // JSONException is caught and keeps whatever entries were added before it, which may
            // be none. For example, a three-element list yields three entries. The same List
            // instance is passed to every listener.
            final List<WDCustomMessage> customMessageList = new ArrayList<WDCustomMessage>();
            try {
                JSONObject dataTmpObjs = new JSONObject(response.getData());
                JSONArray msgListArr = dataTmpObjs.optJSONArray("list");
                for(int i=0; i<msgListArr.length(); i++){
                    WDCustomMessage dataObj = WDCustomMessage.parserByJsonObj(msgListArr.optJSONObject(i));
                    customMessageList.add(dataObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty result ends the method, so listeners never receive an empty custom message
            // list.
            if(ListUtils.isEmpty(customMessageList)){
                return ;
            }

            if (ListUtils.isNotEmpty(mIMMessageListeners)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnIMMessageListener listener : new ArrayList<>(mIMMessageListeners)) {
                            if (listener != null) {
                                listener.onCustomMsgReceived(customMessageList);
                            }
                        }
                    }
                });
            }
        } else {
            // Every msgType other than 1 to 5 is delivered as a business message carrying the
            // unparsed Response.
            if (ListUtils.isNotEmpty(mIMMessageListeners)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnIMMessageListener listener : new ArrayList<>(mIMMessageListeners)) {
                            if (listener != null) {
                                listener.onBusinessMsgReceived(response);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Converts the raw int to a ChannelStatus on the calling thread, then posts it with the last
     * login timestamp to every channel status listener. lastLoginedTs is final so the posted
     * Runnable can capture it.
     */
    private void dealChannelStatus(int channelStatus, final long lastLoginedTs) {
        final ChannelStatus status = ChannelStatus.getChannelStatusByVal(channelStatus);
        if (ListUtils.isNotEmpty(mIMChannelStatusListeners)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnIMChannelStatusListener listener : new ArrayList<>(mIMChannelStatusListeners)) {
                        if (listener != null) {
                            listener.onChannelStatus(status, lastLoginedTs);
                        }
                    }
                }
            });
        }
    }

    /**
     * The parse is done inside the loop, on the main thread, once per listener. The outer JSON's
     * data field is itself a JSON string and is parsed a second time, and its list is handed over.
     * Each listener gets a freshly parsed list, and a JSONException skips only that listener's
     * callback before the loop moves on.
     */
    private void dealRoomMsgReceived(final String message){
        if (ListUtils.isNotEmpty(mIMRoomMessageListeners)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnIMRoomMessageListener listener : new ArrayList<>(mIMRoomMessageListeners)) {
                        if (listener != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(message);
                                RoomReceivedMessage roomReceivedMessage = new RoomReceivedMessage().parse(jsonObj);
                                RoomReceivedMessageData roomReceivedMessageData = new RoomReceivedMessageData().parse(new JSONObject(roomReceivedMessage.data));
                                listener.roomMsgReceived(roomReceivedMessageData.list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Shorthand for the callback variant with no callback to notify.
     */
    protected boolean checkBinder() {
        return checkBinder(null);
    }

    /**
     * Returns true only when a binder is present. Otherwise it starts a new bind and reports
     * onError(null), so error handlers must accept a null argument. The operation is not queued;
     * callers must retry once onServiceConnected reaches the bind status listener.
     */
    protected boolean checkBinder(WDCallBack callBack) {
        if (mBinder == null) {
            Log.d(TAG, "mBinder is null");
            bindService();
            if (callBack != null) {
                callBack.onError(null);
            }
            return false;
        }
        return true;
    }

    /**
     * Asks the service to end itself through killSelf. mBinder is not cleared here. If the
     * service's process dies, Android reports onServiceDisconnected, whose handler above clears
     * the binder and rebinds.
     */
    public void killJupiterProcess() {
        if (!checkBinder())  {
            Log.d(TAG, "mBinder is null");
            return;
        }
        try {
            mBinder.killSelf();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the list lazily when it is null. Duplicates are not filtered: a listener added twice
     * is called twice for each event. Lists are plain ArrayLists with no locking.
     */
    public void addMessageListener(OnIMMessageListener listener) {
        if (listener != null) {
            if (mIMMessageListeners == null) mIMMessageListeners = new ArrayList<>();
            mIMMessageListeners.add(listener);
        }
    }

    /**
     * Returns false for a null listener, an empty or null list, or a listener that is not present.
     * List.remove drops only the first occurrence, so a listener added twice needs two calls.
     */
    public boolean removeMessageListener(OnIMMessageListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mIMMessageListeners)) return false;
            return mIMMessageListeners.remove(listener);
        }
        return false;
    }

    /**
     * Same add pattern for channel status listeners; this list is never null, so the lazy creation
     * branch is not reached.
     */
    public void addChannelStatusListener(OnIMChannelStatusListener listener) {
        if (listener != null) {
            if (mIMChannelStatusListeners == null) mIMChannelStatusListeners = new ArrayList<>();
            mIMChannelStatusListeners.add(listener);
        }
    }

    public boolean removeChannelStatusListener(OnIMChannelStatusListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mIMChannelStatusListeners)) return false;
            return mIMChannelStatusListeners.remove(listener);
        }
        return false;
    }

    /**
     * System message listeners registered here receive every system notice, including the typed
     * ones that also go to the lists below.
     */
    public void addSystemMessageListener(OnIMSystemMessageListener listener) {
        if (listener != null) {
            if (mIMSystemMessageListeners == null) mIMSystemMessageListeners = new ArrayList<>();
            mIMSystemMessageListeners.add(listener);
        }
    }

    public boolean removeSystemMessageListener(OnIMSystemMessageListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mIMSystemMessageListeners)) return false;
            return mIMSystemMessageListeners.remove(listener);
        }
        return false;
    }

    /**
     * Room listeners each trigger a separate parse of the incoming room message when it is
     * delivered.
     */
    public void addRoomMessageListener(OnIMRoomMessageListener listener) {
        if (listener != null) {
            if (mIMRoomMessageListeners == null) mIMRoomMessageListeners = new ArrayList<>();
            mIMRoomMessageListeners.add(listener);
        }
    }

    public boolean removeRoomMessageListener(OnIMRoomMessageListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mIMRoomMessageListeners)) return false;
            return mIMRoomMessageListeners.remove(listener);
        }
        return false;
    }

    /**
     * The first add creates the list. Until then, dispatch finds it empty and posts nothing for
     * this notice type.
     */
    public void addFriendApplyAddListener(OnFriendApplyAddListener listener) {
        if (listener != null) {
            if (mFriendApplyAddListeners == null) mFriendApplyAddListeners = new ArrayList<>();
            mFriendApplyAddListeners.add(listener);
        }
    }

    public boolean removeFriendApplyAddListener(OnFriendApplyAddListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mFriendApplyAddListeners)) return false;
            return mFriendApplyAddListeners.remove(listener);
        }
        return false;
    }

    /**
     * Same lazy create-and-append pattern; duplicates are allowed here too.
     */
    public void addFriendApplyUpdateListener(OnFriendApplyUpdateListener listener) {
        if (listener != null) {
            if (mFriendApplyUpdateListeners == null) mFriendApplyUpdateListeners = new ArrayList<>();
            mFriendApplyUpdateListeners.add(listener);
        }
    }

    public boolean removeFriendApplyUpdateListener(OnFriendApplyUpdateListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mFriendApplyUpdateListeners)) return false;
            return mFriendApplyUpdateListeners.remove(listener);
        }
        return false;
    }

    public void addFriendAddListener(OnFriendAddListener listener) {
        if (listener != null) {
            if (mFriendAddListeners == null) mFriendAddListeners = new ArrayList<>();
            mFriendAddListeners.add(listener);
        }
    }

    /**
     * Returns false when the list was never created, since ListUtils.isEmpty is checked before
     * remove is called on it.
     */
    public boolean removeFriendAddListener(OnFriendAddListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mFriendAddListeners)) return false;
            return mFriendAddListeners.remove(listener);
        }
        return false;
    }

    public void addFriendDeleteListener(OnFriendDeleteListener listener) {
        if (listener != null) {
            if (mFriendDeleteListeners == null) mFriendDeleteListeners = new ArrayList<>();
            mFriendDeleteListeners.add(listener);
        }
    }

    public boolean removeFriendDeleteListener(OnFriendDeleteListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mFriendDeleteListeners)) return false;
            return mFriendDeleteListeners.remove(listener);
        }
        return false;
    }

    public void addFriendUpdateListener(OnFriendUpdateListener listener) {
        if (listener != null) {
            if (mFriendUpdateListeners == null) mFriendUpdateListeners = new ArrayList<>();
            mFriendUpdateListeners.add(listener);
        }
    }

    public boolean removeFriendUpdateListener(OnFriendUpdateListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mFriendUpdateListeners)) return false;
            return mFriendUpdateListeners.remove(listener);
        }
        return false;
    }

    /**
     * Group add listeners receive their own parsed WYGroupNotice for each group add notice.
     */
    public void addGroupAddListener(OnGroupAddListener listener) {
        if (listener != null) {
            if (mGroupAddListeners == null) mGroupAddListeners = new ArrayList<>();
            mGroupAddListeners.add(listener);
        }
    }

    public boolean removeGroupAddListener(OnGroupAddListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mGroupAddListeners)) return false;
            return mGroupAddListeners.remove(listener);
        }
        return false;
    }

    public void addGroupDeleteListener(OnGroupDeleteListener listener) {
        if (listener != null) {
            if (mGroupDeleteListeners == null) mGroupDeleteListeners = new ArrayList<>();
            mGroupDeleteListeners.add(listener);
        }
    }

    public boolean removeGroupDeleteListener(OnGroupDeleteListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mGroupDeleteListeners)) return false;
            return mGroupDeleteListeners.remove(listener);
        }
        return false;
    }

    public void addGroupUpdateListener(OnGroupUpdateListener listener) {
        if (listener != null) {
            if (mGroupUpdateListeners == null) mGroupUpdateListeners = new ArrayList<>();
            mGroupUpdateListeners.add(listener);
        }
    }

    public boolean removeGroupUpdateListener(OnGroupUpdateListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mGroupUpdateListeners)) return false;
            return mGroupUpdateListeners.remove(listener);
        }
        return false;
    }

    /**
     * Lazily created list for group user add notices; every other typed list follows the same
     * pattern.
     */
    public void addGroupUserAddListener(OnGroupUserAddListener listener) {
        if (listener != null) {
            if (mGroupUserAddListeners == null) mGroupUserAddListeners = new ArrayList<>();
            mGroupUserAddListeners.add(listener);
        }
    }

    public boolean removeGroupUserAddListener(OnGroupUserAddListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mGroupUserAddListeners)) return false;
            return mGroupUserAddListeners.remove(listener);
        }
        return false;
    }

    public void addGroupUserDeleteListener(OnGroupUserDeleteListener listener) {
        if (listener != null) {
            if (mGroupUserDeleteListeners == null) mGroupUserDeleteListeners = new ArrayList<>();
            mGroupUserDeleteListeners.add(listener);
        }
    }

    public boolean removeGroupUserDeleteListener(OnGroupUserDeleteListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mGroupUserDeleteListeners)) return false;
            return mGroupUserDeleteListeners.remove(listener);
        }
        return false;
    }

    public void addGroupUserUpdateListener(OnGroupUserUpdateListener listener) {
        if (listener != null) {
            if (mGroupUserUpdateListeners == null) mGroupUserUpdateListeners = new ArrayList<>();
            mGroupUserUpdateListeners.add(listener);
        }
    }

    public boolean removeGroupUserUpdateListener(OnGroupUserUpdateListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mGroupUserUpdateListeners)) return false;
            return mGroupUserUpdateListeners.remove(listener);
        }
        return false;
    }

    public void addGroupUserInfoChangeListener(OnGroupUserInfoChangeListener listener) {
        if (listener != null) {
            if (mGroupUserInfoChangeListeners == null) mGroupUserInfoChangeListeners = new ArrayList<>();
            mGroupUserInfoChangeListeners.add(listener);
        }
    }

    public boolean removeGroupUserInfoChangeListener(OnGroupUserInfoChangeListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mGroupUserInfoChangeListeners)) return false;
            return mGroupUserInfoChangeListeners.remove(listener);
        }
        return false;
    }

    /**
     * One registration here covers the four group user join, quit, remove and sync-complete
     * notices.
     */
    public void addGroupUserListJoinListener(GroupUserListJoinListener listener) {
        if (listener != null) {
            if (mGroupUserListJoinListeners == null) {
                mGroupUserListJoinListeners = new ArrayList<GroupUserListJoinListener>();
            }
            mGroupUserListJoinListeners.add(listener);
        }
    }

    public boolean removeGroupUserListJoinListener(GroupUserListJoinListener listener) {
        if (listener != null) {
            if (ListUtils.isEmpty(mGroupUserListJoinListeners)) return false;
            return mGroupUserListJoinListeners.remove(listener);
        }
        return false;
    }


    /**
     * Clears only the four general lists. The typed system-notice lists and the bind status
     * listener keep their entries. Deliveries already posted take their snapshot when they run, so
     * if this runs first they reach no listeners.
     */
    public void removeAllListeners() {
        mIMChannelStatusListeners.clear();
        mIMMessageListeners.clear();
        mIMSystemMessageListeners.clear();
        mIMRoomMessageListeners.clear();
    }

    /**
     * Returns null until init has run.
     */
    public WDConfigInner getWDConfigInner() {
        return mWDConfigInner;
    }

    /**
     * Returns an empty JSONObject when StringUtils.isNotNull rejects the input; otherwise a parse
     * failure propagates as a JSONException through the declared Exception.
     */
    private JSONObject parseJson(String jsonStr) throws Exception {
        if (StringUtils.isNotNull(jsonStr)) {
            return new JSONObject(jsonStr);
        }
        return new JSONObject();
    }
}
