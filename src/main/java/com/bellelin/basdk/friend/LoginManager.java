/*
 * Tracks the login session over a command connection: it sends the login request, interprets
 * login, session and kick replies, and keeps the loggedIn, loginPending, kicked and forceLogin
 * flags that gate later sends. A heartbeat, scheduled every two seconds from construction,
 * compares the clock set through setCallback or setDataStore with the current time to report a
 * lost connection or send pings. handleCommand first routes replies to commands sent through the
 * generic sendCommand, then dispatches by code to the on* callbacks, which update the flags and
 * forward to the listener. setLoginParams must precede a successful connection, because
 * onConnectionChanged logs in with those params.
 */
package com.bellelin.basdk.friend;

import android.text.TextUtils;
import android.util.Log;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.request.GetSettings;
import com.bellelin.basdk.cmd.request.LogoutRequest;
import com.bellelin.basdk.cmd.request.PingCommand;
import com.bellelin.basdk.cmd.request.QueryDevice;
import com.bellelin.basdk.cmd.request.SetOfflinePush;
import com.bellelin.basdk.cmd.model.AccountUpdateBuilder;
import com.bellelin.basdk.cmd.model.LoginCmdBuilder;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseLGN;
import com.bellelin.basdk.cmd.response.BAResponseNTE_OUT;
import com.bellelin.basdk.cmd.response.BAResponseOLS;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.data.BALoginParams;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.listener.LoginCallback;
import com.bellelin.basdk.settings.SettingsStore;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LoginManager extends BaseHandler implements LoginCallback {

    /**
     * loggedIn and loginPending are set together on login success, reset, force-out and kick; a
     * lost connection sets loginPending while leaving loggedIn true, which is the one state
     * login() skips unless forceLogin is on. kicked is set only by the two kick callbacks and
     * cleared only by a successful login, not by reset().
     */
    private boolean loggedIn;
    private boolean loginPending;
    private boolean forceLogin;
    private boolean kicked;

    /**
     * Null until setCallback or setDataStore is called; until then the heartbeat's call on it
     * throws inside the try and ends in the catch branch.
     */
    private CommandClock callback;
    private ScheduledExecutorService scheduler;
    /**
     * Runs on the scheduler thread, not the caller's, and reads the flags without locking.
     * Example: a last command at 1,000 ms and now at 16,000 ms gives 15,000, under the 20,000
     * limit but over 10,000, so a ping is sent if loggedIn; at now 25,000 the gap of 24,000 first
     * reports the connection lost.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Ticks are skipped while loginInfo holds no user id.
            if (loginInfo == null || loginInfo.getUserID() == null) return;
            try {
                long lastCommandTime = callback.getLastCommandTime();
                long now = System.currentTimeMillis();
                // No reply yet (0) counts as a long silence; a reply in this same millisecond is none.
                long mis = (now - lastCommandTime);

                Logger.log("now - lastCmd = " + mis);

                // 长时间无指令往来，视为连接断开
                if (mis > 20 * 1000) {
                    // The loss is reported before the ping is tried, and this repeats on every
                    // two-second tick while the gap stays over 20 seconds.
                    onConnectionLost();
                    sendHeartbeat();
                } else {
                    // Between 10 and 20 seconds of silence only a ping is tried, and only when
                    // logged in; under 10 seconds nothing is sent.
                    if (mis > 10 * 1000 && loggedIn) {
                        sendHeartbeat();
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the clock, including a callback not yet set, falls
                // back to a ping when logged in.
                if (loggedIn) {
                    sendHeartbeat();
                }
            }
        }
    };

    /**
     * Replaced as a whole by reset() and by the reply's info in onLoginSuccess, so an object
     * obtained earlier from getLoginInfo is not updated afterwards.
     */
    private BALoginInfo loginInfo = new BALoginInfo();
    private BALoginParams loginParams;
    /**
     * Hash of the password held in loginInfo when the login reply arrived; stays null until the
     * first hash succeeds.
     */
    private String sessionKey;
    /**
     * Command order numbers, as text, of commands sent through the generic sendCommand;
     * handleCommand removes one when its reply arrives and routes that reply to onResponse.
     */
    private List<String> pendingOrders = new ArrayList<>();

    public LoginManager(BAResponseListener listener) {
        super(listener, null);
        // One thread suffices because the heartbeat is the only scheduled task; the initial delay
        // of 0 runs the first check at once.
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(heartbeatTask, 0, 2, TimeUnit.SECONDS);
    }

    public void setLoginParams(BALoginParams loginParams) {
        this.loginParams = loginParams;
    }

    public void setCallback(CommandClock callback) {
        this.callback = callback;
    }

    /** The data store sees every reply, so it is the clock the heartbeat reads. */
    public void setDataStore(DataStore dataStore) {
        setCallback(dataStore);
    }

    public BALoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * kicked and forceLogin keep their values, so a kicked session still reads as kicked after
     * reset.
     */
    public void reset() {
        loginInfo = new BALoginInfo();
        loggedIn = false;
        loginPending = false;
    }

    public void shutdown() {
        reset();

        // The heartbeat is scheduled only in the constructor, so after shutdownNow a new instance
        // is needed to get heartbeats back.
        scheduler.shutdownNow();
        scheduler = null;
    }

    private void sendHeartbeat() {
        // Keeps pings off while a login is pending, after a kick, and before any login.
        if (!isReady()) return;
        sendCommand(new PingCommand());
    }

    // 是否已登录且未被踢下线
    public boolean isLoggedIn() {
        return loggedIn && !kicked;
    }

    // 是否已登录且连接正常
    public boolean isReady() {
        return loggedIn && !loginPending && !kicked;
    }

    public boolean isKicked() {
        return kicked;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        this.forceLogin = forceLogin;
    }

    public synchronized void login(BALoginParams loginParams) {
        // The only skip is a session that is logged in but whose connection was lost; a fresh,
        // failed or kicked session always sends, and forceLogin overrides the skip.
        if (!forceLogin && loggedIn && loginPending) {
            return;
        }
        LoginCmdBuilder builder = new LoginCmdBuilder();
        builder.setAccountId(loginParams.getAccount());
        builder.setToken(loginParams.getPassword());
        // Non-string params go in as their string form, e.g. a status of 1 becomes "1".
        builder.setOpData("" + loginParams.getStatus());
        builder.setUserDevice("" + loginParams.getPlatform());
        builder.setImgVersion("" + loginParams.getImgVersion());
        builder.setAr("" + loginParams.getAr());
        builder.setAppId(loginParams.getVersion());
        builder.setLang(loginParams.getLang());
        builder.setClientVer(loginParams.getClientVer());
        builder.setVr("" + loginParams.getVr());
        builder.setMac(loginParams.getMac());
        builder.setOpType("" + loginParams.getLoginType());
        builder.setDeviceId(loginParams.getDeviceId());
        builder.setSmsCode(loginParams.getExtra());
        builder.setPushId(loginParams.getPushId());

        // The filled builder is sent once per call; the reply is not awaited here and arrives
        // later through handleCommand.
        sendCommand(new SetOfflinePush(builder));
        Log.e("xxxx", "登录一次！！！");
    }

    public void sendAccountUpdate(String currentItem, String apnsState, String apnsClass) {
        AccountUpdateBuilder aub = new AccountUpdateBuilder();
        aub.setCurrentItem(currentItem);
        aub.setApnsState(apnsState);
        aub.setApnsClass(apnsClass);

        sendCommand(new QueryDevice(aub));
    }

    public void logout() {
        sendCommand(new LogoutRequest());
    }

    @Override
    public void onConnectionChanged(boolean success) {
        Logger.log(success + "");
        // On success the login goes out before the listener hears of the new connection; a failed
        // connection only notifies.
        if (success) {
            login(loginParams);
        }
        listener.onConnectionChanged(success);
    }

    @Override
    public void onConnectionLost() {
        // Clearing forceLogin means the next login() after reconnecting is skipped while loggedIn
        // is still true, unless setForceLogin(true) is called first.
        forceLogin = false;
        loginPending = true;

        listener.onConnectionLost();
    }

    @Override
    public void onLoginSuccess(BAResponseLGN lgn) {
        // The hash reads the password of the old loginInfo, so it must run before loginInfo is
        // replaced below.
        try {
            sessionKey = BAUtils.hash(loginInfo.getPassword());
        } catch (Exception e) {
            // 失败时保留上次的值
        }
        // The reply's info takes account, password, platform, server address and client version
        // from the current loginInfo, so these carry over into the replacement below.
        lgn.getLoginInfo().setAccount(loginInfo.getAccount());
        lgn.getLoginInfo().setPassword(loginInfo.getPassword());
        lgn.getLoginInfo().setPlatform(loginInfo.getPlatform());
        lgn.getLoginInfo().setServerIp(loginInfo.getServerIp());
        lgn.getLoginInfo().setClientVersion(loginInfo.getClientVersion());

        String roleid = lgn.getLoginInfo().getProperty("roleacexml");
        String result = lgn.parseRoleXML(roleid);
        // An empty parse result gives role 0; otherwise the text must be an integer, or
        // Integer.valueOf throws NumberFormatException out of this method before loginInfo or any
        // flag changes.
        if (TextUtils.isEmpty(result)) {
            lgn.getLoginInfo().setRole(0);
        } else {
            int state = Integer.valueOf(result);
            lgn.getLoginInfo().setRole(state);
        }

        loginInfo = lgn.getLoginInfo();

        // This is the only place that clears kicked.
        kicked = false;
        loggedIn = true;
        loginPending = false;

        // 按用户切换数据库
        String dbName = BAUtils.getDbName(lgn.getLoginInfo().getUserID(), lgn.getLoginInfo().getPlatform(), lgn.getLoginInfo().getSsid());
        // Both database layers switch to the name built from user id, platform and ssid before
        // GetSettings is sent and before the listener is called.
        BAProvider.setDbName(dbName);
        BADataHelper.setDbName(dbName);

        sendCommand(new GetSettings());
        listener.onLoginSuccess(lgn);
    }

    @Override
    public void onLoginFailed(int errorCode, String mobile) {
        // Only loggedIn is cleared; loginPending and kicked keep their values.
        loggedIn = false;

        listener.onLoginError(errorCode, mobile);
    }

    /**
     * Builds a command from a raw code, params, properties and optional content, with an empty
     * populate. params and props must be non-null, since both are iterated; empty content is not
     * set.
     */
    public void sendCommand(final short cmdCode, List<String> params, Map<String, String> props, String content) {
        com.bellelin.basdk.cmd.request.BaseCommand command = new com.bellelin.basdk.cmd.request.BaseCommand() {
            @Override
            public void populate(Object obj) {

            }
        };

        command.setCmdCode(cmdCode);

        for (String param : params) {
            command.setParam(param);
        }

        for (Map.Entry<String, String> entry : props.entrySet()) {
            command.setProp(entry.getKey(), entry.getValue());
        }

        if (!TextUtils.isEmpty(content)) {
            command.setContent(content);
        }

        // The order is recorded before sending, so it is already listed when the reply comes; it
        // is stored as text because handleCommand compares it with the reply's order turned into
        // text.
        pendingOrders.add(command.getCmdOrder() + "");

        sendCommand(command);
    }

    @Override
    public void onResponse(BAResponse command) {
        listener.onCustomCommand(command);
    }

    @Override
    public void onSessionExpired() {
        listener.onSessionExpired();
    }

    @Override
    public void onForceOut() {
        // Same flag changes as onKickedOut; only the listener callback differs.
        loggedIn = false;
        loginPending = false;
        kicked = true;

        listener.onForceOutByManager();
    }

    @Override
    public void onServerRestart() {
        listener.onServerRestart();
    }

    @Override
    public void onKickedOut(boolean isForce) {
        loggedIn = false;
        loginPending = false;
        kicked = true;

        listener.onForceOut(isForce);
    }

    @Override
    public void onOnlineStatus(BAResponseOLS command) {
        // Both settings are stored before the listener runs, so listener code reading
        // SettingsStore sees the new values.
        SettingsStore.getInstance().setPcOnline(command.isPcIsOnline());
        SettingsStore.getInstance().setOfflinePush(command.isOfflinePush());

        listener.onOnlineStatusChanged(command);
    }

    /**
     * Returns true when the command was handled here and false otherwise; codes not listed fall
     * through to false.
     */
    @Override
    public boolean handleCommand(final BaseCommand command) {
        if (command instanceof BAResponse) {
            final BAResponse response = (BAResponse) command;
            short cmdCode = response.getCmdCode();
            int seq = response.getHead().getOrder();
            // This check comes before the code switch, so a reply to a generic command goes to
            // onResponse even if its code matches a case below. List.remove drops only the first
            // of duplicate orders.
            if (pendingOrders.contains(seq + "")) {
                pendingOrders.remove(seq + "");
                onResponse(response);
                return true;
            }
            switch (cmdCode) {
                case 8:
                    BAResponseLGN rlgn = new BAResponseLGN(response);
                    if (rlgn.isCorrect()) {
                        onLoginSuccess(rlgn);
                    } else {
                        onLoginFailed(rlgn.getErrorCode(), rlgn.getMobile());
                    }
                    return true;
                case 11:
                    onSessionExpired();
                    return true;
                case 13:
                    onForceOut();
                    return true;
                case 113:
                    return true;
                case 114:
                    // The reply's full property map becomes the system params of the current
                    // loginInfo; the next successful login replaces loginInfo and with it these
                    // params.
                    loginInfo.setSysParams(response.getAllProps());
                    return true;
                case 266:
                    onServerRestart();
                    return true;
                case 267:
                    BAResponseOLS rols = new BAResponseOLS(response);
                    onOnlineStatus(rols);
                    return true;
                case 810:
                    BAResponseNTE_OUT ro = new BAResponseNTE_OUT(response);
                    onKickedOut(ro.isForceOut());
                    if (ro.getPlatForm() == 5) {
                        // 平台为5时再按forceOut处理
                        onKickedOut(ro.isForceOut());
                    }
                    return true;
                default:
                    break;
            }
        } else if (command instanceof com.bellelin.basdk.cmd.request.BaseCommand) {
            // Request objects are answered by code: 8 becomes a login failure with
            // ERROR_SEND_FAILED and an empty mobile, while 113 and 114 are claimed with no action.
            short cmdCode = ((com.bellelin.basdk.cmd.request.BaseCommand) command).getCmdCode();
            switch (cmdCode) {
                case 8:
                    onLoginFailed(BALoginInfo.ERROR_SEND_FAILED, "");
                    return true;
                case 113:
                    return true;
                case 114:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Gives the time of the last command seen, on the System.currentTimeMillis scale, since the
     * heartbeat subtracts it from that clock.
     */
    public interface CommandClock {
        long getLastCommandTime();
    }
}
