package com.bellelin.basdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bellelin.basdk.data.BALoginParams;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.service.BAMainService;
import com.bellelin.basdk.util.crypto.FieldCodec;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.view.BALoginActivity;
import com.bellelin.imm.ui.view.BASplashActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import imstub.ImServer;
import imstub.Packet;

/**
 * Runs the app's side of the SDK (BAIMManager bound to BAMainService) against the IM stand-in on
 * a free port, and records the broadcasts the app listens for.
 */
@Config(shadows = StandInTestBase.PlainImageViews.class, instrumentedPackages = "pl.droidsonroids.gif")
public abstract class StandInTestBase {

    /**
     * The GIF views' native decoder cannot load on a JVM: an image resource is shown plainly, as
     * the library does on a device for a resource that is no GIF.
     */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class PlainImageViews {
        @Implementation
        protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
            return false;
        }
    }

    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    protected ImServer server;

    @Before
    public void startStandIn() throws Exception {
        server = new ImServer(new File("stubs/imstub/users.txt"), 0, 0, 0);
        server.start();
        // The SDK's singletons and its open database hold on to the first application; each test
        // gets a fresh one.
        stopListening(app);
        for (String[] field : new String[][]{{"BAIMManager", "instance"}, {"manager.SdkManager", "instance"},
                {"databases.BADataHelper", "helper"}, {"databases.BADataHelper", "database"}}) {
            Field instance = Class.forName("com.bellelin.basdk." + field[0]).getDeclaredField(field[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BADataHelper.userCache.clear();
        // A device creates the manifest's provider at start and binds the service on request.
        app.getContentResolver().acquireContentProviderClient("com.bellelin.imm.provider").close();
        BAMainService service = Robolectric.setupService(BAMainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BAMainService.class), service.onBind(null));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter(), Context.RECEIVER_NOT_EXPORTED);
        BAIMManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manager that this application's start (IMApplication) registered stops listening. */
    static void stopListening(Application app) throws Exception {
        Field receiver = BAIMManager.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        try {
            app.unregisterReceiver((BroadcastReceiver) receiver.get(BAIMManager.getInstance()));
        } catch (IllegalArgumentException registeredWithAnEarlierApplication) {
        }
    }

    @After
    public void stopStandIn() throws Exception {
        // The SDK stops as at logout, dropping its settings: else its heartbeat and connection live
        // on into later tests and, through their SdkManager, reset their presence list or stop
        // them (a kick handled late), and its settings (e.g. reminders off) become theirs.
        SdkManager.getInstance().stop();
        server.stop();
    }

    private static IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"loginOK", "loginOKII", "loginFailed", "forceout", "ActiveLogout",
                "getEntireOrgDone", "onUserStatusChanged", "onPwdChangeFailed", "onPwdChangeSuccess", "onMessageSendOK", "msgReceived", "onMessageSendAcked", "onRevokeNoticeRefresh", "onCollectOK", "onGetCollectOK", "deleteCollectOK",
                "OnCreateGroupOK", "OnFetchGroupInfo", "onGMsgSendOK", "OnFriendGroupingCreateOK",
                "OnRenameFriendGroupingOK", "onRenameGroup", "fetchUserInfos", "onUserInfosChanged", "getAppList", "inviteFriend",
                "inviteFriendNotice", "allowOrRefuseInvite", "inviteFriendNIVR", "getAllFriendDone",
                "OnAddFriendToGroupingOK", "OnDeleteFriendFromGroupingOK", "OnDeleteFriendGroupingOK",
                "OnSetGroupNoticeOK", "onDeleteMembers", "onAddMembers", "onGroupRemoveMembers", "onDeleteGroup",
                "OnAVCallReceived", "OnAVCallReplied", "onGroupAVCallReceived", "onAVCallEnd", "onGroupAVCallCreateStatus",
                "OnSetGroupManagerOK", "OnSetGroupNickName", "getAllGroupsDone", "onGetGroupMembers",
                "onGroupMuteNotice", "onChangeOwner", "OnSetGroupNoticeFail", "GMsgReceived",
                "OnlineChange", "offlinePushChange"}) {
            filter.addAction("com.bellelin.imm." + action);
        }
        return filter;
    }

    protected BALoginParams params(String account, String password) {
        BALoginParams params = new BALoginParams();
        params.setAddress("127.0.0.1");
        params.setPort(server.getPort());
        params.setAccount(account);
        params.setPassword(FieldCodec.encode(password), 1);
        params.setDeviceType(5);
        params.setLoginStatus(10);
        return params;
    }

    /** The SDK logs in (as the login screen has it do) and returns its manager. */
    protected BAIMManager logInThroughSdk(String account, String password) throws InterruptedException {
        BAIMManager manager = BAIMManager.getInstance();
        manager.login(params(account, password));
        await("loginOKII");
        return manager;
    }

    /** The app, pointed at the stand-in, opens from the launcher and logs in on the login screen it starts. */
    protected void logInFromLauncher(String account, String password) throws InterruptedException {
        ImConfig.getInstance().setPort(server.getPort());
        ImConfig.getInstance().saveToPrefs();
        Robolectric.buildActivity(BASplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        BALoginActivity login = Robolectric.buildActivity(BALoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.act_account)).setText(account);
        ((EditText) login.findViewById(R.id.act_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        await("loginOKII");
        // The screens find the other users once the organisation is stored (a failed fetch is made again).
        for (int i = 1; BADataHelper.getUserById(app, "1002") == null && i < 600; i++) {
            if (i % 200 == 0) {
                BAIMManager.getInstance().getEntireOrg();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Logs alice in on the login screen itself, waits for the organisation and drops the screens it started. */
    protected void logInAsAliceFromLoginScreen() throws InterruptedException {
        ImConfig.getInstance().setPort(server.getPort());
        ImConfig.getInstance().saveToPrefs();
        BALoginActivity login = Robolectric.buildActivity(BALoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.act_account)).setText("alice");
        ((EditText) login.findViewById(R.id.act_password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        await("loginOKII");
        // (the organisation is written to the database in the background meanwhile)
        await("getEntireOrgDone");
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    /** As the host laid the window out: the title bar has its own 48 dp, each view a height inside the window below it. */
    protected static void assertShownUnder(View titleBar, View... views) {
        int[] title = new int[2];
        int[] at = new int[2];
        titleBar.getLocationInWindow(title);
        assertEquals(Math.round(48 * titleBar.getResources().getDisplayMetrics().density), titleBar.getHeight());
        for (View view : views) {
            view.getLocationInWindow(at);
            assertTrue(view.getHeight() > 0 && at[1] >= title[1] + titleBar.getHeight()
                    && at[1] + view.getHeight() <= view.getRootView().getHeight());
        }
    }

    /** A socket to the stand-in for a raw protocol client, with a read timeout. */
    protected Socket rawClient() throws IOException {
        Socket socket = new Socket("127.0.0.1", server.getPort());
        socket.setSoTimeout(20000);
        return socket;
    }

    /** A raw protocol client logged in as the given user. */
    protected DataInputStream rawLogin(Socket socket, String account, String password) throws Exception {
        socket.getOutputStream().write(new Packet(8).param("").param("").param("").param("").param(account).param("")
                .param(FieldCodec.encode(password)).param("").toBytes());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        Packet.read(in);
        return in;
    }

    /** The next packet with the code that the raw client reads. */
    protected static Packet read(DataInputStream in, int cmdCode) throws Exception {
        while (true) {
            Packet packet = Packet.read(in);
            if (packet.cmdCode == cmdCode) {
                return packet;
            }
        }
    }

    /** The next group notice (803) of the given kind that the raw client reads. */
    protected static Packet notice(DataInputStream in, String kind) throws Exception {
        Packet notice = read(in, 803);
        while (!notice.arg(0).equals(kind)) {
            notice = read(in, 803);
        }
        return notice;
    }

    /** Runs the main looper until the broadcast comes, and returns it. */
    protected Intent await(String action) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : broadcasts) {
                if (intent.getAction().equals("com.bellelin.imm." + action)) {
                    broadcasts.remove(intent);
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no broadcast " + action);
    }
}
