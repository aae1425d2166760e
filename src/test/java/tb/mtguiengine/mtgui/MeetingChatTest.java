/*
 * Drives the meeting screen against a local MeetingSite that issues IM tokens and runs the chat
 * server, and checks three things: a failing chat login, an exchange of messages with a second
 * chat member, and joining a breakout room. Each test first initialises MtgUISDK with the site's
 * URL in start. It then joins through joinWithChatToken or joinWithChat, which wait on the Jupiter
 * singleton's user id and then its login state. The looper is paused, so every wait runs the main
 * looper by hand through Meetings.await or runFor while the site's replies arrive on other
 * threads. stop tears everything down in turn: it leaves the meeting, idles, destroys the
 * activity, uninitialises the SDK, logs Jupiter out, closes any chat member and finally closes the
 * site.
 */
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
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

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
    /**
     * Second chat participant, created only by chatMessageReachesTheViewAndAnotherMember; stop
     * closes it only when it was set.
     */
    private Meetings.ChatMember member;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The site takes its secret from the app's own string resource, and ChatMember signs its
        // token request with that same secret.
        site = new MeetingSite(app.getString(R.string.mtgui_site_secret));
        assertEquals(0, MtgUISDK.getInstance().initUISDK(app, site.url()));
    }

    @After
    public void stop() throws Exception {
        // Leaving first and then idling lets the work the leave posted run before the activity is
        // destroyed and the SDK uninitialised.
        MtgUISDK.getInstance().leaveMeeting();
        Meetings.idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MtgUISDK.getInstance().unInitUISDK();
        // Jupiter is reached through a static get, so logging out keeps one test's chat session
        // from carrying into the next test.
        Jupiter.get().logout();
        if (member != null) {
            member.close();
        }
        // The site closes last, so its HTTP and chat servers stay up while the teardown steps
        // above run.
        site.close();
    }

    /** Joins meeting 1001 whose chat group is 501 and main (breakout) group 601. */
    private MtgUIMeetingActivity joinWithChat() throws InterruptedException {
        // Waiting for isLogin means the first login succeeded; the failing-login test calls
        // joinWithChatToken alone so it can change the token before login completes.
        joinWithChatToken();
        Meetings.await(() -> Jupiter.get().isLogin());
        return controller.get();
    }

    /** Joins, and waits until the site has issued the chat token that the first login uses. */
    private void joinWithChatToken() throws InterruptedException {
        // The meeting key is the Base64 form, without line wrapping, of the JSON {"userId":11},
        // and it goes into the config as meetingKey.
        String meetingKey = Base64.encodeToString("{\"userId\":11}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The extra text starts with a comma because Meetings.join pastes it inside the config
        // object after its fixed fields.
        controller = Meetings.join(app, "token-1001", ",\"mcChatId\":\"501\",\"groupChatId\":\"601\",\"meetingKey\":\""
                + meetingKey + "\"");
        // A non-zero user id shows that the site's token reply has reached Jupiter, before any
        // login result is known.
        Meetings.await(() -> Jupiter.get().getUserId() != 0);
    }

    @Test
    public void failingChatLoginShowsInTheChatAndStopsWhenTheMeetingIsLeft() throws Exception {
        joinWithChatToken();
        Jupiter jupiter = Jupiter.get();
        // Replaces only the token with "expired" and reads every other id back from Jupiter, so
        // the rest of the chat info is unchanged; the test then expects a failed-login toast.
        jupiter.setChatInfo(jupiter.getUserId(), "expired", jupiter.getVideoUid(), jupiter.getChatId(), jupiter.getGroupId(), jupiter.getAskId());
        Meetings.await(() -> ShadowToast.showedToast("登录聊天失败"));
        Meetings.click(controller.get(), R.id.mtgui_toolbar_chat);
        TextView connect = controller.get().findViewById(R.id.mtgui_chat_connect);
        // Once the chat panel is opened, its connection line must show the connect-failed text.
        assertEquals(app.getString(R.string.mtgui_chat_connect_failed), connect.getText().toString());

        MtgUISDK.getInstance().leaveMeeting();
        // Four seconds let any login attempt already under way finish; the next ten seconds must
        // add no toast, which shows that retries stopped after the leave.
        runFor(4);
        int toasts = ShadowToast.shownToastCount();
        runFor(10);
        assertEquals("no login is tried after leaving", toasts, ShadowToast.shownToastCount());
    }

    /** Runs the main looper and its clock for that many seconds, letting replies arrive meanwhile. */
    private static void runFor(int seconds) throws InterruptedException {
        // Runs seconds * 10 rounds, each advancing 100 ms of looper clock, so runFor(4) moves the
        // clock 4 s in 40 rounds; the 20 ms real sleep gives network threads time to deliver.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void chatMessageReachesTheViewAndAnotherMember() throws Exception {
        MtgUIMeetingActivity activity = joinWithChat();
        // The site stored "Ann", the displayName that Meetings.join puts in the config, as the
        // nickname of the chat user it issued.
        assertEquals("Ann", site.nickNameOf(Jupiter.get().getUserId()));

        // a second member of the meeting's chat, speaking the chat server's protocol
        member = new Meetings.ChatMember(site, app.getString(R.string.mtgui_site_secret), "Bob", 501);
        Meetings.click(activity, R.id.mtgui_toolbar_chat);
        ((EditText) activity.findViewById(R.id.mtgui_chat_input)).setText("hello");
        Meetings.click(activity, R.id.mtgui_chat_send);

        // nextMessage idles the main looper while it polls, so a send that was posted to the
        // looper still goes out.
        JSONObject msg = member.nextMessage();
        assertNotNull("the other member receives the message", msg);
        // The message must land in group 501, the mcChatId, and not in group 601.
        assertEquals(501, msg.getLong("gid"));
        // content is itself a JSON string, so it is parsed a second time to read its text field.
        assertEquals("hello", new JSONObject(msg.getString("content")).getString("text"));

        LinearLayout messages = activity.findViewById(R.id.mtgui_chat_messages);
        // The sender's own message appears as a row reading display name, colon and text.
        Meetings.await(() -> messages.getChildCount() == 1);
        assertEquals("Ann: hello", ((TextView) messages.getChildAt(0)).getText().toString());

        // Bob's line uses the same content shape as the view's own messages, and it must arrive as
        // the second row.
        member.say(501, "Bob", "hi");
        Meetings.await(() -> messages.getChildCount() == 2);
        assertEquals("Bob: hi", ((TextView) messages.getChildAt(1)).getText().toString());
    }

    @Test
    public void breakoutRoomListsItsMembersAndJoiningSwitchesTheMeeting() throws Exception {
        // The introduction of group 601 is set before joining, so the join reads the breakout
        // settings from it.
        site.setGroupIntroduction(601, "{\"bRoomsOpening\":1,\"bAutoRoom\":0}");
        MtgBreakoutRoomKit kit = MtgBreakoutRoomKit.shareInstance();
        kit.addBreakoutRoom(1, "Room A");
        kit.addBreakoutRoom(2, "Room B");
        // Users 1000 and 1001 go to rooms 1 and 2; the joining user is given chat id 1000, so the
        // invite must name Room A.
        kit.assignUser(1000, 1);
        kit.assignUser(1001, 2);
        MtgUIMeetingActivity activity = joinWithChat();
        assertEquals("the site issued this user the first chat id", 1000, Jupiter.get().getUserId());

        View grouping = activity.findViewById(R.id.mtgui_toolbar_grouping);
        // The test waits for the grouping toolbar button to be shown before clicking it.
        Meetings.await(() -> grouping.isShown());
        Meetings.click(activity, R.id.mtgui_toolbar_grouping);
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(invite).getMessage().toString().endsWith("Room A"));
        // Accepting the invite with the positive button moves the engine into the breakout room's
        // meeting.
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        // Both flags must hold at the same time: the engine is online and it is in a grouping
        // meeting.
        Meetings.await(() -> mgr.isOnLine() && mgr.isGroupingMeeting());
        assertEquals(1, mgr.getRoomInfo().roomId);
        // The group meeting id is checked against a fixed expected value for room 1.
        assertEquals(1001001, mgr.getMtgToken().getGroupMeetingId());
        assertTrue("the meeting screen stays for the room", !activity.isFinishing());
    }
}
