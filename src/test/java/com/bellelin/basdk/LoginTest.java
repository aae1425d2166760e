package com.bellelin.basdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.data.BALoginParams;
import com.bellelin.basdk.service.BAMainService;
import com.bellelin.basdk.util.crypto.FieldCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import imstub.ImServer;
import imstub.Packet;

/**
 * Logging in through BAIMManager, as the app does, against the IM stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private ImServer server;

    @Before
    public void start() throws Exception {
        server = new ImServer(new File("stubs/imstub/users.txt"), 0, 0, 0);
        server.start();
        // A device creates the manifest's provider at start and binds the service on request.
        app.getContentResolver().acquireContentProviderClient("com.bellelin.imm.provider").close();
        BAMainService service = Robolectric.setupService(BAMainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BAMainService.class), service.onBind(null));
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"loginOK", "loginOKII", "loginFailed", "forceout", "ActiveLogout"}) {
            filter.addAction("com.bellelin.imm." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        BAIMManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private BALoginParams params(String account, String password) {
        BALoginParams params = new BALoginParams();
        params.setAddress("127.0.0.1");
        params.setPort(server.getPort());
        params.setAccount(account);
        params.setPassword(FieldCodec.encode(password), 1);
        params.setDeviceType(5);
        params.setLoginStatus(10);
        return params;
    }

    /** Runs the main looper until the broadcast comes, and returns it. */
    private Intent await(String action) throws InterruptedException {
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

    /**
     * One flow, since BAIMManager and the SDK are process-wide singletons that bind to the first
     * application they are given.
     */
    @Test
    public void loginLogoutAndKick() throws Exception {
        BAIMManager manager = BAIMManager.getInstance();

        assertEquals(0, manager.login2(params("alice", "wrong")));
        assertEquals(BALoginInfo.ERROR_WRONG_PASSWORD, await("loginFailed").getIntExtra("errorCode", 0));
        assertFalse(manager.isOnline2());

        assertEquals(0, manager.login2(params("alice", "alice123")));
        await("loginOK");
        await("loginOKII");
        assertTrue(manager.isOnline2());
        assertEquals("Alice Liu", manager.getLoginInfo().getUserName());
        assertEquals("3", manager.getLoginInfo().getSysParam("LicensePrompt"));

        assertEquals(0, manager.logout());
        await("ActiveLogout");
        assertFalse(manager.isOnline2());

        assertEquals(0, manager.login2(params("alice", "alice123")));
        await("loginOKII");
        assertTrue(manager.isOnline2());
        // The same account logs in from elsewhere (a raw protocol client): the first is kicked.
        Socket other = new Socket("127.0.0.1", server.getPort());
        Packet login = new Packet(8);
        login.param("").param("").param("").param("").param("alice").param("").param(FieldCodec.encode("alice123")).param("");
        other.getOutputStream().write(login.toBytes());
        assertEquals(0, Packet.read(new DataInputStream(other.getInputStream())).result);
        await("forceout");
        assertFalse(manager.isOnline2());
        other.close();
    }
}
