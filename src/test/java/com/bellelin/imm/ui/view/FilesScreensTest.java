/*
 * Exercises file sending and downloading, the collection list, forwarding, mass messages, group
 * files, merged chat records, the PDF and photo viewers, hand drawing and video shooting, all
 * against a local IM test server under Robolectric. Alice logs in through the launcher screen in
 * each test, while Bob and Carol are raw socket clients that push packets to her or fetch what she
 * sent. Screens are built directly from the intents that other screens started, so each step hands
 * its started intent to the next build. Work on SDK threads posts back to the main looper, which
 * moves forward only when the test idles it, directly or through until.
 */
package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.BAIMManager;
import com.bellelin.basdk.StandInTestBase;
import com.bellelin.basdk.data.BAAttach;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.upload.UploadListener;
import com.bellelin.basdk.upload.UploadManager;
import com.bellelin.basdk.util.BAUtils;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.message.BtfMessage;
import com.bellelin.basdk.message.MergeElement;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.widget.BAMarkPath;
import com.bellelin.imm.util.DateUtil;
import com.bellelin.imm.util.HttpUtils;
import com.bellelin.imm.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import imstub.Packet;

/**
 * Files, viewers, collections, forwarding and mass messages against the IM stand-in: Alice logs in
 * from the launcher; Bob and Carol are raw protocol clients.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesScreensTest extends StandInTestBase {

    /**
     * The idle after the organisation loads runs whatever the launcher posted, so the screens
     * built next see a settled state.
     */
    private void loginAlice() throws Exception {
        logInFromLauncher("alice", "alice123");
        await("getEntireOrgDone");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bob (raw client) sends Alice a text, which her app receives. */
    private void bobSendsAlice(Socket bob, String text) throws Exception {
        // The MsgID is "B-" plus the text's hashCode, so a test can load the same message from the
        // database by recomputing that id. The text is placed inside the BTF body as given.
        Packet message = new Packet(601).param("1001@imstub").param("").prop("MsgID", "B-" + text.hashCode())
                .prop("Subject", text).prop("MsgType", 0).prop("MsgFlag", 0).prop("Content-Type", "Text/Btf");
        message.content = ("<BTF><Text>" + text + "</Text></BTF>").getBytes("UTF-8");
        bob.getOutputStream().write(message.toBytes());
        // The wait on msgReceived and the idle ensure that Alice's app has stored the message and
        // updated its screens before the caller goes on.
        await("msgReceived");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This searches the view tree depth first and returns the first TextView whose whole text
     * equals the given string, or null. Every child is checked whatever its visibility.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the message text in the chat and picks the action from its bubble. */
    private void messageAction(BAChatToPersonActivity chat, String text, int action) {
        // The list is idled before the search, because rows that have not been laid out are not in
        // the tree and findText would return null.
        RecyclerView list = chat.findViewById(R.id.chat_recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        findText(list, text).performLongClick();
        // The long press opens a popup whose item labels are strings; action is a string resource
        // id, and its text selects the item to click.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        findText(popup.getContentView(), app.getString(action)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receivedTextIsForwardedToCarolThroughSendTo() throws Exception {
        loginAlice();
        Socket bob = rawClient();
        rawLogin(bob, "bob", "bob123");
        bobSendsAlice(bob, "pass it on");
        // As the message's forward action opens it.
        Intent forward = new Intent(app, SendToActivity.class).putExtra("forwardMsg", BADataHelper.getNormalMsgById(app, "B-" + "pass it on".hashCode()));
        // The send-to screen: the first row picks a person from the organisation.
        SendToActivity sendTo = Robolectric.buildActivity(SendToActivity.class, forward).setup().get();
        // The screen's first row, once loaded, is the entry that opens the organisation picker.
        RecyclerView rows = sendTo.findViewById(R.id.swipe_contacts_recyclerView);
        // The recent list loads on the SDK's worker.
        until(() -> rows.getAdapter().getItemCount() > 0);
        // The looper is idled so the rows exist before the first view holder is taken.
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row starts the picker for a result, so the intent is taken from the for-result
        // record.
        Intent pick = shadowOf(sendTo).getNextStartedActivityForResult().intent;
        assertEquals(BAContactOrgListActivity.class.getName(), pick.getComponent().getClassName());
        // Picking Carol (1003) is what sends the forward, and the send-to screen must then finish.
        shadowOf(sendTo).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("selectResult", "1003"));
        assertTrue(sendTo.isFinishing());

        // Carol logs in only after the forward has been sent. The first 800 packet she reads must
        // name Alice (1001); she then answers with a 602 request built from its third argument,
        // "0" and 1001, and the reply must contain the forwarded text.
        Socket carol = rawClient();
        DataInputStream carolIn = rawLogin(carol, "carol", "carol123");
        Packet notice = read(carolIn, 800);
        assertEquals("1001", notice.arg(0));
        carol.getOutputStream().write(new Packet(602).param(notice.arg(2)).param("0").param("1001").toBytes());
        assertTrue(new String(read(carolIn, 602).content, "UTF-8").contains("pass it on"));
        carol.close();
        bob.close();
    }

    @Test
    public void collectedMessageIsListedAndDeleted() throws Exception {
        loginAlice();
        BAChatToPersonActivity chat = Robolectric.buildActivity(BAChatToPersonActivity.class,
                new Intent(app, BAChatToPersonActivity.class).putExtra("contactID", "1002")).setup().get();
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("worth keeping");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The test waits for the send to be confirmed before the long press, so the bubble and its
        // menu belong to a sent message.
        await("onMessageSendOK");
        messageAction(chat, "worth keeping", R.string.im_msg_collection);
        await("onCollectOK");

        // The collection screen loads from the server, so it is read only after onGetCollectOK and
        // an idle.
        BACollectionActivity collections = Robolectric.buildActivity(BACollectionActivity.class).setup().get();
        await("onGetCollectOK");
        RecyclerView list = collections.findViewById(R.id.swipeRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(findText(list, "worth keeping") != null);
        // Each row shows the collected text and its sender's name.
        assertTrue(findText(list, "Alice Liu") != null);
        // A tap opens the collected message.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The content screen is built from the intent the tap started.
        BACollectionContentActivity content = Robolectric.buildActivity(BACollectionContentActivity.class,
                shadowOf(collections).getNextStartedActivity()).setup().get();
        assertTrue(findText(content.findViewById(R.id.ll_content), "worth keeping") != null);
        // The row's swipe menu deletes it on the server, and the list empties.
        ((View) findText(list, app.getString(R.string.im_text_delete)).getParent()).performClick();
        // The delete item's clickable view is the parent of its label. If the event lacks
        // collectErrCode, the default of -1 fails the check, so only an explicit 0 passes.
        assertEquals(0, await("deleteCollectOK").getIntExtra("collectErrCode", -1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        // With no rows left, the empty view must be shown.
        assertEquals(View.VISIBLE, collections.findViewById(R.id.view_collection_empty).getVisibility());
    }

    @Test
    public void collectedFileOpensItsDetailScreen() throws Exception {
        loginAlice();
        File shared = new File(app.getFilesDir(), "notes.txt");
        Files.write(shared.toPath(), "agenda".getBytes("UTF-8"));
        // The file is shared into the chat with Bob, which sends it; Alice collects it from its
        // bubble's long-press menu.
        BAChatToPersonActivity chat = Robolectric.buildActivity(BAChatToPersonActivity.class, new Intent(app, BAChatToPersonActivity.class)
                .putExtra("contactID", "1002").putExtra("shardContent", android.net.Uri.fromFile(shared).toString())).setup().get();
        // The shardContent extra holds a file URI, which makes the chat send that file when it
        // opens; the test waits until the sent label shows.
        View messages = chat.findViewById(R.id.chat_recyclerView);
        until(() -> findText(messages, app.getString(R.string.im_text_sent)) != null);
        View bubble = findText(messages, "notes.txt");
        // This climbs the parents of the file-name label to the first view that accepts long
        // clicks, the bubble, whose menu holds the collect action.
        while (!bubble.isLongClickable()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        findText(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.im_msg_collection)).performClick();
        await("onCollectOK");

        // With file protection off, a tap on the collected file opens its detail screen.
        BACollectionActivity collections = Robolectric.buildActivity(BACollectionActivity.class).setup().get();
        // The list is read only after the collections have been fetched and the looper idled.
        await("onGetCollectOK");
        RecyclerView list = collections.findViewById(R.id.swipeRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_collection_content)).getChildAt(0).performClick();
        // The first child of the row's content view is the file entry; its click must start the
        // attachment detail screen.
        assertEquals(BAAttachDetailActivity.class.getName(), shadowOf(collections).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receivedFileDownloadsFromItsDetailScreenIntoMyFiles() throws Exception {
        loginAlice();
        // 12,988 random bytes with seed 7 give the same content every run. The size is three full
        // 4096-byte blocks plus 700 more, so any copy that works in 4096-byte blocks must also
        // handle a partial last block.
        byte[] bytes = new byte[3 * 4096 + 700];
        new Random(7).nextBytes(bytes);
        File sent = new File(app.getFilesDir(), "report.bin");
        Files.write(sent.toPath(), bytes);
        BAUser bob = new BAUser();
        bob.setID("1002");
        // The listener adds to this list from the upload's own thread; until polls it, and "[ok]"
        // requires exactly one callback, which must be the success.
        final List<String> uploads = new ArrayList<String>();
        BAMessage message = UploadManager.getInstance().sendAttach(bob, sent.getPath(), 0, false, new UploadListener() {
            @Override
            public void onUploadFailed(BAAttach attach, int code) {
                uploads.add("failed");
            }

            @Override
            public void onUploading(BAAttach attach, int percent) {
            }

            @Override
            public void onUploadOk(BAAttach attach) {
                uploads.add("ok");
            }
        });
        until(() -> !uploads.isEmpty());
        assertEquals("[ok]", uploads.toString());
        // Bob sends the file back to Alice: her copy of the attachment is kept with the message.
        Socket bobSocket = new Socket("127.0.0.1", server.getPort());
        rawLogin(bobSocket, "bob", "bob123");
        Packet back = new Packet(601).param("1001@imstub").param("").prop("MsgID", "B-file").prop("Subject", "[File]")
                .prop("MsgType", 0).prop("MsgFlag", 0).prop("Content-Type", "Text/Btf");
        // Bob's message reuses the body of the message Alice sent, so it refers to the file
        // already uploaded.
        back.content = message.getBody().getBytes("UTF-8");
        bobSocket.getOutputStream().write(back.toBytes());
        await("msgReceived");
        bobSocket.close();

        // As the chat's file view opens it.
        BAAttach attach = BADataHelper.getAttachesByMsgId(app, "B-file").get(0);
        // The detail screen gets the stored attachment of message B-file, the first one recorded
        // for it.
        BAAttachDetailActivity detail = Robolectric.buildActivity(BAAttachDetailActivity.class,
                new Intent(app, BAAttachDetailActivity.class).putExtra("attach", attach)).setup().get();
        TextView status = detail.findViewById(R.id.tv_attach_status);
        // Before downloading, the status reads download; after the click it must switch to the
        // open-with-another-app text.
        assertEquals(app.getString(R.string.im_text_download), status.getText().toString());
        status.performClick();
        until(() -> status.getText().toString().equals(app.getString(R.string.im_open_file_with_other_app)));
        // Downloads for chat attachments land in the private attachment folder under the file's
        // name, and must be byte-identical to what was sent.
        File received = new File(StoragePaths.privateAttachFolder, "report.bin");
        assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));

        // My files list the downloaded attachment with its sender.
        BAAttachSelfActivity mine = Robolectric.buildActivity(BAAttachSelfActivity.class).setup().get();
        // My files must list the file with the name of its sender, Bob, and the message time as
        // formatted by DateUtil.formatTime.
        RecyclerView rows = mine.findViewById(R.id.recycler_attach_self);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findText(rows, "report.bin") != null && findText(rows, "Bob Chen") != null);
        assertTrue(findText(rows, DateUtil.formatTime(BADataHelper.getNormalMsgById(app, "B-file").getDate(true))) != null);

        // App files list the downloaded file, which opens from there; the row's swipe menu deletes it.
        BADownloadFilesActivity downloads = Robolectric.buildActivity(BADownloadFilesActivity.class).setup().get();
        // The app's downloads list must show the file downloaded just before.
        RecyclerView files = downloads.findViewById(R.id.swipeRecyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findText(files, "report.bin") != null);
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_icon).performClick();
        // With the file already on disk, tapping the status starts an ACTION_VIEW intent instead
        // of a download.
        BAAttachDetailActivity opened = Robolectric.buildActivity(BAAttachDetailActivity.class, shadowOf(downloads).getNextStartedActivity()).setup().get();
        ((TextView) opened.findViewById(R.id.tv_attach_status)).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(opened).getNextStartedActivity().getAction());
        ((View) findText(files, app.getString(R.string.im_text_delete)).getParent()).performClick();
        // The swipe menu's delete must also remove the file from disk.
        assertTrue(!received.exists());

        // My files: the entry deleted with a long press and the confirm menu stays gone when the
        // tabs are switched.
        rows.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // The row at position 1 must already be laid out. The popup's delete opens a confirm menu,
        // and tv_item_2 confirms.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_self_attach_popup_delete).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_item_2).performClick();
        // Switching to the document tab and back to all reloads the list, and the deleted entry
        // must not come back.
        mine.findViewById(R.id.iv_attach_doc).performClick();
        mine.findViewById(R.id.iv_attach_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void massMessageReachesAliceAndCarol() throws Exception {
        loginAlice();
        // Carol logs in before the mass message, and Bob connects with a plain socket to the
        // server's port.
        Socket carol = rawClient();
        DataInputStream carolIn = rawLogin(carol, "carol", "carol123");
        Socket bob = new Socket("127.0.0.1", server.getPort());
        rawLogin(bob, "bob", "bob123");
        // The recipient field lists both Alice (1001) and Carol (1003) before the domain, and
        // MsgType is 5 for this message.
        Packet mass = new Packet(601).param("1001,1003@imstub").param("").prop("MsgID", "M-1").prop("Subject", "all hands")
                .prop("MsgType", 5).prop("MsgFlag", 0).prop("Content-Type", "Text/Btf");
        mass.content = "<BTF><Text>all hands at three</Text></BTF>".getBytes("UTF-8");
        bob.getOutputStream().write(mass.toBytes());
        await("msgReceived");
        // Carol fetches the message with a 602 request built from her 800 packet's third argument,
        // "0" and Bob's id 1002.
        carol.getOutputStream().write(new Packet(602).param(read(carolIn, 800).arg(2)).param("0").param("1002").toBytes());
        assertTrue(new String(read(carolIn, 602).content, "UTF-8").contains("all hands at three"));

        // Alice's mass messages: the list opens the message, whose members are its two receivers.
        BAMassMsgListActivity list = Robolectric.buildActivity(BAMassMsgListActivity.class).setup().get();
        // Alice's mass-message list must hold exactly this one message.
        RecyclerView rows = list.findViewById(R.id.mass_msg_list_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        BAMassMsgActivity message = Robolectric.buildActivity(BAMassMsgActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The message screen is titled with the sender's name, and its text appears once the
        // looper has been idled.
        assertEquals("Bob Chen", message.titleName.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findText(message.chatRecyclerView, "all hands at three") != null);
        // Its Reply shows below the list and opens the sender's card.
        assertShownUnder(message.findViewById(R.id.view_chat_title), message.llMassMsgReply);
        // The reply control opens the sender's card: the user detail screen for 1002.
        message.llMassMsgReply.performClick();
        Intent card = shadowOf(message).getNextStartedActivity();
        assertEquals(BAUserDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("1002", card.getStringExtra("contactID"));
        // The title's right image opens the members screen, which must list both receivers.
        message.titleRightImage1.performClick();
        BAMassMsgMembersActivity members = Robolectric.buildActivity(BAMassMsgMembersActivity.class, shadowOf(message).getNextStartedActivity()).setup().get();
        RecyclerView memberRows = members.findViewById(R.id.mass_msg_member_recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findText(memberRows, "Alice Liu") != null && findText(memberRows, "Carol Wang") != null);
        carol.close();
        bob.close();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is tested before each round, so nothing is idled if it already holds. The
        // wait is at most 400 rounds of idle plus 25 ms, about 10 seconds. The final assertTrue
        // tests the condition once more, so a timeout fails the test.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    @Test
    public void groupFileIsUploadedListedDownloadedAndDeleted() throws Exception {
        loginAlice();
        // createGroup returning 0 is only the start of the request; the group's id comes later in
        // the groupingID extra of the OnCreateGroupOK event.
        assertEquals(0, BAIMManager.getInstance().createGroup(Arrays.asList("1002"), "Docs", "", ""));
        String groupId = await("OnCreateGroupOK").getStringExtra("groupingID");
        BAGroupResourceActivity files = Robolectric.buildActivity(BAGroupResourceActivity.class,
                new Intent(app, BAGroupResourceActivity.class).putExtra("contactID", groupId)).setup().get();
        View empty = files.findViewById(R.id.view_group_resource_empty);
        // A new group has no files, so the screen is ready once its empty view shows.
        until(() -> empty.getVisibility() == View.VISIBLE);

        // Upload: the picked file goes to the web server, and the list is fetched again.
        byte[] bytes = "minutes of the meeting".getBytes("UTF-8");
        // The storage permission is granted before the click so that the click reaches the file
        // chooser, which the test then answers with this file's file URI.
        File picked = new File(app.getFilesDir(), "minutes.txt");
        Files.write(picked.toPath(), bytes);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        files.titleRightFun1.performClick();
        Intent chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        shadowOf(files).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        RecyclerView list = files.findViewById(R.id.view_group_resource_list);
        // After the upload the list is fetched again, and it must show exactly the uploaded file.
        until(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findText(list, "minutes.txt") != null);

        // Download from the file's detail screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Group files are downloaded into the shared download folder, unlike chat attachments, and
        // must match the uploaded bytes.
        BAAttachDetailActivity detail = Robolectric.buildActivity(BAAttachDetailActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
        TextView status = detail.findViewById(R.id.tv_attach_status);
        status.performClick();
        until(() -> status.getText().toString().equals(app.getString(R.string.im_open_file_with_other_app)));
        assertArrayEquals(bytes, Files.readAllBytes(new File(StoragePaths.downloadDir, "minutes.txt").toPath()));

        // The uploader deletes it with the row's swipe menu.
        ((View) findText(list, app.getString(R.string.im_text_delete)).getParent()).performClick();
        // The uploader's delete must empty the list.
        until(() -> list.getAdapter().getItemCount() == 0);

        // Bob's file: Alice may not delete it.
        Map<String, String> bob = new HashMap<String, String>();
        // Bob's file is posted straight to the web server as user 1002; the raw JSON reply must
        // contain a status of "1".
        bob.put("uid", "1002");
        bob.put("group_id", groupId);
        assertTrue(HttpUtils.postMultipart(ImConfig.getInstance().getWebServer() + "/api/pan/upload_by_group.html", bob,
                java.util.Collections.singletonMap("file", picked.getPath())).contains("\"status\":\"1\""));
        RecyclerView again = Robolectric.buildActivity(BAGroupResourceActivity.class, files.getIntent()).setup().get()
                .findViewById(R.id.view_group_resource_list);
        // A fresh screen built from the same intent fetches the list again. Deleting Bob's file
        // must only show the refusal toast.
        until(() -> again.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) findText(again, app.getString(R.string.im_text_delete)).getParent()).performClick();
        assertEquals(app.getString(R.string.can_not_delete_group_resource), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_toast_content)).getText().toString());
    }

    @Test
    public void mergedRecordOpensFromTheChatWithEachMessage() throws Exception {
        loginAlice();
        // Both messages are sent to Carol and then merged with the title "Alice and Carol". The
        // merged element is serialised with toXml as the body of Bob's packet.
        BAUser carol = new BAUser();
        carol.setID("1003");
        ArrayList<BAMessage> chosen = new ArrayList<BAMessage>();
        chosen.add(BAIMManager.getInstance().sendNormalMessage("first point", carol, false, false, null));
        chosen.add(BAIMManager.getInstance().sendNormalMessage("second point", carol, false, false, null));
        BtfMessage record = new BtfMessage();
        record.addElement(new MergeElement(BAIMManager.getInstance().mergeForward("Alice and Carol", chosen)));
        // Bob sends the merged record to Alice, who opens it from their chat.
        Socket bob = new Socket("127.0.0.1", server.getPort());
        // Bob's socket is closed right after Alice reports receipt, because the rest of the test
        // uses only her stored copy.
        rawLogin(bob, "bob", "bob123");
        Packet merged = new Packet(601).param("1001@imstub").param("").prop("MsgID", "B-merge").prop("Subject", "Chat record")
                .prop("MsgType", 0).prop("MsgFlag", 0).prop("Content-Type", "Text/Btf");
        merged.content = record.toXml().getBytes("UTF-8");
        bob.getOutputStream().write(merged.toBytes());
        await("msgReceived");
        bob.close();
        BAChatToPersonActivity chat = Robolectric.buildActivity(BAChatToPersonActivity.class,
                new Intent(app, BAChatToPersonActivity.class).putExtra("contactID", "1002")).setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) findText(list, "Alice and Carol").getParent()).performClick();
        // The merged record is opened by the parent of its title label. The record screen is built
        // from the intent that the click started.
        BAChatMergeRecordActivity screen = Robolectric.buildActivity(BAChatMergeRecordActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("Alice and Carol", screen.titleName.getText().toString());
        RecyclerView rows = screen.findViewById(R.id.rv_chatRecord);
        shadowOf(Looper.getMainLooper()).idle();
        // The record must show both messages. Each sender header is the name followed by the time
        // in parentheses, formatted by DateUtil.formatTime from the first message's date.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(findText(rows, "first point") != null && findText(rows, "second point") != null);
        assertTrue(findText(rows, "Alice Liu (" + DateUtil.formatTime(chosen.get(0).getDate(true)) + ")") != null);
    }

    @Test
    public void pdfLinkOpensThePdfViewerOnTheDownloadedFile() throws Exception {
        loginAlice();
        // The group exists only to receive the upload, whose response JSON gives data.file_id. The
        // local server string shadows the inherited server field inside this method.
        assertEquals(0, BAIMManager.getInstance().createGroup(Arrays.asList("1002"), "Docs", "", ""));
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("uid", "1001");
        fields.put("group_id", await("OnCreateGroupOK").getStringExtra("groupingID"));
        byte[] bytes = "%PDF-1.4 plan".getBytes("UTF-8");
        File plan = new File(app.getFilesDir(), "plan.pdf");
        Files.write(plan.toPath(), bytes);
        String server = ImConfig.getInstance().getWebServer() + "/api/pan/";
        String id = new org.json.JSONObject(HttpUtils.postMultipart(server + "upload_by_group.html", fields,
                java.util.Collections.singletonMap("file", plan.getPath()))).getJSONObject("data").getString("file_id");
        // The group file's link as a PDF, opened as the chat opens a link.
        BAWebActivity web = Robolectric.buildActivity(BAWebActivity.class, new Intent(app, BAWebActivity.class)
                .setData(android.net.Uri.parse(server + "download.html?file_id=" + id + "&name=plan.pdf"))).setup().get();
        // The web screen is opened on the group file's download link with a name ending in .pdf.
        // It must finish by itself and start the PDF viewer, whose path extra points to a file
        // holding the uploaded bytes.
        until(web::isFinishing);
        Intent pdf = shadowOf(web).getNextStartedActivity();
        assertEquals(BAPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertArrayEquals(bytes, Files.readAllBytes(new File(pdf.getStringExtra("path")).toPath()));
    }

    @Test
    public void viewersPageThePicturesAndReturnTheDrawing() throws Exception {
        loginAlice();
        File picture = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 PNG is written so that the viewers have a real image to decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo viewer opens at the page asked for, counts the pages and closes on a tap.
        ArrayList<String> pictures = new ArrayList<String>(Arrays.asList(picture.getPath(), picture.getPath()));
        // The same path is listed twice. Asking for page 2 of the two pictures must show "2/2".
        BAPhotoViewActivity viewer = Robolectric.buildActivity(BAPhotoViewActivity.class, new Intent(app, BAPhotoViewActivity.class)
                .putStringArrayListExtra("source_image", pictures).putExtra("current_page", 2)).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_page_count)).getText().toString());
        ViewGroup pager = viewer.findViewById(R.id.vp_photo);
        shadowOf(Looper.getMainLooper()).idle();
        // The first pager child exists only after the idle, and a tap on it must close the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());

        // Hand drawing: a stroke with the second pen, then send returns the saved drawing.
        org.robolectric.android.controller.ActivityController<BAHandDrawActivity> drawing = Robolectric.buildActivity(BAHandDrawActivity.class,
                new Intent(app, BAHandDrawActivity.class).putExtra("image_path", picture.getPath())).setup();
        // The pen button shows the palette, which has one child per entry in BAMarkPath.COLORS;
        // the second child selects the second pen.
        BAHandDrawActivity draw = drawing.get();
        draw.findViewById(R.id.pen).performClick();
        ViewGroup palette = draw.findViewById(R.id.layout);
        assertEquals(BAMarkPath.COLORS.length, palette.getChildCount());
        palette.getChildAt(1).performClick();
        // The drawing board is the last child of ll_container. The down, move and up events
        // (arguments: down time, event time, action, x, y, meta state) draw one stroke from (5, 5)
        // to (30, 20).
        View board = ((ViewGroup) draw.findViewById(R.id.ll_container)).getChildAt(((ViewGroup) draw.findViewById(R.id.ll_container)).getChildCount() - 1);
        board.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        board.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 30, 20, 0));
        board.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 30, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Touching the picture closes the palette.
        assertEquals(View.GONE, palette.getVisibility());
        // The send button must finish the screen with a result. Because getBooleanExtra defaults
        // to true, a missing ensure_back extra fails the check. hand_image_path must name a
        // non-empty file.
        draw.findViewById(R.id.send_result).performClick();
        // ButterKnife enables clicks again on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The result is read only after the idle that follows the send click.
        Intent result = shadowOf(draw).getResultIntent();
        assertTrue(draw.isFinishing() && !result.getBooleanExtra("ensure_back", true));
        assertTrue(new File(result.getStringExtra("hand_image_path")).length() > 0);
        // The closed screen lets go of its touch receiver.
        drawing.destroy();
        // hasReceiverForIntent checks the receivers still registered with the application for the
        // lineTouch action; after destroy there must be none.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.bellelin.imm.lineTouch")));
    }

    @Test
    public void shotClipIsSentToBobAsAVideo() throws Exception {
        loginAlice();
        Socket bob = rawClient();
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        BAChatToPersonActivity chat = Robolectric.buildActivity(BAChatToPersonActivity.class,
                new Intent(app, BAChatToPersonActivity.class).putExtra("contactID", "1002")).setup().get();
        // Microphone, camera and storage are granted before the shoot item is chosen, so the chat
        // starts the camera screen for a result.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The function panel's shoot item opens the camera screen, whose button returns a clip.
        chat.onFunctionSelected(R.drawable.im_chat_func_shoot);
        // The intent is taken from the for-result record so the shot's result can be delivered
        // against that same request.
        Intent shootIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        BAShootActivity shoot = Robolectric.buildActivity(BAShootActivity.class, shootIntent).setup().get();
        ((ViewGroup) shoot.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // A click on the camera screen's first content child must finish it. Its result code and
        // intent are passed back to the chat unchanged.
        assertTrue(shoot.isFinishing());
        shadowOf(chat).receiveResult(shootIntent, shadowOf(shoot).getResultCode(), shadowOf(shoot).getResultIntent());

        // Bob fetches Alice's message with a 602 request built from the 800 packet's third
        // argument, "0" and 1001. The body must name an .mp4 file and carry type="4", and the body
        // is used as the failure message.
        Packet notice = read(bobIn, 800);
        bob.getOutputStream().write(new Packet(602).param(notice.arg(2)).param("0").param("1001").toBytes());
        String body = new String(read(bobIn, 602).content, "UTF-8");
        assertTrue(body, body.contains(".mp4") && body.contains("type=\"4\""));
        bob.close();
    }
}
