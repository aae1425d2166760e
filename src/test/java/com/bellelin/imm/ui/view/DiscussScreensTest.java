/*
 * Drives the group-creation screen, the discussion list and the discussion chat under Robolectric
 * against a local IM test server. Alice logs in through the SDK, while Bob and Carol log in as raw
 * socket clients whose protocol packets the tests read and write directly. Each flow clicks
 * through a screen, answers the member picker with a comma-separated id list, and waits for the
 * screen to start its chat. It then checks the packets members receive and the group stored in
 * Alice's local database. The helpers share one rule: the main looper only moves forward when it
 * is idled, so every click is followed by an idle or a polling wait.
 */
package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.holder.ChatMessageHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.Socket;

import imstub.Packet;

/**
 * The group-creation and discussion screens against the IM stand-in: Alice is logged in, Bob and
 * Carol are raw protocol clients.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussScreensTest extends StandInTestBase {

    /**
     * Each socket is opened in the per-test setup and closed after the test, so every test starts
     * with freshly logged-in raw clients.
     */
    private Socket bob;
    private Socket carol;
    /**
     * These are the streams returned by rawLogin, and the read helper pulls packets from them;
     * bobIn answers for Bob and carolIn for Carol.
     */
    private DataInputStream bobIn;
    private DataInputStream carolIn;

    /**
     * Alice's configuration and organisation must be loaded before any screen is built, because
     * the screens and the discussion name rely on that data; the await blocks until the
     * getEntireOrgDone event is reported.
     */
    @Before
    public void login() throws Exception {
        logInThroughSdk("alice", "alice123");
        // As the login screen does on login.
        ImConfig.getInstance().loadFromSdk();
        BAIMManager.getInstance().getEntireOrg();
        await("getEntireOrgDone");
        // Bob and Carol log in only after Alice's setup has finished, so packets about groups
        // created in a test can be read from their streams.
        bob = rawClient();
        bobIn = rawLogin(bob, "bob", "bob123");
        carol = rawClient();
        carolIn = rawLogin(carol, "carol", "carol123");
    }

    @After
    public void logout() throws Exception {
        // Only the raw sockets are closed here; Alice's SDK session is left to the base class.
        bob.close();
        carol.close();
    }

    /** The member picker's answer to the screen that started it. */
    private static void pickMembers(Activity screen, String ids) {
        // This takes the activity the screen started most recently and consumes it. If the screen
        // started nothing, picker is null and the next line throws, so the click that opens the
        // picker must come before this call.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(BAContactOrgListActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("selectMode", 0));
        // The result comes back as the picker would send it: selectResult holds comma-separated
        // user ids, for example "1002,1003" for Bob and Carol.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectResult", ids));
    }

    /** Runs the main looper until the screen starts another, and returns that intent. */
    private static Intent awaitStarted(Activity screen) throws InterruptedException {
        // The wait is at most 200 rounds of idle plus a 25 ms sleep, about 5 seconds. Creation
        // finishes off the main thread and posts back, so the idle is what lets the screen start
        // the chat. The intent returned is consumed.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void groupCreatedFromTheScreenReachesTheMembers() throws Exception {
        BACreateGroupActivity create = Robolectric.buildActivity(BACreateGroupActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name_input)).setText("Project");
        // Next is clicked only after the name has been typed, because the name is checked before
        // the picker opens.
        clickNext(create);
        pickMembers(create, "1002,1003");

        // The chat does not start straight away after the picker returns, so the test polls for it
        // instead of reading the next started activity once.
        Intent chat = awaitStarted(create);
        assertEquals(BAChatToGroupActivity.class.getName(), chat.getComponent().getClassName());
        // contactID carries the new group's id, which each member's packet and the database lookup
        // must match.
        String groupId = chat.getStringExtra("contactID");
        // Bob and Carol each read their own 803 packet; its arguments must be the fixed tag, the
        // id from the started chat, and the typed name.
        for (DataInputStream member : new DataInputStream[]{bobIn, carolIn}) {
            Packet notice = read(member, 803);
            assertEquals("EGC", notice.arg(0));
            assertEquals(groupId, notice.arg(1));
            assertEquals("Project", notice.arg(2));
        }
        // Three members means Alice as creator plus the two ids picked.
        assertEquals(3, BADataHelper.getGroupById(app, groupId).getMemberCount());
    }

    @Test
    public void pictureChosenForTheGroupIsUploadedAndKept() throws Exception {
        BACreateGroupActivity create = Robolectric.buildActivity(BACreateGroupActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name_input)).setText("Design");
        // The picture click starts the picture chooser, and its intent is kept so the result can
        // later be delivered for that same request.
        create.findViewById(R.id.iv_group_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent select = shadowOf(create).getNextStartedActivity();
        // The chooser is built from the started intent so it sees the same extras that the create
        // screen passed.
        BASelectPicActivity pictures = Robolectric.buildActivity(BASelectPicActivity.class, select).setup().get();
        // Tapping iv_default_pic_4 and confirming must yield the resource name checked below as
        // selectResult.
        pictures.findViewById(R.id.iv_default_pic_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pictures.findViewById(R.id.btn_ensure_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chosen = shadowOf(pictures).getResultIntent();
        assertEquals("im_group_pic_default_3", chosen.getStringExtra("selectResult"));
        // The chooser's own result intent is fed back to the create screen as if that screen had
        // returned.
        shadowOf(create).receiveResult(select, Activity.RESULT_OK, chosen);

        // The picture is uploaded to the web server before the group is created with it.
        clickNext(create);
        // Only Bob is picked, so only his stream receives the packet checked below.
        pickMembers(create, "1002");
        String groupId = awaitStarted(create).getStringExtra("contactID");
        Packet notice = read(bobIn, 803);
        // The notice's pic property must be non-empty and equal to the picture stored locally for
        // the group, showing that the same reference reached both.
        String pic = notice.props.get("pic");
        assertTrue(pic.length() > 0);
        assertEquals(pic, BADataHelper.getGroupById(app, groupId).getPic());
    }

    @Test
    public void discussionCreatedFromItsListCarriesMessages() throws Exception {
        // An empty contactID with contactType 6 opens this list for discussions; nothing has been
        // created yet, so it starts with no rows.
        Intent intent = new Intent(app, BAContactDiscussListActivity.class).putExtra("contactID", "").putExtra("contactType", 6);
        org.robolectric.android.controller.ActivityController<BAContactDiscussListActivity> controller =
                Robolectric.buildActivity(BAContactDiscussListActivity.class, intent).setup();
        BAContactDiscussListActivity list = controller.get();
        assertEquals(0, list.contactAdapter.getItemCount());
        // The title bar's right button plays the role that the next-step button plays on the
        // create screen: it starts the member picker.
        list.titleRightFun1.performClick();
        pickMembers(list, "1002,1003");

        String id = awaitStarted(list).getStringExtra("contactID");
        Packet notice = read(bobIn, 803);
        assertEquals(id, notice.arg(1));
        // The discussion's name is built from the members' names joined by ", ", with Alice first
        // and then the picked members in order.
        assertEquals("Alice Liu, Bob Chen, Carol Wang", notice.arg(2));
        assertEquals("2", notice.props.get("type"));
        // Back on the list, the discussion is its row, which opens the discussion chat.
        controller.pause().resume();
        assertEquals(1, list.contactAdapter.getItemCount());
        RecyclerView rows = list.swipeContactsRecyclerView;
        // The idle lets the RecyclerView lay out; before layout, findViewHolderForAdapterPosition
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(BAChatToDiscussActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("contactID"));
        BAChatToDiscussActivity chat = Robolectric.buildActivity(BAChatToDiscussActivity.class, opened).setup().get();
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("hello all");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // Carol reads the 804 push, whose second argument is the sender Alice (1001). She then
        // requests the message with a 420 packet made of the push's fourth argument, the
        // discussion id and 1, and the reply's content must hold the sent text.
        Packet push = read(carolIn, 804);
        assertEquals("1001", push.arg(1));
        carol.getOutputStream().write(new Packet(420).param(push.arg(3)).param(id).param(1).toBytes());
        assertTrue(new String(read(carolIn, 420).content, "UTF-8").contains("hello all"));

        // Bob leaves: the chat says so in the discussion's wording.
        bob.getOutputStream().write(new Packet(402).param(id).param("").toBytes());
        // Bob's 402 packet carries the discussion id and an empty second parameter; the test waits
        // for Alice's app to report onGroupRemoveMembers before reading the chat.
        await("onGroupRemoveMembers");
        shadowOf(Looper.getMainLooper()).idle();
        rows = chat.findViewById(R.id.chat_recyclerView);
        // The newest row is the last adapter position, and it must be a notice row for
        // noticeContent to exist.
        ChatMessageHolder row = (ChatMessageHolder) rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1);
        assertEquals("Bob Chen " + app.getString(R.string.im_text_exit_discuss), row.noticeContent.getText().toString());
    }

    @Test
    public void groupNameIsCheckedBeforeMembersArePicked() throws Exception {
        // Both bad names must be refused with a toast, and the picker must never start.
        BACreateGroupActivity create = Robolectric.buildActivity(BACreateGroupActivity.class).setup().get();
        EditText name = create.findViewById(R.id.et_group_name_input);
        // A name of only spaces is rejected with the length message, so the check applies to the
        // name with its spaces not counted.
        name.setText("  ");
        clickNext(create);
        assertEquals(app.getString(R.string.im_group_name_length_limited), toastText());
        // The escape is a surrogate pair, a character outside the Basic Multilingual Plane, which
        // must be rejected with the emoticon message.
        name.setText("Launch \uD83D\uDE80");
        clickNext(create);
        assertEquals(app.getString(R.string.im_emoticons_not_supported_name), toastText());
        // Null here proves that neither click started the picker.
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    /** The next-step button; its click guard lets the next click through once the main looper has run. */
    private static void clickNext(Activity create) {
        // Idling after the click releases the click guard and runs any toast or activity start
        // that the click posted.
        create.findViewById(R.id.btn_next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastText() {
        // The toast uses a custom layout, so its text is read from tv_toast_content; if no toast
        // has been shown, getLatestToast returns null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }
}
