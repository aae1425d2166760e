/*
 * Drives the group chat, settings, member and edit screens against a test server, checking both
 * what the screens show and which packets the other members' raw socket clients receive. Setup
 * logs Alice in through the launcher, waits until the organisation is stored, logs in Bob and
 * Carol as raw clients and creates a group of all three, so every test starts with groupId set and
 * the group info fetched. Tests build activities with Robolectric and click their views, follow
 * started screens with next and return results with handBack, so the screens are visited in the
 * order a user would take. The named events from the app are waited for with await.
 */
package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.manager.SdkManager;
import com.bellelin.imm.R;
import com.bellelin.imm.ui.adapter.ChatAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import imstub.Packet;

/**
 * The group screens against the IM stand-in: Alice logs in from the launcher and owns a group
 * with Bob and Carol, raw protocol clients.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest extends StandInTestBase {

    /**
     * Raw clients stay open for the whole test and are closed in closeClients; their input streams
     * are the only view of what the app sent to other members.
     */
    private Socket bob;
    private Socket carol;
    private DataInputStream bobIn;
    private DataInputStream carolIn;
    /**
     * Comes from the "groupingID" extra of the create-OK event; every screen under test is opened
     * on it.
     */
    private String groupId;

    @Before
    public void logInWithAGroup() throws Exception {
        logInFromLauncher("alice", "alice123");
        // The login screen syncs the organisation twice (getEntireOrg and syncOrg).
        await("getEntireOrgDone");
        await("getEntireOrgDone");
        // Keeps reloading until user 1003 is stored locally, so Carol is known before the group is
        // made; as soon as a load brings the user, the loop ends.
        while (BADataHelper.getUserById(app, "1003") == null) {
            // A load that ended without the users (its fetch failed) is made again.
            BAIMManager.getInstance().getEntireOrg();
            await("getEntireOrgDone");
        }
        // rawLogin returns the stream that the tests later read this member's packets from.
        bob = rawClient();
        bobIn = rawLogin(bob, "bob", "bob123");
        carol = rawClient();
        carolIn = rawLogin(carol, "carol", "carol123");
        // The call is expected to return 0, but the group id arrives only later, with the
        // OnCreateGroupOK event.
        assertEquals(0, BAIMManager.getInstance().createGroup(Arrays.asList("1002", "1003"), "Project", "about", "welcome"));
        groupId = await("OnCreateGroupOK").getStringExtra("groupingID");
        // Waiting for the group info means the group is stored before any test opens a screen on
        // it.
        await("OnFetchGroupInfo");
    }

    @After
    public void closeClients() throws Exception {
        bob.close();
        carol.close();
    }

    /**
     * Waits for onGetGroupMembers, so the member list that the mention picker and the settings
     * rely on is loaded before the test acts.
     */
    private BAChatToGroupActivity openChat() throws Exception {
        BAChatToGroupActivity chat = Robolectric.buildActivity(BAChatToGroupActivity.class,
                new Intent(app, BAChatToGroupActivity.class).putExtra("contactID", groupId)).setup().get();
        await("onGetGroupMembers");
        return chat;
    }

    /** Starts the screen that the activity started last, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // peekNextStartedActivity reads without removing, so the same start can be built twice, as
        // the name test does; the class check fails the test if the click started another screen.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    private static void handBack(Activity from, Activity to) {
        // The finished screen's own launch intent lets receiveResult match the request that the
        // starting activity made, and the result reaches that activity's onActivityResult.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private static String toast() {
        // Idling runs posted main-looper work first, so a toast shown from a posted task exists;
        // its text is read from the custom view's tv_toast_content.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    /** The row at the position of the list, as the window laid it out. */
    private static View row(View list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a row not laid out, so the looper is
        // idled first; a row still missing fails here with a NullPointerException.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void chatSendsAMentionShowsAQuotedReplyAsReadAndQuotesIt() throws Exception {
        BAChatToGroupActivity chat = openChat();
        EditText input = chat.findViewById(R.id.et_chat_input);
        // "@" opens the member picker; Bob picked becomes a mention.
        input.getText().insert(0, "@");
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // The chat must open the picker in mention mode; the picker itself is never built, its
        // result is handed straight back.
        assertEquals(BAGroupMembersActivity.MODE_FUN_AT, picker.intent.getIntExtra("selectMode", 0));
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selectResult", "1002"));
        input.append("lunch?");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // read blocks until Bob gets a packet with code 804; Carol's copy must carry the same
        // arg(3).
        Packet push = read(bobIn, 804);
        assertEquals(push.arg(3), read(carolIn, 804).arg(3));
        // Bob sends that arg(3) back in a 420 request with the group id, and the content of the
        // 420 reply holds the body Alice sent.
        bob.getOutputStream().write(new Packet(420).param(push.arg(3)).param(groupId).param(1).toBytes());
        String body = new String(read(bobIn, 420).content, StandardCharsets.UTF_8);
        // The body is the failure message, so a mismatch prints the text actually sent.
        assertTrue(body, body.contains("<at>1002;Bob Chen</at>") && body.contains("lunch?"));

        // Bob answers quoting it and mentioning Alice: the chat shows it, with the quote and the
        // mention, and marks it read.
        Packet reply = new Packet(419).param(groupId).prop("msgid", "bob-1").prop("subject", "sure")
                .prop("msgtype", 11).prop("msgflag", 0).prop("content-type", "Text/Btf");
        // The quote names the message Alice just sent, by the arg(3) of its push.
        reply.content = ("<BTF><original>" + push.arg(3) + ";Alice Liu</original><at>1001;Alice Liu</at><Text>sure</Text></BTF>")
                .getBytes(StandardCharsets.UTF_8);
        bob.getOutputStream().write(reply.toBytes());
        await("GMsgReceived");
        ChatAdapter adapter = (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_recyclerView)).getAdapter();
        assertNotNull(adapter.getMessageById("bob-1"));
        List<Integer> kinds = new ArrayList<Integer>();
        for (BAAttach attach : BADataHelper.getAttachesByMsgId(app, "bob-1")) {
            kinds.add(attach.getSourceType());
        }
        // The reply must be stored with exactly three attaches, of these source types, in this
        // order.
        assertEquals(Arrays.asList(10006, 10001, 10003), kinds);
        // Polls at most 200 times at 25 ms, about 5 s, idling the looper each pass so that posted
        // status work runs; the assert after it reports a timeout.
        for (int i = 0; i < 200 && BADataHelper.getGroupMsgById(app, "bob-1").getStatus() != 5; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, BADataHelper.getGroupMsgById(app, "bob-1").getStatus());

        // Alice quotes it in her answer (as its menu's reply does): Bob gets the quote.
        adapter.notifyMessageListener(adapter.getMessageById("bob-1"));
        // notifyMessageListener above makes bob-1 the quoted message, so this send must carry
        // <original>bob-1;Bob Chen</original>.
        input.setText("yes");
        chat.findViewById(R.id.btn_chat_send).performClick();
        push = read(bobIn, 804);
        bob.getOutputStream().write(new Packet(420).param(push.arg(3)).param(groupId).param(1).toBytes());
        body = new String(read(bobIn, 420).content, StandardCharsets.UTF_8);
        assertTrue(body, body.contains("<original>bob-1;Bob Chen</original>") && body.contains("yes"));
    }

    @Test
    public void settingsShowTheMembersAndNoticeAndDissolveTheGroup() throws Exception {
        // The notice is set through the SDK before the chat opens.
        SdkManager.getInstance().getGroupHandler().requestSetNotice(groupId, "Ship on Friday");
        await("OnSetGroupNoticeOK");
        BAChatToGroupActivity chat = openChat();
        chat.findViewById(R.id.iv_title_right_fun1).performClick();
        BAChatToGroupSettingsActivity settings = next(chat, BAChatToGroupSettingsActivity.class);
        // Three members: Alice, Bob and Carol.
        assertEquals("3", ((TextView) settings.findViewById(R.id.tv_group_member_count)).getText().toString());
        // For the owner, the exit button is labelled with the dissolve text.
        assertEquals(settings.getString(R.string.im_group_dissolve), ((TextView) settings.findViewById(R.id.tv_exit_group)).getText());
        // The chat's group info (405) brought the notice along.
        await("OnFetchGroupInfo");
        settingsRow(settings, R.string.im_text_group_notice).performClick();
        BAModifyGroupNoticeActivity notice = next(settings, BAModifyGroupNoticeActivity.class);
        assertEquals("Ship on Friday", ((EditText) notice.findViewById(R.id.et_group_desc)).getText().toString());

        // The exit click opens a dialog; its row 1 dissolves the group, as Carol's NRA notice
        // carrying the group id shows.
        settings.findViewById(R.id.tv_exit_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        row(sheet, 1).performClick();
        assertEquals(groupId, notice(carolIn, "NRA").arg(1));
        assertTrue(settings.isFinishing());
        // Once the dissolved settings screen has handed its result back, the chat must finish too.
        handBack(chat, settings);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void ownerRemovesAMemberMakesAnAdminAndHandsTheGroupOver() throws Exception {
        BAChatToGroupActivity chat = openChat();
        chat.findViewById(R.id.iv_title_right_fun1).performClick();
        BAChatToGroupSettingsActivity settings = next(chat, BAChatToGroupSettingsActivity.class);
        // The remove row exists because Alice owns the group.
        settingsRow(settings, R.string.im_group_remove_members).performClick();
        BAGroupMembersActivity remove = next(settings, BAGroupMembersActivity.class);
        // Row 2 is Carol, as the ERA notice for 1003 below confirms.
        row(remove.findViewById(R.id.rv_member_list), 2).performClick();
        remove.findViewById(R.id.tv_title_right_fun1).performClick();
        // The removal reaches the server only after the result is handed back to settings.
        handBack(settings, remove);
        assertEquals("1003", notice(bobIn, "ERA").arg(2));
        await("onDeleteMembers");
        await("onGetGroupMembers");
        // The count drops to 2 only after the member list is fetched again.
        assertEquals("2", ((TextView) settings.findViewById(R.id.tv_group_member_count)).getText().toString());

        BAGroupMembersActivity admins = Robolectric.buildActivity(BAGroupMembersActivity.class, new Intent(app, BAGroupMembersActivity.class)
                .putExtra("contactID", groupId).putExtra("selectMode", BAGroupMembersActivity.MODE_SET_MANAGER)).setup().get();
        // The owner comes first, then the others by id: Bob is row 1.
        row(admins.findViewById(R.id.rv_member_list), 1).performClick();
        // The event's isManager extra must be true.
        assertTrue(await("OnSetGroupManagerOK").getBooleanExtra("isManager", false));
        assertEquals("1002", notice(bobIn, "NRO").arg(2));

        BAGroupMembersActivity owner = Robolectric.buildActivity(BAGroupMembersActivity.class, new Intent(app, BAGroupMembersActivity.class)
                .putExtra("contactID", groupId).putExtra("selectMode", BAGroupMembersActivity.MODE_CHANGE_OWNER)).setup().get();
        // Row 1 is Bob again; choosing him hands the group over and closes the screen.
        row(owner.findViewById(R.id.rv_member_list), 1).performClick();
        await("onChangeOwner");
        assertTrue(owner.isFinishing());
        assertEquals("1002", notice(bobIn, "EGT").arg(2));
        // The stored owner must change to 1002, not just the notice sent.
        assertEquals("1002", BADataHelper.getGroupById(app, groupId).getOwnerID());

        // Neither owner nor admin now: the settings offer her no removal.
        BAChatToGroupSettingsActivity after = Robolectric.buildActivity(BAChatToGroupSettingsActivity.class,
                new Intent(app, BAChatToGroupSettingsActivity.class).putExtra("contactID", groupId)).setup().get();
        // settingsRow returns null because, with Alice no longer owner or admin, the label is not
        // found under ll_owner_fun.
        assertNull(settingsRow(after, R.string.im_group_remove_members));
    }

    @Test
    public void noticeAndDescriptionScreensOpenForAGroupWithNeither() throws Exception {
        // Bob makes a group with Alice: she learns of it from its creation notice alone, which
        // brings no description or notice.
        bob.getOutputStream().write(new Packet(401).param("1002").param("").prop("desc", "Lunch")
                .prop("ssid1_userinfos", "1001;Alice Liu").toBytes());
        // The 401 reply's arg(2) is the new group's id.
        String lunch = read(bobIn, 401).arg(2);
        // Polls up to about 5 s for the group to be stored; the looper is not idled here.
        for (int i = 0; i < 200 && BADataHelper.getGroupById(app, lunch) == null; i++) {
            Thread.sleep(25);
        }
        assertNotNull(BADataHelper.getGroupById(app, lunch));
        BAModifyGroupNoticeActivity notice = Robolectric.buildActivity(BAModifyGroupNoticeActivity.class,
                new Intent(app, BAModifyGroupNoticeActivity.class).putExtra("contactID", lunch)).setup().get();
        // With no notice stored, the field opens empty.
        assertEquals("", ((EditText) notice.findViewById(R.id.et_group_desc)).getText().toString());
        BAModifyGroupDescActivity desc = Robolectric.buildActivity(BAModifyGroupDescActivity.class,
                new Intent(app, BAModifyGroupDescActivity.class).putExtra("contactID", lunch)).setup().get();
        // The counter shows a count of 0 followed by the limit text.
        assertEquals("0" + app.getString(R.string.im_change_group_desc), ((TextView) desc.findViewById(R.id.tv_text_count)).getText().toString());
    }

    /** The settings row with the label, or null. */
    private static View settingsRow(Activity settings, int label) {
        ArrayList<View> found = new ArrayList<View>();
        // Only views under ll_owner_fun are searched, so a label that is not there gives null.
        settings.findViewById(R.id.ll_owner_fun).findViewsWithText(found, settings.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // The matched view is the row's label, and its parent is returned as the clickable row.
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    @Test
    public void nameAndNicknameScreensChangeThemAndAnEmptyNameIsCaught() throws Exception {
        BAChatToGroupActivity chat = openChat();
        chat.findViewById(R.id.iv_title_right_fun1).performClick();
        BAChatToGroupSettingsActivity settings = next(chat, BAChatToGroupSettingsActivity.class);
        settingsRow(settings, R.string.im_text_group_name).performClick();
        // Built from the peeked intent, which stays queued for the second instance.
        BAModifyGroupNameActivity empty = Robolectric.buildActivity(BAModifyGroupNameActivity.class,
                shadowOf(settings).peekNextStartedActivity()).setup().get();
        ((EditText) empty.findViewById(R.id.et_group_name)).setText("");
        // Saving an empty name must show the length-limit toast and keep the screen open.
        empty.findViewById(R.id.tv_title_right_fun1).performClick();
        assertEquals(empty.getString(R.string.im_group_name_length_limited), toast());
        assertFalse(empty.isFinishing());
        // next builds a second screen from the same still-queued intent, for the valid name.
        BAModifyGroupNameActivity name = next(settings, BAModifyGroupNameActivity.class);
        ((EditText) name.findViewById(R.id.et_group_name)).setText("Launch");
        name.findViewById(R.id.tv_title_right_fun1).performClick();
        // Carol's EGM notice must carry the new name in arg(2).
        Packet renamed = notice(carolIn, "EGM");
        assertEquals("Launch", renamed.arg(2));
        // Results are handed back from name to settings, then from settings to chat; only then
        // must the chat title show the new name.
        handBack(settings, name);
        handBack(chat, settings);
        assertEquals("Launch", ((TextView) chat.findViewById(R.id.tv_title_name)).getText().toString());

        BAModifyGroupNicknameActivity nickname = Robolectric.buildActivity(BAModifyGroupNicknameActivity.class,
                new Intent(app, BAModifyGroupNicknameActivity.class).putExtra("contactID", groupId)).setup().get();
        ((EditText) nickname.findViewById(R.id.et_group_name)).setText("Ally");
        nickname.findViewById(R.id.tv_title_right_fun1).performClick();
        await("OnSetGroupNickName");
        assertTrue(nickname.isFinishing());
        // The nickname must be returned in the result intent under INTENT_KEY_GROUP_NICKNAME as
        // well as being sent to Bob.
        assertEquals("Ally", shadowOf(nickname).getResultIntent().getStringExtra(BAModifyGroupNicknameActivity.INTENT_KEY_GROUP_NICKNAME));
        assertEquals("Ally", notice(bobIn, "NNN").arg(2));

        // INTENT_KEY_IS_EDITE set to true opens the notice screen for editing.
        BAModifyGroupNoticeActivity notice = Robolectric.buildActivity(BAModifyGroupNoticeActivity.class, new Intent(app, BAModifyGroupNoticeActivity.class)
                .putExtra("contactID", groupId).putExtra(BAModifyGroupNoticeActivity.INTENT_KEY_IS_EDITE, true)).setup().get();
        ((EditText) notice.findViewById(R.id.et_group_desc)).setText("Ship on Friday");
        notice.findViewById(R.id.tv_title_right_fun1).performClick();
        await("OnSetGroupNoticeOK");
        assertTrue(notice.isFinishing());
        // The new notice is checked in the "notice" property of Bob's NNC packet.
        assertEquals("Ship on Friday", notice(bobIn, "NNC").props.get("notice"));
    }
}
