package com.bellelin.imm.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.util.crypto.FieldCodec;
import com.bellelin.imm.R;
import com.bellelin.imm.av.kit.CallEngineHandler;
import com.bellelin.imm.av.kit.MeetingManager;
import com.bellelin.imm.av.kit.NewCallActivity;
import com.bellelin.imm.av.view.VideoBottomView;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.adapter.ChatAdapter;
import com.bellelin.imm.ui.view.BABaseChatActivity;
import com.bellelin.imm.ui.view.BAChatToPersonActivity;
import com.bellelin.imm.ui.view.BALoginActivity;
import com.bellelin.imm.ui.view.BASplashActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.net.Socket;

import imstub.Packet;

/**
 * Calls from the app's screens: Alice is the app (logged in from the launcher), Bob and Carol raw
 * protocol clients of the IM stand-in; the call engine is the stand-in SccEngine.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest extends StandInTestBase {

    private Socket bob;
    private DataInputStream bobIn;

    @Before
    public void loginAsAlice() throws Exception {
        // A process's call state starts clear (earlier tests in this JVM may have left a meeting or call).
        MeetingManager.inMeeting = false;
        CallEngineHandler.callEnded = false;
        CallEngineHandler.isCallActive = false;
        // A meeting site in the login settings turns the call entries on (video_use); it is not called.
        server.setMeetingSite("http://127.0.0.1:9/", "site-secret");
        ImConfig.getInstance().setPort(server.getPort());
        ImConfig.getInstance().saveToPrefs();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(BASplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        BALoginActivity login = Robolectric.buildActivity(BALoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.act_account)).setText("alice");
        ((EditText) login.findViewById(R.id.act_password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        await("loginOKII");
        shadowOf(Looper.getMainLooper()).idle();
        bob = new Socket("127.0.0.1", server.getPort());
        bob.setSoTimeout(10000);
        bobIn = online(bob, "bob", "bob123");
    }

    /** A raw protocol client logged in on a device (1) as online (10), as the others see it. */
    private static DataInputStream online(Socket socket, String account, String password) throws Exception {
        socket.getOutputStream().write(new Packet(8).param("").param("").param("").param("").param(account).param("")
                .param(FieldCodec.encode(password)).param("").prop("UserDevice", 1).prop("OpData", 10).toBytes());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        Packet.read(in);
        return in;
    }

    /** The chat function panel's entry with the given icon, as a tap on it dispatches it. */
    private static void tapFunction(BABaseChatActivity chat, int icon) throws Exception {
        Method dispatch = BABaseChatActivity.class.getDeclaredMethod("isLightColor", int.class);
        dispatch.setAccessible(true);
        dispatch.invoke(chat, icon);
    }

    /** The next screen started for the given class (the app's others started before it are passed over). */
    private Intent started(Class<?> screen) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void videoCallFromTheChatConnectsAndHangsUpWithItsRecord() throws Exception {
        BAChatToPersonActivity chat = Robolectric.buildActivity(BAChatToPersonActivity.class,
                new Intent(app, BAChatToPersonActivity.class).putExtra("contactID", "1002")).setup().get();
        idle();
        tapFunction(chat, R.drawable.im_chat_func_video);
        Intent callIntent = started(NewCallActivity.class);
        NewCallActivity call = Robolectric.buildActivity(NewCallActivity.class, callIntent).setup().get();
        idle();

        // Once in the engine's room, the call goes to Bob with the room.
        Packet request = read(bobIn, 822);
        assertEquals("VideoReq", request.arg(0));
        assertEquals("1001", request.arg(3));
        assertEquals(CallEngineHandler.roomKey, new String(request.content, "UTF-8"));
        String callId = request.arg(1);

        // Bob accepts and his engine enters the room: the engine reports him, and the screen shows the call.
        bob.getOutputStream().write(new Packet(608).param(callId).param("").param("").param("1001").param("1002")
                .param(1).prop("Subject", "VideoReq").toBytes());
        await("OnAVCallReplied");
        CallEngineHandler.instance.onUserJoin(1002, "Bob", "");
        idle();
        assertEquals(View.GONE, call.findViewById(R.id.av_call_user).getVisibility());
        FrameLayout bottom = call.findViewById(R.id.fl_waitBottom);
        assertTrue(bottom.getChildAt(0) instanceof VideoBottomView);

        // Alice hangs up: Bob gets the end of this call, the screen closes, the chat shows the record.
        bottom.findViewById(R.id.iv_hangup_icon).performClick();
        Packet end = read(bobIn, 822);
        assertEquals("VideoEnd", end.arg(0));
        assertEquals(callId, end.arg(1));
        await("onAVCallEnd");
        assertTrue(call.isFinishing());
        shadowOf(chat).receiveResult(callIntent, Activity.RESULT_OK, null);
        ChatAdapter adapter = (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_recyclerView)).getAdapter();
        BAMessage record = adapter.getMessage(adapter.getItemCount() - 1);
        assertEquals("1002", ((BANormalMsg) record).getToID());
        assertEquals(10005, BADataHelper.getAttachesByMsgId(app, record.getId()).get(0).getSourceType());
        bob.close();
    }

    @Test
    public void incomingCallOpensTheIncomingScreenAndItsRefusalReachesTheCaller() throws Exception {
        Thread.sleep(1000); // a call rings only when it starts after the login's second
        Packet call = new Packet(609).param("").param("").param("").param("call-9").param("")
                .prop("Subject", "AudioReq").prop("ssid1_userinfos", "1001;Alice Liu");
        call.content = "room-9".getBytes("UTF-8");
        bob.getOutputStream().write(call.toBytes());
        await("OnAVCallReceived");
        NewCallActivity incoming = Robolectric.buildActivity(NewCallActivity.class, started(NewCallActivity.class)).setup().get();
        assertEquals("Bob Chen", ((TextView) incoming.findViewById(R.id.tv_user_name)).getText().toString());

        incoming.findViewById(R.id.iv_av_refuse_icon).performClick();
        Packet refusal = read(bobIn, 823);
        assertEquals("call-9", refusal.arg(1));
        assertEquals("0", refusal.arg(7));
        assertTrue(incoming.isFinishing());
        bob.close();
    }
}
