/*
 * Tests the one-to-one chat screen end to end with Robolectric. Alice logs in through the launcher
 * and the main screen is built; Bob connects as a raw protocol client on a socket; then the chat
 * with contact 1002 opens. Bob writes Packets (601 to send, 602 to fetch a message after an 800
 * notice) and reads Alice's packets (801 for read, 820 carrying a msgid) through the inherited
 * read helper. Alice's side is driven by clicks on views and checked through ChatAdapter,
 * BADataHelper and the intents returned by await. openChatWithBob sets the shared fields;
 * background work posts back to the main looper, so helpers idle it, often in bounded polling
 * loops.
 */
package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.basdk.util.TextUtil;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.adapter.ChatAdapter;
import com.bellelin.imm.ui.fragment.WebFragment;
import com.bellelin.imm.ui.widget.AudioRecorder;
import com.bellelin.imm.ui.widget.BARecordButton;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.time.Duration;

import imstub.Packet;

/**
 * The one-to-one chat screen against the IM stand-in: Alice logs in from the launcher and opens the
 * chat with Bob, a raw protocol client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatToPersonTest extends StandInTestBase {

    /**
     * Bob's raw socket, set by openChatWithBob; each test closes it at its end.
     */
    private Socket bob;
    /**
     * Bob's input stream from rawLogin; read takes packets of a given command number from it.
     */
    private DataInputStream bobIn;
    /**
     * The main screen, kept so a test can check the recent list after closing the chat.
     */
    private BAMainActivity main;
    /**
     * Controller of the chat last built by openChat. Tests destroy it to leave the chat and call
     * openChat to come back.
     */
    private ActivityController<BAChatToPersonActivity> chatScreen;

    private BAChatToPersonActivity openChatWithBob() throws Exception {
        logInFromLauncher("alice", "alice123");
        shadowOf(Looper.getMainLooper()).idle();
        // The next started intent is the main screen that the successful login started.
        main = Robolectric.buildActivity(BAMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The recent list drops reloads within 500 ms of uptime of its last one (at 0 before the
        // first), and the paused clock starts at 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bob = rawClient();
        bobIn = rawLogin(bob, "bob", "bob123");
        return openChat();
    }

    private BAChatToPersonActivity openChat() {
        // The chat is opened by the contactID extra alone; 1002 is the contact whose settings lead
        // to user 1002, and Bob's messages show in it.
        chatScreen = Robolectric.buildActivity(BAChatToPersonActivity.class,
                new Intent(app, BAChatToPersonActivity.class).putExtra("contactID", "1002")).setup();
        return chatScreen.get();
    }

    /** The intent that started a screen of the class (others, such as permission requests, aside), or null. */
    private Intent started(Class<?> screen) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Bob sends Alice a text message with the given id; Alice's SDK has stored it on return. */
    private void bobSends(String id, String text) throws Exception {
        // Defaults to Alice (1001) as the only receiver, type 0 and flag 0.
        bobSends(id, text, "1001", 0, 0);
    }

    /** Bob sends a text message of the type (0 one-to-one, 5 a mass message) and flag to the receivers ("id,id"). */
    private void bobSends(String id, String text, String receivers, int type, int flag) throws Exception {
        // The first param is the receiver list with the @imstub domain, and the second is empty.
        // The props carry id, subject, type and flag, and the body is BTF text.
        Packet message = new Packet(601).param(receivers + "@imstub").param("").prop("MsgID", id).prop("Subject", text)
                .prop("MsgType", type).prop("MsgFlag", flag).prop("Content-Type", "Text/Btf");
        message.content = ("<BTF><Text>" + text + "</Text></BTF>").getBytes("UTF-8");
        bob.getOutputStream().write(message.toBytes());
        // await returns the event intent. Its msgID extra must match, so messages sent in a row
        // are checked in order and a lost one fails here.
        assertEquals(id, await("msgReceived").getStringExtra("msgID"));
    }

    /** Bob sends Alice an app message (a custom part, type 7) named name that opens the target in the web view. */
    private void bobSendsApp(String id, String name, String target) throws Exception {
        // The app data goes encoded into the File element's name attribute. Type 7 marks the part,
        // and the element text is ";" followed by the message id.
        String appData = "<app_data><app_name>" + name + "</app_name><icon></icon><desc></desc><target>" + target
                + "</target><target_type>1</target_type></app_data>";
        Packet message = new Packet(601).param("1001@imstub").param("").prop("MsgID", id).prop("Subject", name)
                .prop("MsgType", 0).prop("MsgFlag", 0).prop("Content-Type", "Text/Btf");
        message.content = ("<BTF><File name=\"" + TextUtil.encode(appData) + "\" size=\"0\" fshost=\"\" type=\"7\">;" + id
                + "</File></BTF>").getBytes("UTF-8");
        bob.getOutputStream().write(message.toBytes());
        assertEquals(id, await("msgReceived").getStringExtra("msgID"));
    }

    /** Taps the chat's app message of that name; returns the web screen it opens (its address is worked out off the main thread). */
    private Intent tapApp(BAChatToPersonActivity chat, String name) throws InterruptedException {
        // Idles first so the row for the new message is bound before it is searched by text.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        chat.findViewById(R.id.chat_recyclerView).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View app = found.get(0);
        // Climbs from the matching text view to the first ancestor with a click listener, which is
        // the part the chat makes tappable.
        while (!app.hasOnClickListeners()) {
            app = (View) app.getParent();
        }
        app.performClick();
        Intent web = null;
        // Polls up to 200 × 25 ms ≈ 5 s because the web screen starts only after its address is
        // worked out off the main thread. Returns null if it never starts.
        for (int i = 0; i < 200 && web == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            web = started(BAWebActivity.class);
            Thread.sleep(25);
        }
        return web;
    }

    private static ChatAdapter adapter(BAChatToPersonActivity chat) {
        return (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_recyclerView)).getAdapter();
    }

    @Test
    public void typedTextIsSentAndBobReceivesIt() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        assertShownUnder(chat.findViewById(R.id.view_chat_title), chat.findViewById(R.id.chat_recyclerView),
                chat.findViewById(R.id.et_chat_input));
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("hello bob");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // Alice's send reaches Bob as an 800 notice: arg 0 is the sender 1001 and arg 2 the
        // message id.
        Packet notice = read(bobIn, 800);
        assertEquals("1001", notice.arg(0));
        // Bob fetches the message with 602 (id, "0", "1001"); the 602 reply's content is the BTF
        // body holding the text.
        bob.getOutputStream().write(new Packet(602).param(notice.arg(2)).param("0").param("1001").toBytes());
        assertTrue(new String(read(bobIn, 602).content, "UTF-8").contains("hello bob"));
        String id = await("onMessageSendOK").getStringExtra("msgID");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the send-OK event has been handled on the main thread, the adapter's row for that
        // id has status 1.
        assertEquals(1, adapter(chat).getMessageById(id).getStatus());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_input)).getText().toString());
        bob.close();
    }

    @Test
    public void bobsReplyShowsInTheOpenChatAsReadAndALaterOneCountsInTheRecentListUntilItsRowOpensTheChat() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        bobSends("B-1", "hi alice");
        assertEquals("hi alice", adapter(chat).getMessageById("B-1").getSubject());
        // Read in the open chat: Bob is told.
        assertEquals("B-1", read(bobIn, 801).arg(0));
        // Destroying the chat means B-2 arrives with no chat open, so it stays unread.
        chatScreen.pause().stop().destroy();
        bobSends("B-2", "still there?");
        // The recent list reloads half a second after the message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView recents = main.findViewById(R.id.recent_list_view);
        // Position 0 is the conversation with Bob, the only one in the recent list.
        RecyclerView.ViewHolder row = recents.findViewHolderForAdapterPosition(0);
        TextView badge = row.itemView.findViewById(R.id.tv_recent_point);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // The row opens the chat, which reads what was left unread.
        row.itemView.performClick();
        // Building the chat from the row's intent marks B-2 read, which reaches Bob as an 801 with
        // that id.
        Robolectric.buildActivity(BAChatToPersonActivity.class, started(BAChatToPersonActivity.class)).setup();
        assertEquals("B-2", read(bobIn, 801).arg(0));
        bob.close();
    }

    @Test
    public void burnAfterReadingMessagesAreEachDestroyedWhenTheirOwnTimeRunsOut() throws Exception {
        openChatWithBob();
        // Both messages carry flag 0x1000000, the burn-after-reading messages of this test.
        bobSends("B-1", "first secret", "1001", 0, 0x1000000);
        bobSends("B-2", "second secret", "1001", 0, 0x1000000);
        // Alice read the first 8 s ago and the second 2 s ago (10 s each), and opens the chat again.
        long now = System.currentTimeMillis();
        // Sets each stored message's read time in ms. With 10 s lifetimes, B-1 has 2 s left and
        // B-2 has 8 s left.
        BADataHelper.updateNormalMsgExt(app, "B-1", 12, String.valueOf(now - 8000), "first secret");
        BADataHelper.updateNormalMsgExt(app, "B-2", 12, String.valueOf(now - 2000), "second secret");
        chatScreen.pause().stop().destroy();
        openChat();
        // Three seconds of looper time pass B-1's remaining 2 s but not B-2's 8 s, so the first
        // 820 Bob reads is B-1's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The first goes first: Bob is told.
        assertEquals("B-1", read(bobIn, 820).props.get("msgid"));
        bob.close();
    }

    /** Alice sends the text; Bob is told of it. Returns its id. */
    private String send(BAChatToPersonActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText(text);
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The id Bob is told of, taken from arg 2 of the 800 notice; Bob does not fetch the
        // message.
        String id = read(bobIn, 800).arg(2);
        // Waits for send OK so the row is final before a test opens its menu.
        await("onMessageSendOK");
        return id;
    }

    /** The first row of the chat as the window laid it out. */
    private static RecyclerView.ViewHolder firstRow(BAChatToPersonActivity chat) {
        // Idles so the list is laid out and holders exist. Returns null if row 0 is not attached.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) chat.findViewById(R.id.chat_recyclerView)).findViewHolderForAdapterPosition(0);
    }

    /** Long-presses the bubble showing the text and taps the item of its menu. */
    private void bubbleMenu(RecyclerView.ViewHolder row, String text, int item) {
        ArrayList<View> found = new ArrayList<>();
        row.itemView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The long-press opens a popup menu. Its entry is found by the string's text in the
        // popup's content view, and found.get(0) throws if the text is missing.
        found.get(0).performLongClick();
        found.clear();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewsWithText(found, app.getString(item), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void copyFromTheBubbleMenuPutsTheTextOnTheClipboard() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        send(chat, "copy me");
        bubbleMenu(firstRow(chat), "copy me", R.string.im_msg_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's primary clip holds the bubble's text as its first item.
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bob.close();
    }

    @Test
    public void multiSelectFromTheBubbleMenuDeletesTheSelectedMessages() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        String id = send(chat, "delete me");
        // More enters multi-select: rl_more shows and the normal input bar (rl_chat_bottom) hides
        // until the delete completes.
        bubbleMenu(firstRow(chat), "delete me", R.string.im_msg_more);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_more).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.rl_chat_bottom).getVisibility());
        chat.findViewById(R.id.btn_chat_delete).performClick();
        // Delete opens a popup whose second item (tv_item_2) carries out the delete; the input bar
        // then returns.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_item_2).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_chat_bottom).getVisibility());
        assertEquals(0, adapter(chat).getItemCount());
        // The message goes from the adapter and from the database.
        assertNull(BADataHelper.getNormalMsgById(app, id));
        bob.close();
    }

    @Test
    public void replyFromTheBubbleMenuQuotesTheMessage() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        bobSends("B-1", "lunch?");
        bubbleMenu(firstRow(chat), "lunch?", R.string.im_msg_reply);
        // Reply shows the quoted original above the input. The sent content holds both the reply
        // text and the quoted id B-1, and the quote is hidden afterwards.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_msg_original).getVisibility());
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("yes");
        chat.findViewById(R.id.btn_chat_send).performClick();
        String content = bobFetches();
        assertTrue(content.contains("yes") && content.contains("B-1"));
        assertEquals(View.GONE, chat.findViewById(R.id.ll_msg_original).getVisibility());
        bob.close();
    }

    @Test
    public void revokeFromTheBubbleMenuShowsRevokedOnBothSides() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        String id = send(chat, "oops");
        bubbleMenu(firstRow(chat), "oops", R.string.im_msg_revoke);
        // The revoke reaches Bob as an 820 whose msgid is the revoked id.
        assertEquals(id, read(bobIn, 820).props.get("msgid"));
        await("onRevokeNoticeRefresh");
        // After the revoke event, the row has status 100 and shows the self-revoke notice text in
        // place of the bubble.
        assertEquals(100, adapter(chat).getMessageById(id).getStatus());
        assertEquals(app.getString(R.string.im_msg_revoke_self_click_edit),
                ((TextView) firstRow(chat).itemView.findViewById(R.id.tv_chat_notice_msg_content)).getText().toString());
        bob.close();
    }

    @Test
    public void appMessageOpensItsTargetWithTheTokenOnlyOnTheWebServer() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        // One target is on an outside host. The other uses the [webserver] placeholder, and both
        // carry a [token] placeholder.
        bobSendsApp("A-1", "Vote", "http://elsewhere.example/vote?token=[token]");
        bobSendsApp("A-2", "Menu", "[webserver]/menu?token=[token]");
        Intent elsewhere = tapApp(chat, "Vote");
        // For the outside host, [token] is replaced by nothing, and the web view loads that same
        // address.
        assertEquals("http://elsewhere.example/vote?token=", elsewhere.getDataString());
        BAWebActivity page = Robolectric.buildActivity(BAWebActivity.class, elsewhere).setup().get();
        WebView webView = ((WebFragment) page.getSupportFragmentManager().findFragmentById(R.id.ll_fragment)).getWebView();
        assertEquals("http://elsewhere.example/vote?token=", shadowOf(webView).getLastLoadedUrl());
        String token = BAIMManager.getInstance().getLoginInfo().getAuthToken();
        // For a [webserver] target, the placeholder becomes the configured web server and [token]
        // becomes the session's auth token.
        assertEquals(ImConfig.getInstance().getWebServer() + "/menu?token=" + token, tapApp(chat, "Menu").getDataString());
        bob.close();
    }

    @Test
    public void emptyTextIsNotSentAndTheSendButtonShowsOnlyWithText() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        EditText input = chat.findViewById(R.id.et_chat_input);
        View send = chat.findViewById(R.id.btn_chat_send);
        input.setText("x");
        // The send button's visibility follows the input: shown with text and gone when empty.
        assertEquals(View.VISIBLE, send.getVisibility());
        input.setText("");
        assertEquals(View.GONE, send.getVisibility());
        // A click on the hidden button with empty input must add no row.
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter(chat).getItemCount());
        bob.close();
    }

    @Test
    public void draftIsKeptWhenLeavingTheChat() throws Exception {
        ((EditText) openChatWithBob().findViewById(R.id.et_chat_input)).setText("half a thought");
        // Destroying the chat and building it again must restore the unsent text in the input.
        chatScreen.pause().stop().destroy();
        assertEquals("half a thought", ((EditText) openChat().findViewById(R.id.et_chat_input)).getText().toString());
        bob.close();
    }

    @Test
    public void emojiFromThePanelIsSentAsItsCode() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        chat.findViewById(R.id.iv_smiley_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = chat.findViewById(R.id.gv_smiley_fun_grid);
        // The grid's first item is clicked with a view from its own adapter. The input then holds
        // the first entry of smiley_array, and Bob's fetched content contains that same code.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        EditText input = chat.findViewById(R.id.et_chat_input);
        assertEquals(app.getResources().getStringArray(R.array.smiley_array)[0], input.getText().toString());
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(bobFetches().contains(app.getResources().getStringArray(R.array.smiley_array)[0]));
        bob.close();
    }

    @Test
    public void settingsOpenThePersonAndCreateAGroupWithThemThatOpensItsChat() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        // The title's right button starts the chat settings, whose user info row opens the detail
        // of contact 1002.
        chat.findViewById(R.id.iv_title_right_fun1).performClick();
        Intent settings = started(BAChatToPersonSettingActivity.class);
        BAChatToPersonSettingActivity screen = Robolectric.buildActivity(BAChatToPersonSettingActivity.class, settings).setup().get();
        screen.findViewById(R.id.view_chat_setting_user_infos).performClick();
        assertEquals("1002", started(BAUserDetailActivity.class).getStringExtra("contactID"));
        screen.findViewById(R.id.view_create_discuss).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The member picker is answered with selectResult 1003 instead of being run; the group is
        // then created with that member.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectResult", "1003"));
        // The create event carries the new group id. The group chat then starts with it as
        // contactID (polled up to about 5 s), and the settings screen finishes.
        String groupId = await("OnCreateGroupOK").getStringExtra("groupingID");
        Intent groupChat = null;
        for (int i = 0; i < 200 && groupChat == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            groupChat = started(BAChatToGroupActivity.class);
            Thread.sleep(25);
        }
        assertEquals(groupId, groupChat.getStringExtra("contactID"));
        assertTrue(screen.isFinishing());
        bob.close();
    }

    @Test
    public void pullingTheListDownLoadsTheOlderPage() throws Exception {
        openChatWithBob();
        // With no chat open, the 25 messages are stored without being read on screen.
        chatScreen.pause().stop().destroy();
        // The oldest is a mass message to Alice and Carol; it shows in the chat with the others.
        bobSends("P-0", "page 0", "1001,1003", 5, 0);
        // P-1 to P-24 follow, 25 messages in all.
        for (int i = 1; i < 25; i++) {
            bobSends("P-" + i, "page " + i);
        }
        BAChatToPersonActivity chat = openChat();
        // The first page holds the 20 newest, P-5 to P-24, so row 0 is "page 5".
        assertEquals(20, adapter(chat).getItemCount());
        assertEquals("page 5", adapter(chat).getMessage(0).getSubject());
        // The layout's pull ends in its refresh listener (its animations do not run here).
        SmartRefreshLayout layout = chat.findViewById(R.id.smartRefresh);
        // The refresh listener is taken by reflection and called directly. It loads the remaining
        // five (20 + 5 = 25), making row 0 "page 0".
        Field listener = SmartRefreshLayout.class.getDeclaredField("mRefreshListener");
        listener.setAccessible(true);
        ((OnRefreshListener) listener.get(layout)).onRefresh(layout);
        assertEquals(25, adapter(chat).getItemCount());
        assertEquals("page 0", adapter(chat).getMessage(0).getSubject());
        bob.close();
    }

    @Test
    public void pullingTheListDownAfterAFileSentLateKeepsBobsReplyShownBelowIt() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        File file = new File(app.getCacheDir(), "minutes.txt");
        // A 1 MB file, opened through the function panel's file entry.
        Intent picker = openFilePicker(chat, file);
        // Bob replies while the file uploads (the upload waits on the upload manager's lock): the
        // file, sent after its upload, is dated after the reply shown below it.
        synchronized (UploadManager.getInstance()) {
            // The result is delivered inside the lock so the upload cannot move on until Bob's
            // reply has been stored.
            shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            bobSends("B-1", "got the minutes?");
        }
        // Once the lock is released, the upload finishes and Bob fetches the file's message.
        assertTrue(bobFetches().contains("minutes.txt"));
        await("onMessageSendOK");
        // The page older than the file is Bob's reply, already shown.
        SmartRefreshLayout layout = chat.findViewById(R.id.smartRefresh);
        Field listener = SmartRefreshLayout.class.getDeclaredField("mRefreshListener");
        listener.setAccessible(true);
        ((OnRefreshListener) listener.get(layout)).onRefresh(layout);
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows: the file and the reply. Row 1 shows the reply text exactly once, so the older
        // page added no duplicate of it.
        assertEquals(2, adapter(chat).getItemCount());
        ArrayList<View> found = new ArrayList<>();
        ((RecyclerView) chat.findViewById(R.id.chat_recyclerView)).findViewHolderForAdapterPosition(1).itemView
                .findViewsWithText(found, "got the minutes?", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        bob.close();
    }

    @Test
    public void massMessageDeletedFromItsScreenLeavesTheOpenChatWhenItsListIsLaidOutAgain() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        // A type 5 mass message to Alice and Carol still shows in the open chat with Bob.
        bobSends("M-1", "all hands", "1001,1003", 5, 0);
        assertNotNull(adapter(chat).getMessageById("M-1"));
        // Deleted from its own screen (the bubble's Delete), the chat still lists it.
        BAMassMsgListActivity list = Robolectric.buildActivity(BAMassMsgListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list.findViewById(R.id.mass_msg_list_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        BAMassMsgActivity mass = Robolectric.buildActivity(BAMassMsgActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The bubble's Delete opens a dialog whose menu is a RecyclerView. Item 1 is checked to
        // read Delete before it is tapped.
        bubbleMenu(mass.chatRecyclerView.findViewHolderForAdapterPosition(0), "all hands", R.string.im_text_delete);
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        View delete = menu.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(app.getString(R.string.im_text_delete), ((TextView) delete.findViewById(R.id.tv_item)).getText().toString());
        delete.performClick();
        // The message is gone from the database while the open chat still lists it. Bob's next
        // message makes the chat lay its list out again.
        assertNull(BADataHelper.getNormalMsgById(app, "M-1"));
        // Bob's next message lays the chat's list out again: the deleted row goes.
        bobSends("B-1", "see you there");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adapter(chat).getMessageById("M-1"));
        assertEquals(1, adapter(chat).getItemCount());
        ArrayList<View> found = new ArrayList<>();
        firstRow(chat).itemView.findViewsWithText(found, "see you there", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        bob.close();
    }

    /** Taps the entry of the chat's function panel. */
    private static void function(BAChatToPersonActivity chat, int entryIcon) {
        // Opens the function panel and idles so its grid is built; the grid is found from
        // funPanel's root view.
        chat.findViewById(R.id.vi_chat_fun_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView functions = chat.funPanel.getRootView().findViewById(R.id.gv_smiley_fun_grid);
        // The entry's position is looked up by its icon in getFunctionIcons, so the test follows a
        // reordering of the panel.
        int entry = chat.getFunctionIcons().indexOf(entryIcon);
        functions.performItemClick(functions.getAdapter().getView(entry, null, functions), entry, entry);
    }

    /** Writes a 1 MB file, opens the chat's file picker with storage granted and returns its intent. */
    private Intent openFilePicker(BAChatToPersonActivity chat, File file) throws IOException {
        // Storage is granted first so the file entry opens the picker instead of a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 256 × 4096 = 1,048,576 bytes of zeros.
        Files.write(file.toPath(), new byte[256 * 4096]);
        function(chat, R.drawable.im_chat_func_file);
        // The picker is started for a result; its intent is returned so the test can answer it
        // with receiveResult.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** Runs the main looper until the view shows the text (work on other threads posts back to it). */
    private static void awaitText(TextView view, String text) throws InterruptedException {
        // Polls up to 400 × 25 ms = 10 s, idling each time so updates posted from other threads
        // reach the view, then asserts the final text.
        for (int i = 0; i < 400 && !view.getText().toString().equals(text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(text, view.getText().toString());
    }

    /** Bob fetches the message he is told of next; returns its content. */
    private String bobFetches() throws Exception {
        // Same exchange as in the text test: the 800 notice gives the id in arg 2, and a 602 with
        // that id returns the body.
        Packet notice = read(bobIn, 800);
        bob.getOutputStream().write(new Packet(602).param(notice.arg(2)).param("0").param("1001").toBytes());
        return new String(read(bobIn, 602).content, "UTF-8");
    }

    @Test
    public void imageFromThePickerIsUploadedAndSent() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        // Both storage permissions are granted so the image entry starts the picture selector.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File image = new File(app.getCacheDir(), "beach.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        function(chat, R.drawable.im_chat_func_image);
        assertNotNull(started(PictureSelectorActivity.class));
        LocalMedia picked = new LocalMedia();
        picked.setRealPath(image.getPath());
        picked.setCompressPath(image.getPath());
        // The selector is not run; its static result listener is called with the picked file as
        // both real and compressed path.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked));
        assertTrue(bobFetches().contains("beach.png"));
        await("onMessageSendOK");
        bob.close();
    }

    @Test
    public void fileFromThePickerIsUploadedAndSent() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        File file = new File(app.getCacheDir(), "report.txt");
        Intent picker = openFilePicker(chat, file);
        // The file entry starts a chooser (ACTION_CHOOSER), which the test answers directly with
        // the file's Uri.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        TextView status;
        // Released once the test has seen "100%", letting the upload go on to completion.
        CountDownLatch shown = new CountDownLatch(1);
        // The SDK's upload manager hands on each step under its lock: held here, the upload waits
        // until the row and a listener after the row's own are there; that one holds it at 100%.
        synchronized (UploadManager.getInstance()) {
            shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // Read while the lock is held: the row and its status view exist before any upload
            // step has run.
            RecyclerView.ViewHolder row = firstRow(chat);
            status = row.itemView.findViewById(R.id.tv_chat_file_status);
            String msgId = ((ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_recyclerView)).getAdapter()).getMessage(0).getId();
            UploadManager.getInstance().addListener(BADataHelper.getAttachesByMsgId(app, msgId).get(0).getAttachId(), new UploadListener() {
                public void onUploadFailed(BAAttach attach, int code) {
                }

                public void onUploading(BAAttach attach, int percent) {
                    try {
                        // Waits 0 s for any other percent. At 100 it waits up to 20 s for the
                        // latch, keeping "100%" on screen until the test has read it.
                        shown.await(percent == 100 ? 20 : 0, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }

                public void onUploadOk(BAAttach attach) {
                }
            });
        }
        // Seeing "100%" and then counting down lets the upload finish, after which the status must
        // change to the upload-OK text.
        awaitText(status, "100%");
        shown.countDown();
        awaitText(status, app.getString(R.string.im_text_upload_ok));
        assertTrue(bobFetches().contains("report.txt"));
        await("onMessageSendOK");
        bob.close();
    }

    @Test
    public void uploadStoppedFromItsDetailScreenFailsWithResendAndTheResendIsSent() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(app.getCacheDir(), "plan.txt");
        // 512 × 4096 = 2 MB, so the upload is still running when it is stopped.
        Files.write(file.toPath(), new byte[512 * 4096]); // over two seconds of chunks
        function(chat, R.drawable.im_chat_func_file);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Polls up to 400 × 25 ms = 10 s until the status ends with "%", which means the upload
        // has started.
        for (int i = 0; i < 400 && !((TextView) firstRow(chat).itemView.findViewById(R.id.tv_chat_file_status)).getText().toString().endsWith("%"); i++) {
            Thread.sleep(25);
        }
        // Stopped from the detail screen, as the chat's file view opens it: the row fails at once, with resend.
        Intent intent = new Intent(app, BAAttachDetailActivity.class)
                .putExtra("attach", BADataHelper.getAttachesByMsgId(app, adapter(chat).getMessage(0).getId()).get(0));
        // The detail screen gets the stored attach of the row's message, the same one the chat's
        // file view uses; its stop button stops the upload.
        Robolectric.buildActivity(BAAttachDetailActivity.class, intent).setup().get().findViewById(R.id.tv_stop_btn).performClick();
        // The row must change to the failed text, with tv_chat_msg_info shown for resend.
        awaitText(firstRow(chat).itemView.findViewById(R.id.tv_chat_file_status), app.getString(R.string.im_text_upload_failed));
        View resend = firstRow(chat).itemView.findViewById(R.id.tv_chat_msg_info);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitText(firstRow(chat).itemView.findViewById(R.id.tv_chat_file_status), app.getString(R.string.im_text_upload_ok));
        assertTrue(bobFetches().contains("plan.txt"));
        await("onMessageSendOK");
        bob.close();
    }

    @Test
    public void voiceHeldAndReleasedIsRecordedSentAndPlaysFromItsBubble() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // This button switches the input to the hold-to-record button.
        chat.findViewById(R.id.iv_input_fun_btn).performClick();
        BARecordButton button = chat.findViewById(R.id.rb_press_to_record);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The press at event time 0 starts recording and changes the label to release-to-send.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(app.getString(R.string.im_record_release_to_send), button.getText().toString());
        // The device's recorder writes the file while the button is held.
        Field recorder = BARecordButton.class.getDeclaredField("audioRecorder");
        recorder.setAccessible(true);
        // The recorder's file path is read by reflection so the test can write the file at the
        // path the button will send.
        File voice = new File(((AudioRecorder) recorder.get(button)).getFilePath());
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Released 1.5 s after the press, which sends the recording.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(bobFetches().contains(voice.getName()));
        await("onMessageSendOK");
        // The media player shadow is given info for this file (1000 ms) so that playing it from
        // the bubble can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View bubble = firstRow(chat).itemView.findViewById(R.id.tv_record_length);
        ((View) bubble.getParent()).performClick();
        assertNotNull(((View) bubble.getParent()).findViewById(R.id.iv_record_image).getAnimation());
        bob.close();
    }
}
