/*
 * Drives the app's meeting screens under Robolectric against a local meeting site and the message
 * server. Each test logs Alice in, then creates, joins or receives a meeting, and checks the
 * screens, the stored AV commands and the meeting engine's state. Setup registers the site with
 * the server, grants media permissions, logs in, loads the organisation and re-initialises the
 * meeting kit. Teardown leaves the meeting, destroys the meeting screen and the UI SDK, logs the
 * chat out, then closes any chat member and the site. createFromScreen is the shared path: it
 * fills the create screen, presses create, waits for the meeting intent and keeps the built screen
 * in meetingScreen so teardown can destroy it.
 */
package com.bellelin.imm.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.application.IMApplication;
import com.bellelin.imm.av.kit.MeetingEventListener;
import com.bellelin.imm.av.kit.MeetingManager;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.view.BACreateMeetingActivity;
import com.bellelin.imm.ui.view.BAGroupMembersActivity;
import com.bellelin.imm.ui.view.BALiveingActivity;
import com.bellelin.imm.ui.view.BAMainActivity;
import com.bellelin.imm.ui.view.BAMeetingDetailActivity;
import com.bellelin.imm.ui.view.BAMeetingListActivity;
import com.bellelin.imm.ui.view.BAMeetingMembersActivity;
import com.bellelin.imm.util.DateUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import imstub.Packet;
import mtgstub.MeetingSite;
import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtgengine.mtg.breakoutroom.MtgBreakoutRoomKit;
import tb.mtguiengine.mtgui.Meetings;
import tb.mtguiengine.mtgui.MtgUISDK;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.view.chat.jupiter.manager.Jupiter;

/** Meetings from the app: the screens post to the meeting stand-in and open the meeting module. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends StandInTestBase {
    /**
     * Built for each test from the app's site secret. Its meeting(id) rows are read by index: 0 is
     * the topic, 1 the password, 4 the creator as "id@ssid", and 5 the chat id.
     */
    private MeetingSite site;
    /**
     * Set by createFromScreen or by the class-mode test. Teardown pauses, stops and destroys it
     * only when it is non-null, so tests that open no meeting skip that step.
     */
    private ActivityController<MtgUIMeetingActivity> meetingScreen;
    /**
     * Created only by the chat test, so teardown closes it only when it is non-null.
     */
    private Meetings.ChatMember member;

    @Before
    public void loginWithMeetingSite() throws Exception {
        // One site secret: the meeting chat signs with the app's string, the meeting calls with the login's.
        site = new MeetingSite(app.getString(R.string.mtgui_site_secret));
        // The server is given the site's URL and the same secret the site was built with, so
        // meeting calls made after login reach this site.
        server.setMeetingSite(site.url(), app.getString(R.string.mtgui_site_secret));
        // The flag is static and outlives a test, so a value left by an earlier test is cleared
        // before anything reads it.
        MeetingManager.inMeeting = false;
        // The permissions are granted on the shadow application before any screen opens, so the
        // meeting module finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // login must return 0. The two login events must arrive before the organisation fetch is
        // sent, and loadFromSdk reads the configuration only after that fetch is done.
        assertEquals(0, BAIMManager.getInstance().login(params("alice", "alice123")));
        await("loginOK");
        await("loginOKII");
        assertEquals(0, BAIMManager.getInstance().getEntireOrg());
        await("getEntireOrgDone");
        ImConfig.getInstance().loadFromSdk();
        // As the login screen does on login: the meeting kit from the login settings.
        ((IMApplication) app).resetRENMELIO();
        ((IMApplication) app).initRENMELIO();
    }

    @After
    public void closeSite() throws Exception {
        // The meeting is left and the looper drained before its screen is destroyed. The UI SDK is
        // then shut down, the chat logged out, and the site closed last.
        MtgUISDK.getInstance().leaveMeeting();
        idle();
        if (meetingScreen != null) {
            meetingScreen.pause().stop().destroy();
        }
        MtgUISDK.getInstance().unInitUISDK();
        idle();
        Jupiter.get().logout();
        if (member != null) {
            member.close();
        }
        site.close();
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper at the current fake time,
        // without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app starts the meeting screen, or the time is up. */
    private Intent awaitMeetingScreen(long millis) throws InterruptedException {
        // Polls against a wall-clock deadline. Each pass drains the looper and pops one started
        // intent, then sleeps 25 ms so background network replies can land. With 5000 ms that
        // makes at most about 200 passes. On timeout it returns null, which the failed-join checks
        // assert.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so an intent for any other
            // screen seen here is dropped and is no longer there for later checks.
            if (started != null && MtgUIMeetingActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** The text of the app's last toast (its own toast view). */
    private static String toastText() {
        // Reads the text view inside the toast's own layout. ShadowToast's plain text would not
        // hold it. If no toast was shown, getLatestToast is null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    /** The start time last picked on the create screen, as it shows it. */
    private String pickedTime;

    /**
     * The start time is left as the create screen sets it, and pickedTime is not touched.
     */
    private BAAVCmd createFromScreen() throws Exception {
        return createFromScreen(false);
    }

    /** Creates "Budget" for Bob and Carol from the create screen, its start time picked a year ahead or not. */
    private BAAVCmd createFromScreen(boolean nextYear) throws Exception {
        Activity create = Robolectric.buildActivity(BACreateMeetingActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_meeting_topic)).setText("Budget");
        if (nextYear) {
            // The time selector: the year wheel turned one step (as a scroll reports it), then "select".
            create.findViewById(R.id.tv_meeting_time).performClick();
            // The time selector is the latest dialog shown, the one the time row's click just
            // opened.
            Dialog selector = ShadowDialog.getLatestDialog();
            NumberPicker years = selector.findViewById(R.id.year_pv);
            NumberPicker months = selector.findViewById(R.id.month_pv);
            // From now to 2099: this year offers the months from this one on, a later year all twelve.
            assertEquals("2099", years.getDisplayedValues()[years.getMaxValue()]);
            // Calendar.MONTH counts from 0, so in April (3) the month wheel offers 12 - 3 = 9
            // months, April through December. The wheel's maximum is then 8, and 8 + 1 = 9.
            assertEquals(12 - Calendar.getInstance().get(Calendar.MONTH), months.getMaxValue() + 1);
            // NumberPicker.setValue calls setValueInternal with notify set to false. Calling it by
            // reflection with true reaches the value-change listener as a real scroll does, which
            // is what refills the month wheel.
            Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            scroll.setAccessible(true);
            scroll.invoke(years, 1, true);
            // Moves the fake clock on by a second so any work the scroll posted with a delay runs
            // before the month count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(12, months.getMaxValue() + 1);
            selector.findViewById(R.id.tv_select).performClick();
            // The time is kept as the screen displays it, so the invitation and detail checks can
            // compare against the same string.
            pickedTime = ((TextView) create.findViewById(R.id.tv_meeting_time)).getText().toString();
        }
        // The member picker's answer.
        Method result = BACreateMeetingActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(create, BACreateMeetingActivity.RESULT_FOR_SELECT_MEMBERS, Activity.RESULT_OK,
                new Intent().putExtra("selectResult", "1002,1003"));
        create.findViewById(R.id.btn_meeting_create).performClick();
        Intent meeting = awaitMeetingScreen(5000);
        assertNotNull("the meeting screen opens", meeting);
        // The started intent is built into a live activity so the tests can tap its toolbar. It is
        // stored in the field so teardown can destroy it.
        meetingScreen = Robolectric.buildActivity(MtgUIMeetingActivity.class, meeting).setup();
        idle();
        // Exactly one stored command is expected: the new meeting. Its ID has the form
        // "meetingId;password", which the tests split on ';'.
        List<BAAVCmd> cmds = BADataHelper.getAVCmds(app, true);
        assertEquals(1, cmds.size());
        return cmds.get(0);
    }

    @Test
    public void createMeetingJoinsItAndListsIt() throws Exception {
        BAAVCmd cmd = createFromScreen();
        // key[0] is the meeting id and key[1] its password. The site's record must carry the same
        // topic and password, and Alice (1001) with the config's ssid as creator.
        String[] key = cmd.getID().split(";");
        String[] held = site.meeting(key[0]);
        assertEquals("Budget", held[0]);
        assertEquals(key[1], held[1]);
        assertEquals("1001@" + ImConfig.getInstance().getSsid(), held[4]);
        assertTrue("joined on the engine stand-in", MeetingManager.inMeeting);
        assertEquals(Long.parseLong(key[0]), MeetingManager.meetingId);
        // In the meeting, its creator's "share" opens the members screen to invite more.
        meetingScreen.get().findViewById(R.id.mtgui_toolbar_more).performClick();
        idle();
        meetingScreen.get().findViewById(R.id.ll_meeting_more_share).performClick();
        Intent invite = shadowOf(meetingScreen.get()).getNextStartedActivity();
        assertEquals(BAMeetingMembersActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("1002,1003", invite.getStringExtra(BAMeetingMembersActivity.INTENT_EXTRA_KEY_MEMBER_IDS));

        // The meeting is never left here, so the static flag is cleared by hand before the list
        // screen is opened.
        MeetingManager.inMeeting = false;
        // isMeeting true asks the list for meetings; the later invitations test uses false for
        // live broadcasts.
        Activity list = Robolectric.buildActivity(BAMeetingListActivity.class, new Intent().putExtra("isMeeting", true)).setup().get();
        RecyclerView rows = list.findViewById(R.id.ll_meeting_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Budget", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_recent_name)).getText().toString());
        // The sub line names the sender, Alice, who created the meeting.
        assertEquals("Alice Liu", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_recent_sub_name)).getText().toString());

        // The row opens the meeting's detail, whose member row opens its members.
        rows.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(BAMeetingDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(BAMeetingDetailActivity.class, detailIntent).setup().get();
        assertEquals(key[0], ((TextView) detail.findViewById(R.id.view_meeting_id).findViewById(R.id.tv_item_info)).getText().toString());
        // Member names follow the picked ids in order, 1002 then 1003.
        assertEquals("Bob Chen, Carol Wang", ((TextView) detail.findViewById(R.id.view_meeting_member).findViewById(R.id.tv_item_info)).getText().toString());
        detail.findViewById(R.id.view_meeting_member).performClick();
        Intent membersIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals("1002,1003", membersIntent.getStringExtra(BAMeetingMembersActivity.INTENT_EXTRA_KEY_MEMBER_IDS));
        Activity members = Robolectric.buildActivity(BAMeetingMembersActivity.class, membersIntent).setup().get();
        RecyclerView memberRows = members.findViewById(R.id.ll_meeting_list);
        assertEquals(2, memberRows.getAdapter().getItemCount());
    }

    @Test
    public void createdMeetingTurnsVideoOffAndOnAgain() throws Exception {
        createFromScreen();
        Button video = meetingScreen.get().findViewById(R.id.mtgui_toolbar_video);
        // Each tap flips the video button's selected state. Starting from off, the taps must give
        // on, then off, then on again.
        for (boolean on : new boolean[]{true, false, true}) {
            Meetings.click(meetingScreen.get(), R.id.mtgui_toolbar_video);
            assertEquals(on, video.isSelected());
        }
    }

    @Test
    public void chatInTheMeetingReachesAnotherMemberAndTheirsShows() throws Exception {
        BAAVCmd cmd = createFromScreen();
        // The chat must be logged in before a second member joins, or there is no session for
        // Bob's message to reach.
        Meetings.await(() -> Jupiter.get().isLogin());
        // Index 5 of the site's meeting record is the chat id that both sides use.
        long chat = Long.parseLong(site.meeting(cmd.getID().split(";")[0])[5]);
        member = new Meetings.ChatMember(site, app.getString(R.string.mtgui_site_secret), "Bob", chat);
        Activity meeting = meetingScreen.get();
        Meetings.click(meeting, R.id.mtgui_toolbar_chat);
        ((EditText) meeting.findViewById(R.id.mtgui_chat_input)).setText("hello");
        Meetings.click(meeting, R.id.mtgui_chat_send);
        // The message content is JSON, and its "text" field holds what Alice typed.
        assertEquals("hello", new JSONObject(member.nextMessage().getString("content")).getString("text"));
        member.say(chat, "Bob", "hi");
        LinearLayout messages = meeting.findViewById(R.id.mtgui_chat_messages);
        // Alice's own message is child 0. Bob's reply arrives asynchronously as child 1, so the
        // test waits for the count to reach two.
        Meetings.await(() -> messages.getChildCount() == 2);
        assertEquals("Bob: hi", ((TextView) messages.getChildAt(1)).getText().toString());
    }

    @Test
    public void breakoutRoomTakesTheUserInAndBackStillInTheMeeting() throws Exception {
        // The site's first meeting has grouping group 502; its first chat user is 1000.
        site.setGroupIntroduction(502, "{\"bRoomsOpening\":1,\"bAutoRoom\":0,\"bToMain\":1}");
        // Room 1 and the assignment of user 1000 are set up before the meeting is created, so they
        // are already there when Alice confirms grouping.
        MtgBreakoutRoomKit.shareInstance().addBreakoutRoom(1, "Room A");
        MtgBreakoutRoomKit.shareInstance().assignUser(1000, 1);
        createFromScreen();
        Activity meeting = meetingScreen.get();
        View grouping = meeting.findViewById(R.id.mtgui_toolbar_grouping);
        // The grouping button appears only after the meeting is set up, so the test waits until it
        // is shown.
        Meetings.await(grouping::isShown);
        Meetings.click(meeting, R.id.mtgui_toolbar_grouping);
        // Confirming the grouping dialog puts Alice into her assigned room.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        // Online while grouping means the user is inside the breakout room and not the main
        // meeting.
        Meetings.await(() -> mgr.isOnLine() && mgr.isGroupingMeeting());
        assertTrue(MeetingManager.inMeeting);
        // Bob joins the room and is made its host: Leave then offers going back to the main meeting (left)
        // or leaving it (right), each named so.
        Meetings.engineHandler().onUserJoin(7, (byte) 1, "Bob", "bob", (byte) 1);
        ((MtgControlKit) MtgEngine.shareInstance().getInterface(5)).setHost(7);
        // Alice losing host status confirms the host change reached the UI module before Leave is
        // pressed.
        Meetings.await(() -> !mgr.isSelfHost());
        Meetings.click(meeting, R.id.mtgui_toolbar_leave);
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.mtgui_dialog_leave_meeting), leave.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        Button back = leave.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.mtgui_dialog_back_main_meeting), back.getText().toString());
        // The negative button returns to the main meeting. Online with grouping off confirms it,
        // and the meeting screen must not be finishing.
        back.performClick();
        Meetings.await(() -> mgr.isOnLine() && !mgr.isGroupingMeeting());
        assertTrue(MeetingManager.inMeeting);
        assertTrue(!meeting.isFinishing());
    }

    /** A class-mode meeting as MeetingManager joins one: the app's listener, then the site's config. */
    @Test
    public void classModeMeetingTakesAStudentJoining() throws Exception {
        // The SDK is started and the app's listener set before joining, in the order the doc
        // comment gives. The listener is passed null.
        IMApplication.mMeetingKit.initSdk();
        MtgUISDK.getInstance().setMeetingListener(new MeetingEventListener(null));
        // eduMode is switched on in the meeting config handed to Meetings.join.
        meetingScreen = Meetings.join(app, "{\"eduMode\":true}", ",\"chat\":0");
        // Bob (user 7) joins as a student. After the looper runs, the app must still count itself
        // in the meeting.
        Meetings.engineHandler().onUserJoin(7, (byte) 1, "Bob", "bob", (byte) 1);
        idle();
        assertTrue(MeetingManager.inMeeting);
    }

    @Test
    public void createNeedsATopicAndMembers() {
        Activity create = Robolectric.buildActivity(BACreateMeetingActivity.class).setup().get();
        // With no topic, the topic toast comes first. A fresh screen with only a topic then shows
        // the member toast. Neither press stores a command.
        create.findViewById(R.id.btn_meeting_create).performClick();
        assertEquals(create.getString(R.string.im_meeting_topic_empty), toastText());
        create = Robolectric.buildActivity(BACreateMeetingActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_meeting_topic)).setText("Budget");
        create.findViewById(R.id.btn_meeting_create).performClick();
        assertEquals(create.getString(R.string.im_meeting_member_empty), toastText());
        assertTrue(BADataHelper.getAVCmds(app, true).isEmpty());
    }

    /** As a group chat's meeting function opens the create screen. */
    @Test
    public void aGroupsMeetingIsNamedAfterItAndPicksFromItsMembers() {
        // These are the extras a group chat passes. The topic defaults to the group's title
        // followed by the meeting suffix string.
        Activity create = Robolectric.buildActivity(BACreateMeetingActivity.class, new Intent().putExtra("isMeeting", true)
                .putExtra("isGroupCreate", true).putExtra("contactID", "g1").putExtra("title", "Project")).setup().get();
        assertEquals("Project" + create.getString(R.string.im_self_item_av_meeting),
                ((EditText) create.findViewById(R.id.et_meeting_topic)).getText().toString());
        create.findViewById(R.id.tv_meeting_select).performClick();
        RecyclerView sources = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 of the source dialog must open the group member picker, which is handed the group
        // id g1.
        sources.getChildAt(1).performClick();
        Intent picker = shadowOf(create).getNextStartedActivity();
        assertEquals(BAGroupMembersActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("g1", picker.getStringExtra("contactID"));
    }

    @Test
    public void joinFromTheDetailNeedsTheMeetingsPassword() throws Exception {
        BAAVCmd cmd = createFromScreen();
        MeetingManager.inMeeting = false;
        // Both the meeting flag and the calling flag are cleared so the joins below start from an
        // idle app.
        IMApplication.getContext().setInCalling(false);
        String meetingId = cmd.getID().split(";")[0];
        // The stored command is keyed by its ID, so changing the ID means deleting the old row and
        // saving a new one.
        BADataHelper.deleteAVCmd(app, cmd.getID());
        cmd.setID(meetingId + ";wrong");
        BADataHelper.saveAVCmd(app, cmd);
        Activity detail = Robolectric.buildActivity(BAMeetingDetailActivity.class,
                new Intent().putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, cmd)).setup().get();
        detail.findViewById(R.id.btn_meeting_join).performClick();
        // With a wrong password no meeting screen opens within 1.5 s, the site's error is shown as
        // a toast, and the meeting flag stays false.
        assertNull(awaitMeetingScreen(1500));
        assertEquals("wrong meeting password", toastText());
        assertTrue(!MeetingManager.inMeeting);

        // An unknown meeting: the site answers 404, which the app reports as ended.
        BADataHelper.deleteAVCmd(app, cmd.getID());
        // Id 99 is not on the site, though the password is right. The site answers 404.
        cmd.setID("99;" + site.meeting(meetingId)[1]);
        BADataHelper.saveAVCmd(app, cmd);
        detail = Robolectric.buildActivity(BAMeetingDetailActivity.class,
                new Intent().putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, cmd)).setup().get();
        detail.findViewById(R.id.btn_meeting_join).performClick();
        assertNull(awaitMeetingScreen(1500));
        assertEquals("会议已结束", toastText());

        // With its key and password the detail joins the meeting.
        MtgUISDK.getInstance().leaveMeeting();
        idle();
        BADataHelper.deleteAVCmd(app, cmd.getID());
        cmd.setID(meetingId + ";" + site.meeting(meetingId)[1]);
        BADataHelper.saveAVCmd(app, cmd);
        detail = Robolectric.buildActivity(BAMeetingDetailActivity.class,
                new Intent().putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, cmd)).setup().get();
        detail.findViewById(R.id.btn_meeting_join).performClick();
        // With the real id and password the meeting screen must open within 5 s.
        assertNotNull(awaitMeetingScreen(5000));
    }

    @Test
    public void createdMeetingInvitesTheMembersWithItsPickedStartTime() throws Exception {
        // Bob logs in over a raw socket to the server's port so the test can read the pushes he
        // receives. The 10 s read timeout makes a missing packet fail the test instead of hanging
        // it.
        Socket bob = new Socket("127.0.0.1", server.getPort());
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        bob.setSoTimeout(10000);
        BAAVCmd cmd = createFromScreen(true);
        String time = pickedTime;
        // The picked time must begin with the year after the current one followed by "-", as the
        // create screen formats it.
        assertTrue(time, time.startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));

        // Bob gets the invitation: the meeting key, the topic, Alice, the picked start time.
        Packet invitation = read(bobIn, 825);
        // In the push, arg 0 is the command name, arg 1 the meeting key, and arg 3 Alice's id.
        assertEquals("MeetReq", invitation.arg(0));
        assertEquals(cmd.getID(), invitation.arg(1));
        assertEquals("1001", invitation.arg(3));
        assertEquals("Budget", invitation.props.get("subject"));
        // extdata carries the start time in milliseconds times 1000, as inviteAlice also sends it.
        // Dividing by 1000 gives milliseconds, which are formatted to the minute and compared with
        // the picked string.
        assertEquals(time, DateUtil.formatDate(Long.parseLong(invitation.props.get("extdata")) / 1000, "yyyy-MM-dd HH:mm"));

        // The detail shows the picked time, not the epoch.
        Activity detail = Robolectric.buildActivity(BAMeetingDetailActivity.class,
                new Intent().putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, cmd)).setup().get();
        assertEquals(time, ((TextView) detail.findViewById(R.id.view_meeting_time).findViewById(R.id.tv_item_info)).getText().toString());

        // Alice, its creator, changes the members on the invite screen: the new list is invited and kept.
        detail.findViewById(R.id.btn_meeting_invite).performClick();
        Activity members = Robolectric.buildActivity(BAMeetingMembersActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The right-hand title action is visible because Alice created the meeting.
        assertEquals(View.VISIBLE, members.findViewById(R.id.tv_title_right_fun1).getVisibility());
        members.findViewById(R.id.tv_title_right_fun1).performClick();
        Intent picker = shadowOf(members).getNextStartedActivity();
        // The picker receives the current members with a trailing comma.
        assertEquals("1002,1003,", picker.getStringExtra("selectedUserIDs"));
        // Returning only Bob sends a new invitation naming him alone. The stored receiver is
        // rewritten to match.
        shadowOf(members).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectResult", "1002"));
        Packet again = read(bobIn, 825);
        assertEquals(cmd.getID(), again.arg(1));
        assertEquals("1002;imstub", again.props.get("receive-users"));
        assertEquals("1002", BADataHelper.getAVCmdById(app, cmd.getID()).getReceiver());
        bob.close();
    }

    /** Bob's invitation (607) to Alice: the stand-in's push 825 is what her app stores. */
    private void inviteAlice(Socket bob, String key, String cmdName, String topic, long startMillis) throws Exception {
        // The invitation's params are the key, an empty value, Alice's id and another empty value.
        // Subject takes the command name (MeetReq or LiveMeetReq). ExtData is the start time
        // multiplied by 1000. The topic travels as UTF-8 content.
        Packet invite = new Packet(607).param(key).param("").param("1001").param("").prop("Subject", cmdName)
                .prop("ExtData", startMillis * 1000);
        invite.content = topic.getBytes("UTF-8");
        bob.getOutputStream().write(invite.toBytes());
        // Polls up to 200 times 25 ms, about 5 s, until the invitation is stored. A timeout does
        // not fail here; the later lookups do.
        for (int i = 0; i < 200 && BADataHelper.getAVCmdById(app, key) == null; i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void receivedInvitationsListByKindAndOpenTheirScreens() throws Exception {
        Socket bob = new Socket("127.0.0.1", server.getPort());
        rawLogin(bob, "bob", "bob123");
        // 86400000 ms is one day, so the start lies 400 days in the past.
        long start = System.currentTimeMillis() - 86400000L * 400;
        inviteAlice(bob, "77;pw", "MeetReq", "Weekly", start);
        // The recent chats show the meetings' row with the new invitation; it opens the meeting list.
        // (It refreshes at most every 500 ms of uptime, which a device has long passed.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity main = Robolectric.buildActivity(BAMainActivity.class).setup().get();
        RecyclerView recents = main.findViewById(R.id.recent_list_view);
        // A second fake second lets the new main screen's recent list load and lay out before row
        // 0 is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View meetings = recents.getChildAt(0);
        assertEquals(main.getString(R.string.im_self_item_av_meeting), ((TextView) meetings.findViewById(R.id.tv_recent_name)).getText().toString());
        // The badge counts the one unread meeting invitation.
        assertEquals("1", ((TextView) meetings.findViewById(R.id.tv_recent_point)).getText().toString());
        meetings.performClick();
        assertEquals(BAMeetingListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The live invitation is sent after the meetings row is checked, so the badge above counts
        // only the meeting.
        inviteAlice(bob, "88;pw", "LiveMeetReq", "Launch", start);
        bob.close();
        BAAVCmd stored = BADataHelper.getAVCmdById(app, "77;pw");
        assertEquals("Weekly", stored.getSubject());
        assertEquals("Bob Chen", stored.getSenderName());
        // Alice is the one invited; the stored receiver list ends with a comma.
        assertEquals("1001,", stored.getReceiver());
        // Only the creator may change the members.
        Activity members = Robolectric.buildActivity(BAMeetingMembersActivity.class, new Intent()
                .putExtra(BAMeetingDetailActivity.INTENT_EXTRA_KEY_MEETING_INFO, stored).putExtra("memberIDs", stored.getReceiver())).setup().get();
        // A member who is not the creator gets no edit action, so the button is GONE.
        assertEquals(View.GONE, members.findViewById(R.id.tv_title_right_fun1).getVisibility());

        // Each list holds its own kind, with the sender and the start time; the newer live
        // invitation does not hide the meeting.
        String[][] expected = {{"Weekly", "true"}, {"Launch", "false"}};
        RecyclerView rows = null;
        for (String[] kind : expected) {
            Activity list = Robolectric.buildActivity(BAMeetingListActivity.class,
                    new Intent().putExtra("isMeeting", Boolean.parseBoolean(kind[1]))).setup().get();
            rows = list.findViewById(R.id.ll_meeting_list);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, rows.getAdapter().getItemCount());
            View row = rows.getChildAt(0);
            assertEquals(kind[0], ((TextView) row.findViewById(R.id.tv_recent_name)).getText().toString());
            assertEquals("Bob Chen", ((TextView) row.findViewById(R.id.tv_recent_sub_name)).getText().toString());
            assertEquals(DateUtil.formatTime(start), ((TextView) row.findViewById(R.id.tv_recent_time)).getText().toString());
        }
        // After the loop, rows is the live list, so its first row is the Launch invitation.
        rows.getChildAt(0).performClick();
        // The live row opens the live screen with its invitation.
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(BALiveingActivity.class.getName(), live.getComponent().getClassName());
        BAAVCmd shown = live.getParcelableExtra("AVCallCmd");
        assertEquals("88;pw", shown.getID());
        assertNotNull(Robolectric.buildActivity(BALiveingActivity.class, live).setup().get());
    }
}
