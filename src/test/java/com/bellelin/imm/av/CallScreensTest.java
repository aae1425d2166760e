package com.bellelin.imm.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.data.CallRoomInfo;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BAUserStatus;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.basdk.util.crypto.FieldCodec;
import com.bellelin.imm.R;
import com.bellelin.imm.av.kit.CallEngineHandler;
import com.bellelin.imm.av.kit.AVFloatingService;
import com.bellelin.imm.av.kit.AVGroupFloatService;
import com.bellelin.imm.av.kit.GroupCallManager;
import com.bellelin.imm.av.kit.MeetingManager;
import com.bellelin.imm.av.kit.MultiplayerNewCallActivity;
import com.bellelin.imm.av.kit.NewCallActivity;
import com.bellelin.imm.av.view.VideoBottomView;
import com.bellelin.imm.ui.adapter.ChatAdapter;
import com.bellelin.imm.ui.view.BABaseChatActivity;
import com.bellelin.imm.ui.view.BAChatToGroupActivity;
import com.bellelin.imm.ui.view.BAChatToPersonActivity;
import com.bellelin.imm.ui.view.BAGroupMembersActivity;
import com.bellelin.imm.util.AppUtils;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Arrays;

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
        Field group = GroupCallManager.class.getDeclaredField("instance");
        group.setAccessible(true);
        group.set(null, null);
        // A meeting site in the login settings turns the call entries on (video_use); it is not called.
        server.setMeetingSite("http://127.0.0.1:9/", "site-secret");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logInFromLauncher("alice", "alice123");
        for (int i = 0; i < 200 && BADataHelper.getUserById(app, "1003") == null; i++) {
            idle(); // the org that the login screen fetches
        }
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
        Method dispatch = BABaseChatActivity.class.getDeclaredMethod("onFunctionSelected", int.class);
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

    /**
     * The chat with Bob, Bob online for Alice's app as his status push sets him (set here, just
     * before the call: the app forgets statuses when its connection is renewed).
     */
    private BAChatToPersonActivity chatWithBob() throws Exception {
        BAChatToPersonActivity chat = Robolectric.buildActivity(BAChatToPersonActivity.class,
                new Intent(app, BAChatToPersonActivity.class).putExtra("contactID", "1002")).setup().get();
        idle();
        BAUserStatus online = new BAUserStatus();
        online.setUserId("1002");
        online.setPrimaryStatus(10);
        SdkManager.getInstance().getPushHandler().updateStatus(online);
        return chat;
    }

    /** The chat's last message once the call screen has returned to it. */
    private static BAMessage lastMessage(BAChatToPersonActivity chat, Intent callIntent) {
        shadowOf(chat).receiveResult(callIntent, Activity.RESULT_OK, null);
        ChatAdapter adapter = (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_recyclerView)).getAdapter();
        return adapter.getMessage(adapter.getItemCount() - 1);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Bob accepts the video call and his engine enters the room: the engine reports him. */
    private void bobAcceptsTheVideoCall(String callId) throws Exception {
        bob.getOutputStream().write(new Packet(608).param(callId).param("").param("").param("1001").param("1002")
                .param(1).prop("Subject", "VideoReq").toBytes());
        await("OnAVCallReplied");
        CallEngineHandler.instance.onUserJoin(1002, "Bob", "");
        idle();
    }

    @Test
    public void videoCallFromTheChatConnectsAndHangsUpWithItsRecord() throws Exception {
        BAChatToPersonActivity chat = chatWithBob();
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

        // Bob accepts and his engine enters the room: the screen shows the call.
        bobAcceptsTheVideoCall(callId);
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
        BAMessage record = lastMessage(chat, callIntent);
        assertEquals("1002", ((BANormalMsg) record).getToID());
        assertEquals(10005, BADataHelper.getAttachesByMsgId(app, record.getId()).get(0).getSourceType());
        bob.close();
    }

    @Test
    public void connectedVideoCallsTopButtonsRotateThePictureAndFloatTheCall() throws Exception {
        tapFunction(chatWithBob(), R.drawable.im_chat_func_video);
        ActivityController<NewCallActivity> controller = Robolectric.buildActivity(NewCallActivity.class, started(NewCallActivity.class)).setup();
        NewCallActivity call = controller.get();
        idle();
        bobAcceptsTheVideoCall(read(bobIn, 822).arg(1));
        call.findViewById(R.id.bt_change_org).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, call.getRequestedOrientation());
        // The device turns: the call screen takes the change itself (not recreated), its local picture turned.
        View local = call.findViewById(R.id.fl_local_video);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(controller.get() == call && !call.isFinishing());
        assertEquals(AppUtils.dpToPx(call, 160), local.getLayoutParams().width);
        call.findViewById(R.id.bt_change_org).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, call.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(AppUtils.dpToPx(call, 120), local.getLayoutParams().width);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).clearStartedServices();
        call.findViewById(R.id.bt_float_window_show).performClick();
        assertTrue(call.isFinishing() && CallEngineHandler.isCallActive);
        assertEquals(AVFloatingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        bob.close();
    }

    @Test
    public void refusedVoiceCallClosesTheCallerScreenWithItsRecord() throws Exception {
        BAIMManager.getInstance().sendNormalMessage("shall we talk?", BADataHelper.getUserById(app, "1002"), false, false, null);
        BAChatToPersonActivity chat = chatWithBob();
        tapFunction(chat, R.drawable.im_chat_func_voice);
        Intent callIntent = started(NewCallActivity.class);
        NewCallActivity call = Robolectric.buildActivity(NewCallActivity.class, callIntent).setup().get();
        idle();
        Packet request = read(bobIn, 822);
        assertEquals("AudioReq", request.arg(0));

        // Bob refuses this call: Alice's screen closes and keeps the refusal as the call's record.
        bob.getOutputStream().write(new Packet(608).param(request.arg(1)).param("").param("").param("1001").param("1002")
                .param(0).prop("Subject", "AudioReq").toBytes());
        await("OnAVCallReplied");
        await("onAVCallEnd");
        assertTrue(call.isFinishing());
        BAMessage record = lastMessage(chat, callIntent);
        assertEquals(app.getString(R.string.im_av_call_refused_by_other),
                BADataHelper.getAttachesByMsgId(app, record.getId()).get(0).getFileMd5());
        // The chat reloaded on the call's return still shows the message before it.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.chat_recyclerView)).getAdapter().getItemCount());
        bob.close();
    }

    @Test
    public void voiceCallStoppedBeforeAnswerEndsForBobAndKeepsAVoiceRecord() throws Exception {
        BAChatToPersonActivity chat = chatWithBob();
        tapFunction(chat, R.drawable.im_chat_func_voice);
        Intent callIntent = started(NewCallActivity.class);
        NewCallActivity call = Robolectric.buildActivity(NewCallActivity.class, callIntent).setup().get();
        idle();
        assertEquals("AudioReq", read(bobIn, 822).arg(0));

        // Unanswered, Alice goes back and stops the call: Bob gets its end, the chat a voice call's record.
        call.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("AudioEnd", read(bobIn, 822).arg(0));
        assertTrue(call.isFinishing());
        BAMessage record = lastMessage(chat, callIntent);
        assertEquals(app.getString(R.string.im_av_call_audio), record.getSubject());
        assertEquals(10004, BADataHelper.getAttachesByMsgId(app, record.getId()).get(0).getSourceType());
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

    @Test
    public void groupCallWithoutTheEngineSettingsClosesWithoutJoiningTheRoom() throws Exception {
        BAIMManager.getInstance().createGroup(Arrays.asList("1002"), "Project", "about", "welcome");
        String groupId = await("OnCreateGroupOK").getStringExtra("groupingID");
        // Bob opens a call room in the group; Alice's settings lack the call engine's key.
        bob.getOutputStream().write(new Packet(457).prop("createID", "1002").prop("groupID", groupId).prop("roomID", "77")
                .prop("roomName", "77").prop("invitedIDs", "1001").toBytes());
        read(bobIn, 457);
        BAIMManager.getInstance().getLoginInfo().getSysParams().remove("scc_key");
        MultiplayerNewCallActivity call = Robolectric.buildActivity(MultiplayerNewCallActivity.class, new Intent(app, MultiplayerNewCallActivity.class)
                .putExtra("CALL_STATUS", "JOIN").putExtra("GROUP_ID", groupId).putExtra("INVITE_MEMBERS", "1002")
                .putExtra("CREATEUSERID", "1002").putExtra("ROOM_ID", "77").putExtra("ROOM_NAME", "77")).setup().get();
        idle();
        assertTrue(call.isFinishing());
        // Bob leaves the room, the only one in it: it closes.
        bob.getOutputStream().write(new Packet(461).prop("groupID", groupId).prop("roomID", "77").prop("leaveUserID", "1002").toBytes());
        bob.getOutputStream().write(new Packet(460).prop("groupID", groupId).toBytes());
        assertEquals("", read(bobIn, 460).props.get("roominfo"));
        bob.close();
    }

    @Test
    public void groupCallFromTheGroupChatInvitesTheMembersAndListsItsRoom() throws Exception {
        Socket carol = new Socket("127.0.0.1", server.getPort());
        carol.setSoTimeout(10000);
        DataInputStream carolIn = online(carol, "carol", "carol123");
        BAIMManager.getInstance().createGroup(Arrays.asList("1002", "1003"), "Project", "about", "welcome");
        String groupId = await("OnCreateGroupOK").getStringExtra("groupingID");
        for (int i = 0; i < 100 && BADataHelper.getGroupById(app, groupId) == null; i++) {
            idle(); // the group as the app keeps it
        }
        ActivityController<BAChatToGroupActivity> chatScreen = Robolectric.buildActivity(BAChatToGroupActivity.class,
                new Intent(app, BAChatToGroupActivity.class).putExtra("contactID", groupId)).setup();
        BAChatToGroupActivity chat = chatScreen.get();
        idle();

        // The voice entry picks the members; with Bob and Carol picked, the call screen opens and creates the room.
        tapFunction(chat, R.drawable.im_chat_func_voice);
        shadowOf(chat).receiveResult(started(BAGroupMembersActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("selectResult", "1002,1003"));
        ActivityController<MultiplayerNewCallActivity> callScreen = Robolectric.buildActivity(MultiplayerNewCallActivity.class,
                started(MultiplayerNewCallActivity.class)).setup();
        idle();
        for (DataInputStream member : new DataInputStream[]{bobIn, carolIn}) {
            Packet invitation = read(member, 459);
            assertEquals("1", invitation.props.get("isfirst"));
            assertEquals("1001", invitation.props.get("createid"));
            assertEquals(groupId, invitation.props.get("groupid"));
        }
        await("onGroupAVCallCreateStatus");
        assertFalse(callScreen.get().isFinishing());

        // Li Fei joins the room and speaks at once, before the grid has laid out his cell; it shows next.
        GroupCallManager.getInstance().onUserJoin(1004, "李飞", "");
        GroupCallManager.getInstance().onUserAudioVolumeIndication(1004, 60);
        idle();
        assertEquals(4, ((RecyclerView) callScreen.get().findViewById(R.id.nine_avatar)).getChildCount());

        // Shrunk to the floating window, the call stays; the group chat's banner lists the room with Alice in it.
        ShadowSettings.setCanDrawOverlays(true);
        callScreen.get().findViewById(R.id.iv_shrinkWindow).performClick();
        assertTrue(callScreen.get().isFinishing());
        callScreen.pause().stop().destroy();
        for (int i = 0; i < 100 && chat.callBannerUserList.isEmpty(); i++) {
            idle();
        }
        assertEquals("1001", ((CallRoomInfo) chat.callBannerUserList.get(0)).getMemberIds());

        // Its bubble brings the call screen back.
        AVGroupFloatService bubble = Robolectric.buildService(AVGroupFloatService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        bubble.audioView.performClick();
        assertEquals(MultiplayerNewCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        bob.close();
        carol.close();
    }
}
