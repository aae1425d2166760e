/*
 * Builds one set of protocol handlers and the connection that carries their commands, and shares
 * them through a process-wide singleton. init gives every handler the same listener and this
 * object as its ConnectionService. It registers all of the handlers with one DataStore, then plugs
 * that store and the LoginManager into a ConnectionManager. Outgoing commands pass through send,
 * which shows each one to the DataStore before the connection gets it. init must run before
 * connect, send or the lifecycle methods; stop, pause and resume then tear down, disconnect or
 * rebuild state.
 */
package com.bellelin.basdk.manager;

import android.content.Context;

import com.bellelin.basdk.cmd.request.BaseCommand;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.data.BAServerInfo;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.listener.ConnectionService;
import com.bellelin.basdk.friend.ConnectionManager;
import com.bellelin.basdk.friend.DataStore;
import com.bellelin.basdk.friend.FriendResponseHandler;
import com.bellelin.basdk.friend.GroupCommandHandler;
import com.bellelin.basdk.friend.LoginManager;
import com.bellelin.basdk.friend.MessageDispatcher;
import com.bellelin.basdk.friend.OrgManager;
import com.bellelin.basdk.friend.PresenceHandler;
import com.bellelin.basdk.friend.UserSessionHandler;
import com.bellelin.basdk.settings.SettingsStore;
import com.bellelin.basdk.util.crypto.MsgTokenStore;

/**
 * sdk 管理器类
 *
 */
public class SdkManager implements ConnectionService {

    private static SdkManager instance = null;
    private ConnectionManager commandDispatcher;
    private LoginManager connectionHandler;
    private MessageDispatcher loginHandler;
    private OrgManager contactHandler;
    private GroupCommandHandler groupHandler;
    private UserSessionHandler fileHandler;
    private FriendResponseHandler settingsHandler;
    private PresenceHandler pushHandler;
    private DataStore dataStore;
    /**
     * Last non-null server info passed to connect, reused by reconnect.
     */
    private BAServerInfo serverInfo;
    /**
     * Set only at the end of a completed init and never cleared, so init takes effect once per
     * process; stop and resume leave it true.
     */
    private boolean started = false;
    private Context context;

    private SdkManager() {
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
    }

    public static SdkManager getInstance() {
        // The unlocked check skips locking once the instance exists; createInstance repeats the
        // check under the class lock, so concurrent first callers build only one manager.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public BALoginInfo getLoginInfo() {
        return connectionHandler.getLoginInfo();
    }

    /**
     * SDK 初始化方法
     *
     * @param context  上下文
     * @param listener sdk 事件监听器
     */
    public synchronized void init(Context context, BAResponseListener listener) {
        // A second call, even with another context or listener, returns here and keeps the first
        // wiring.
        if (started) {
            return;
        }
        this.context = context;

        connectionHandler = new LoginManager(listener);
        connectionHandler.setConnectionService(this);
        loginHandler = new MessageDispatcher(listener, context);
        loginHandler.setConnectionService(this);
        contactHandler = new OrgManager(listener, context);
        contactHandler.setConnectionService(this);
        groupHandler = new GroupCommandHandler(listener, context);
        groupHandler.setConnectionService(this);
        fileHandler = new UserSessionHandler(listener, context);
        fileHandler.setConnectionService(this);
        settingsHandler = new FriendResponseHandler(listener, context);
        settingsHandler.setConnectionService(this);
        pushHandler = new PresenceHandler(listener, context);
        pushHandler.setConnectionService(this);

        // Handlers are created before this point because register takes each one; the LoginManager
        // also gets the store back.
        dataStore = new DataStore(listener);
        dataStore.register(connectionHandler);
        dataStore.register(loginHandler);
        dataStore.register(contactHandler);
        dataStore.register(groupHandler);
        dataStore.register(fileHandler);
        dataStore.register(pushHandler);
        dataStore.register(settingsHandler);
        connectionHandler.setDataStore(dataStore);

        // The dispatcher is built last, so connect and send, which test it for null, do nothing
        // until init has finished wiring.
        commandDispatcher = new ConnectionManager();
        commandDispatcher.setCommandListener(dataStore);
        commandDispatcher.setConnectionListener(connectionHandler);
        commandDispatcher.setResponseListener(dataStore);
        started = true;
    }

    public UserSessionHandler getContactHandler() {
        return fileHandler;
    }

    public GroupCommandHandler getGroupHandler() {
        return groupHandler;
    }

    public FriendResponseHandler getSettingsHandler() {
        return settingsHandler;
    }

    public OrgManager getFileHandler() {
        return contactHandler;
    }

    public MessageDispatcher getLoginHandler() {
        return loginHandler;
    }

    public PresenceHandler getPushHandler() {
        return pushHandler;
    }

    public LoginManager getConnectionHandler() {
        return connectionHandler;
    }

    /**
     * 连接
     */
    public void connect(BAServerInfo info) {
        if (commandDispatcher == null)
            return;
        // A null info is ignored and leaves the earlier serverInfo for reconnect.
        if (info == null)
            return;
        serverInfo = info;
        commandDispatcher.connect(info);
    }

    /**
     * 重新连接
     */
    public void reconnect() {
        // Before any accepted connect, serverInfo is null, so this returns without connecting.
        connect(serverInfo);
    }

    @Override
    public void send(BaseCommand cmd) {
        if (commandDispatcher == null || cmd == null)
            return;
        // The store sees the command before the connection sends it.
        dataStore.dispatch(cmd);
        commandDispatcher.sendCommand(cmd);
    }

    public void stop() {
        // Clears handler state, disconnects and clears MsgTokenStore; SettingsStore.release nulls
        // its instance, so the next SettingsStore.getInstance starts from defaults.
        pushHandler.reset();
        dataStore.release();
        connectionHandler.reset();
        loginHandler.clearNteCache();
        contactHandler.stop();
        groupHandler.onReady();
        fileHandler.onReady();
        commandDispatcher.disconnect();
        MsgTokenStore.getInstance().clear();
        SettingsStore.getInstance().release();
    }

    public void pause() {
        // Only disconnects; no handler or store method is called.
        commandDispatcher.disconnect();

    }

    public void resume() {
        // Rebuilds handler and store state, then reconnects to the last server info;
        // SettingsStore.reset releases the settings singleton, so settings fall back to defaults
        // until load runs again.
        pushHandler.release();
        dataStore.restore();
        loginHandler.reset();
        contactHandler.refreshOrg();
        groupHandler.initialize();
        fileHandler.initialize();
        reconnect();
        MsgTokenStore.getInstance().reload();
        SettingsStore.getInstance().reset();
    }
}
