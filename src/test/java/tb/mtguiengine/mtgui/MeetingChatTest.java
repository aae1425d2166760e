package tb.mtguiengine.mtgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mtgstub.MeetingSite;
import tb.mtgengine.mtg.breakoutroom.MtgBreakoutRoomKit;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.view.chat.jupiter.manager.Jupiter;

/** Meeting chat and breakout rooms through the meeting site's IM token and the chat server (stand-ins). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MeetingChatTest {
    private Application app;
    private MeetingSite site;
    private ActivityController<MtgUIMeetingActivity> controller;
    private Socket member;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        site = new MeetingSite(app.getString(R.string.mtgui_site_secret));
        assertEquals(0, MtgUISDK.getInstance().initUISDK(app, site.url()));
    }

    @After
    public void stop() throws Exception {
        MtgUISDK.getInstance().leaveMeeting();
        Meetings.idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MtgUISDK.getInstance().unInitUISDK();
        Jupiter.get().logout();
        if (member != null) {
            member.close();
        }
        site.close();
    }

    /** Runs the main looper (and its clock) until cond holds, up to 15 s. */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(cond.getAsBoolean());
    }

    private String siteGet(String path) throws Exception {
        String nonce = "7";
        String curTime = String.valueOf(System.currentTimeMillis());
        StringBuilder token = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((app.getString(R.string.mtgui_site_secret) + nonce + curTime)
                .getBytes(StandardCharsets.UTF_8))) {
            token.append(String.format("%02x", b & 0xff));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(site.url() + path + "&nonce=" + nonce + "&curTime=" + curTime
                + "&siteToken=" + token).openConnection();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            return in.readLine();
        }
    }

    /** Joins meeting 1001 whose chat group is 501 and main (breakout) group 601. */
    private MtgUIMeetingActivity joinWithChat() throws InterruptedException {
        String meetingKey = Base64.encodeToString("{\"userId\":11}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        controller = Meetings.join(app, "token-1001", ",\"mcChatId\":\"501\",\"groupChatId\":\"601\",\"meetingKey\":\""
                + meetingKey + "\"");
        await(() -> Jupiter.get().isLogin());
        return controller.get();
    }

    @Test
    public void chatMessageReachesTheViewAndAnotherMember() throws Exception {
        MtgUIMeetingActivity activity = joinWithChat();
        assertEquals("Ann", site.nickNameOf(Jupiter.get().getUserId()));

        // a second member of the meeting's chat, speaking the chat server's protocol
        JSONObject data = new JSONObject(new JSONObject(siteGet("/api/v5.0/getImToken?id=22&nickName=Bob")).getString("data"));
        member = new Socket("127.0.0.1", site.chatPort());
        PrintWriter out = new PrintWriter(member.getOutputStream(), true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(member.getInputStream(), StandardCharsets.UTF_8));
        BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        out.println(new JSONObject().put("cmd", "login").put("seq", 1).put("uid", data.getLong("imUserId")).put("token", data.getString("imToken")));
        assertEquals(0, new JSONObject(in.readLine()).getInt("code"));
        out.println(new JSONObject().put("cmd", "enter").put("seq", 2).put("gid", 501));
        assertEquals(0, new JSONObject(in.readLine()).getInt("code"));
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    received.add(new JSONObject(line));
                }
            } catch (Exception e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();

        Meetings.click(activity, R.id.mtgui_toolbar_chat);
        ((EditText) activity.findViewById(R.id.mtgui_chat_input)).setText("hello");
        Meetings.click(activity, R.id.mtgui_chat_send);

        JSONObject msg = null;
        for (int i = 0; i < 100 && msg == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            msg = received.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull("the other member receives the message", msg);
        assertEquals(501, msg.getLong("gid"));
        assertEquals("hello", new JSONObject(msg.getString("content")).getString("text"));

        LinearLayout messages = activity.findViewById(R.id.mtgui_chat_messages);
        await(() -> messages.getChildCount() == 1);
        assertEquals("Ann: hello", ((TextView) messages.getChildAt(0)).getText().toString());

        out.println(new JSONObject().put("cmd", "send").put("seq", 3).put("gid", 501).put("type", 1)
                .put("content", new JSONObject().put("name", "Bob").put("uid", 9).put("text", "hi").toString()));
        await(() -> messages.getChildCount() == 2);
        assertEquals("Bob: hi", ((TextView) messages.getChildAt(1)).getText().toString());
    }

    @Test
    public void breakoutRoomListsItsMembersAndJoiningSwitchesTheMeeting() throws Exception {
        site.setGroupIntroduction(601, "{\"bRoomsOpening\":1,\"bAutoRoom\":0}");
        MtgBreakoutRoomKit kit = MtgBreakoutRoomKit.shareInstance();
        kit.addBreakoutRoom(1, "Room A");
        kit.addBreakoutRoom(2, "Room B");
        kit.assignUser(1000, 1);
        kit.assignUser(1001, 2);
        MtgUIMeetingActivity activity = joinWithChat();
        assertEquals("the site issued this user the first chat id", 1000, Jupiter.get().getUserId());

        View grouping = activity.findViewById(R.id.mtgui_toolbar_grouping);
        await(() -> grouping.isShown());
        Meetings.click(activity, R.id.mtgui_toolbar_grouping);
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(invite).getMessage().toString().endsWith("Room A"));
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        await(() -> mgr.isOnLine() && mgr.isGroupingMeeting());
        assertEquals(1, mgr.getRoomInfo().roomId);
        assertEquals(1001001, mgr.getMtgToken().getGroupMeetingId());
        assertTrue("the meeting screen stays for the room", !activity.isFinishing());
    }
}
