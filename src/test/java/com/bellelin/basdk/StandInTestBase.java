package com.bellelin.basdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bellelin.basdk.data.BALoginParams;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.service.BAMainService;
import com.bellelin.basdk.util.crypto.FieldCodec;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import imstub.ImServer;

/**
 * Runs the app's side of the SDK (BAIMManager bound to BAMainService) against the IM stand-in on
 * a free port, and records the broadcasts the app listens for.
 */
public abstract class StandInTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    protected ImServer server;

    @Before
    public void startStandIn() throws Exception {
        server = new ImServer(new File("stubs/imstub/users.txt"), 0, 0, 0);
        server.start();
        // The SDK's singletons hold on to the first application; each test gets a fresh one.
        for (Class<?> type : new Class<?>[]{BAIMManager.class, SdkManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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

    @After
    public void stopStandIn() throws Exception {
        server.stop();
    }

    private static IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"loginOK", "loginOKII", "loginFailed", "forceout", "ActiveLogout",
                "getEntireOrgDone", "onUserStatusChanged", "onPwdChangeFailed", "onPwdChangeSuccess", "onMessageSendOK", "msgReceived", "onMessageSendAcked", "onCollectOK", "onGetCollectOK", "deleteCollectOK"}) {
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
