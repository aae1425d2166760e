package com.bellelin.basdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.util.crypto.FieldCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.time.Duration;

import imstub.ImServer;
import imstub.Packet;

/**
 * Logging in and out through BAIMManager, as the app does, against the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTestBase {

    @Test
    public void loginLogoutAndKick() throws Exception {
        BAIMManager manager = BAIMManager.getInstance();

        assertEquals(0, manager.login(params("alice", "wrong")));
        assertEquals(BALoginInfo.ERROR_WRONG_PASSWORD, await("loginFailed").getIntExtra("errorCode", 0));
        assertFalse(manager.isOnline());

        assertEquals(0, manager.login(params("alice", "alice123")));
        await("loginOK");
        await("loginOKII");
        assertTrue(manager.isOnline());
        assertEquals("Alice Liu", manager.getLoginInfo().getUserName());
        assertEquals("3", manager.getLoginInfo().getSysParam("LicensePrompt"));

        assertEquals(0, manager.logout());
        await("ActiveLogout");
        assertFalse(manager.isOnline());

        assertEquals(0, manager.login(params("alice", "alice123")));
        await("loginOKII");
        assertTrue(manager.isOnline());
        // The same account logs in from elsewhere (a raw protocol client): the first is kicked.
        Socket other = new Socket("127.0.0.1", server.getPort());
        Packet login = new Packet(8);
        login.param("").param("").param("").param("").param("alice").param("").param(FieldCodec.encode("alice123")).param("");
        other.getOutputStream().write(login.toBytes());
        assertEquals(0, Packet.read(new DataInputStream(other.getInputStream())).result);
        await("forceout");
        assertFalse(manager.isOnline());
        other.close();
    }

    /** A re-login that found the server down is made again at the next network change. */
    @Test
    public void failedReloginIsTriedAgainWhenTheNetworkChanges() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        assertEquals(0, manager.logout());
        await("ActiveLogout");
        int port = server.getPort();
        server.stop();
        assertEquals(0, manager.login(params("alice", "alice123")));
        await("loginFailed");

        // The network changes: a second later the SDK connects again, and finds the server still down.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("loginFailed");

        server = new ImServer(new File("stubs/imstub/users.txt"), port, 0, 0);
        server.start();
        // The phone moves onto wifi, where the server is reached.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("loginOKII");
        assertTrue(manager.isOnline());
    }

    /** The server drops the connection of a logged-in session and comes back: the SDK logs in again by itself. */
    @Test
    public void lostConnectionIsLoggedInAgain() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        await("loginOK");
        int port = server.getPort();
        server.stop();
        server = new ImServer(new File("stubs/imstub/users.txt"), port, 0, 0);
        server.start();
        for (int i = 0; i < 200 && manager.isOnline(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse(manager.isOnline());

        // A second after the loss the service connects again and logs in.
        for (int i = 0; i < 100 && !manager.isOnline(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(await("loginOK").getBooleanExtra("isReLogin", false));
        assertTrue(manager.isOnline());
    }
}
