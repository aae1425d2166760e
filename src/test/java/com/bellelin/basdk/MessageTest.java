/*
 * Checks one-to-one messaging as the app drives it through BAIMManager: the account is logged in
 * through the SDK, and a second account is a raw socket client that reads server packets and
 * answers with protocol commands. Each test asserts across both sides: the broadcasts and local
 * database rows the SDK produces, and the packets the peer receives. Sends, receipts, revokes,
 * collections, forwarding and deletion are covered in the order a chat screen would use them. The
 * peer socket and stream are per-test fields, and bobReads and bobSends act on whichever client
 * they currently hold.
 */
package com.bellelin.basdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellelin.basdk.data.BACollect;
import com.bellelin.basdk.data.BAMessage;
import com.bellelin.basdk.data.BANormalMsg;
import com.bellelin.basdk.data.BARevokeMsg;
import com.bellelin.basdk.data.BAUser;
import com.bellelin.basdk.databases.BADataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.List;

import imstub.Packet;

/**
 * 1:1 messages through BAIMManager against the IM stand-in; the other user is a raw protocol
 * client.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends StandInTestBase {

    /**
     * Set by each test that needs a peer, then used through bobReads and bobSends.
     */
    private Socket bob;
    private DataInputStream bobIn;

    /**
     * Reads from the peer's stream through the base class's read with the given command code.
     */
    private Packet bobReads(int cmdCode) throws Exception {
        return read(bobIn, cmdCode);
    }

    private void bobSends(Packet packet) throws Exception {
        bob.getOutputStream().write(packet.toBytes());
    }

    @Test
    public void textGoesBothWays() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        bob = new Socket("127.0.0.1", server.getPort());
        bobIn = rawLogin(bob, "bob", "bob123");

        BAUser bobUser = new BAUser();
        bobUser.setID("1002");
        bobUser.setName("Bob Chen");
        // Sent to account 1002, which is connected below as the raw client.
        BAMessage sent = manager.sendNormalMessage("hello bob", bobUser, false, false, null);
        // The 800 notice names the sender in its first argument and the message ID in its third;
        // the peer then fetches the body with 602.
        Packet notice = bobReads(800);
        assertEquals("1001", notice.arg(0));
        bobSends(new Packet(602).param(notice.arg(2)).param("0").param("1001"));
        Packet message = bobReads(602);
        assertTrue(new String(message.content, "UTF-8").contains("hello bob"));
        assertEquals(sent.getId(), await("onMessageSendOK").getStringExtra("msgID"));
        // Status 1 after the send is acknowledged.
        assertEquals(1, BADataHelper.getNormalMsgById(app, sent.getId()).getStatus());

        // Bob reads it: Alice's copy turns read (3).
        bobSends(new Packet(603).param("").param("").param(sent.getId()).prop("SenderID", "1001"));
        // The peer's 603 names the message ID, and the SDK turns the acknowledgement into status
        // 3.
        await("onMessageSendAcked");
        assertEquals(3, BADataHelper.getNormalMsgById(app, sent.getId()).getStatus());

        // Alice revokes it: Bob is told which message.
        BARevokeMsg revoke = new BARevokeMsg();
        revoke.setMsgId(sent.getId());
        assertEquals(0, manager.submitRevoke(revoke));
        // The revoke reaches the peer as an 820 whose "msgid" property is the original message's
        // ID.
        assertEquals(sent.getId(), bobReads(820).props.get("msgid"));

        // The packet names only the receiver and a message ID; it carries no sender ID, so the
        // "1002" checked below comes from the peer's logged-in session.
        Packet reply = new Packet(601).param("1001@imstub").param("").prop("MsgID", "B-1").prop("Subject", "hi alice")
                .prop("MsgType", 0).prop("MsgFlag", 0).prop("Content-Type", "Text/Btf");
        reply.content = "<BTF><Text>hi alice</Text></BTF>".getBytes("UTF-8");
        bobSends(reply);
        await("msgReceived");
        // The incoming message is stored under the "MsgID" property it arrived with.
        BANormalMsg received = BADataHelper.getNormalMsgById(app, "B-1");
        assertEquals("hi alice", received.getSubject());
        assertEquals("1002", received.getFromID());

        // Alice's read receipt, as the message list submits it, reaches Bob.
        assertEquals(0, manager.sendMessageRead(received));
        // The receipt's first argument is the ID of the message that was read.
        assertEquals("B-1", bobReads(801).arg(0));
        bob.close();
    }

    @Test
    public void offlineReceiverGetsTheMessageAtLogin() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        BAUser carol = new BAUser();
        carol.setID("1003");
        // The recipient 1003 is not connected, yet the send is still acknowledged.
        BAMessage sent = manager.sendNormalMessage("see you", carol, false, false, null);
        await("onMessageSendOK");

        Socket client = new Socket("127.0.0.1", server.getPort());
        // When the recipient logs in later, the server delivers the stored notice with the same
        // message ID.
        assertEquals(sent.getId(), read(rawLogin(client, "carol", "carol123"), 800).arg(2));
        client.close();

        // Offline, a message is kept as failed (status 2).
        assertEquals(0, manager.logout());
        await("ActiveLogout");
        // Once logged out, the send returns at once with status 2 and no server round trip.
        assertEquals(2, manager.sendNormalMessage("later", carol, false, false, null).getStatus());
    }

    @Test
    public void collectionsAreKeptPerUser() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");

        BACollect collect = new BACollect();
        collect.setSenderID("1002");
        collect.setContentType("Text/Btf");
        collect.setSource("B-1");
        collect.setContent("<BTF><Text>keep this</Text></BTF>");
        // The collection's ID is assigned on the server side and arrives with the onCollectOK
        // broadcast.
        assertEquals(0, manager.submitCollect(collect));
        String id = await("onCollectOK").getStringExtra("collectID");

        manager.fetchCollects();
        List<BACollect> list = await("onGetCollectOK").getBundleExtra("collectList").getParcelableArrayList("collectBundle");
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).getID());
        assertEquals("<BTF><Text>keep this</Text></BTF>", list.get(0).getContent());

        manager.removeCollect(id);
        // The default of -1 means a missing error code fails the check instead of passing as 0.
        assertEquals(0, await("deleteCollectOK").getIntExtra("collectErrCode", -1));
        manager.fetchCollects();
        // After removal the fetched list is empty, so the entry is gone on the server.
        assertEquals(0, await("onGetCollectOK").getBundleExtra("collectList").getParcelableArrayList("collectBundle").size());
    }

    @Test
    public void forwardedAndMergedMessagesReachTheReceiver() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        BAUser bobUser = new BAUser();
        bobUser.setID("1002");
        java.util.ArrayList<BAMessage> chosen = new java.util.ArrayList<BAMessage>();
        chosen.add(manager.sendNormalMessage("first", bobUser, false, false, null));
        // Each send is awaited before the next so the two messages are stored and sent in a known
        // order.
        await("onMessageSendOK");
        chosen.add(manager.sendNormalMessage("second", bobUser, false, false, null));
        await("onMessageSendOK");

        // As the chat screen does: one message forwarded to Carol, then both merged into one.
        BAUser carol = new BAUser();
        carol.setID("1003");
        carol.setName("Carol Wang");
        assertEquals(0, manager.sendMessage(chosen.get(0), carol));
        await("onMessageSendOK");
        // The merged body lists the chosen messages in list order.
        String merged = manager.mergeForward("Alice and Bob", chosen);
        assertTrue(merged.indexOf("first") < merged.indexOf("second"));
        // buildHtmlMsg wraps the merged body in a new message with the given title, which is then
        // sent like any other.
        assertEquals(0, manager.sendMessage(manager.buildHtmlMsg(merged, carol, "Chat record"), carol));
        await("onMessageSendOK");

        Socket client = new Socket("127.0.0.1", server.getPort());
        bobIn = rawLogin(client, "carol", "carol123");
        // The recipient's client is put in the peer fields so bobReads and bobSends act on it.
        bob = client;
        // Notices arrive in send order: the forwarded message first, then the merged one.
        String forwarded = bobReads(800).arg(2);
        String mergedId = bobReads(800).arg(2);
        // Forwarding creates a new message with its own ID instead of resending the original.
        assertTrue(!forwarded.equals(chosen.get(0).getId()));
        bobSends(new Packet(602).param(forwarded).param("0").param("1001"));
        assertTrue(new String(bobReads(602).content, "UTF-8").contains("first"));
        bobSends(new Packet(602).param(mergedId).param("0").param("1001"));
        String body = new String(bobReads(602).content, "UTF-8");
        assertTrue(body.contains("<Merge>") && body.contains("Alice and Bob"));
        client.close();
    }

    @Test
    public void locationIsSentAsTheChatBuildsIt() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        BAUser carol = new BAUser();
        carol.setID("1003");
        // The location arrives as one string of latitude, longitude, address and label, separated
        // by semicolons.
        BAMessage location = manager.buildFileMsg("31.23;121.47;1 Main Rd;Office", carol, "[Location]");
        manager.saveMessage(location);
        // sendTextMessage is given only the message ID, so the message is saved first.
        assertEquals(0, manager.sendTextMessage(location.getId()));
        await("onMessageSendOK");
        assertEquals(1, BADataHelper.getNormalMsgById(app, location.getId()).getStatus());

        Socket client = new Socket("127.0.0.1", server.getPort());
        DataInputStream in = rawLogin(client, "carol", "carol123");
        client.getOutputStream().write(new Packet(602).param(read(in, 800).arg(2)).param("0").param("1001").toBytes());
        // The location string is carried unchanged inside a Location element of the body.
        assertTrue(new String(read(in, 602).content, "UTF-8").contains("<Location>31.23;121.47;1 Main Rd;Office</Location>"));
        client.close();
    }

    @Test
    public void chosenMessagesAreDeletedWithTheirAttachments() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        BAUser carol = new BAUser();
        carol.setID("1003");
        BAMessage kept = manager.sendNormalMessage("keep", carol, false, false, null);
        // Neither send is awaited; the deletion below works on the local rows.
        BAMessage chosen = manager.sendNormalMessage("drop", carol, false, false, null);

        // The chat's multi-select delete hands the chosen messages to saveMessageList.
        assertEquals(0, manager.saveMessageList(java.util.Collections.singletonList(chosen)));
        assertEquals(null, BADataHelper.getNormalMsgById(app, chosen.getId()));
        assertTrue(BADataHelper.getAttachesByMsgId(app, chosen.getId()).isEmpty());
        // The text of a normal message is stored as an attachment row, and only the chosen
        // message's rows are removed.
        assertEquals("keep", BADataHelper.getAttachesByMsgId(app, kept.getId()).get(0).getContent());
    }
}
