/*
 * Drives call and group-call signalling end to end. One account logs in through the SDK's
 * BAIMManager, other accounts log in over raw sockets to the local test server, and each side's
 * output is checked. SDK-side results come from the broadcasts named in await(), and raw-side
 * results from the packet read() returns for a given number. The first test covers placing,
 * answering, receiving, refusing and ending a call; the second covers a group room being
 * announced, joined and listed over HTTP.
 */
package com.bellelin.basdk;

import static org.junit.Assert.assertEquals;

import com.bellelin.basdk.cmd.response.BAResponseGNC;
import com.bellelin.basdk.data.BAAVCmd;
import com.bellelin.basdk.data.RoomUserList;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

import imstub.Packet;

/**
 * 1:1 call signalling through BAIMManager against the IM stand-in; the peer is a raw protocol client.
 */
@RunWith(RobolectricTestRunner.class)
public class AvCallTest extends StandInTestBase {

    @Test
    public void callCommandsReachTheOtherSide() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        manager.getEntireOrg();
        await("getEntireOrgDone");
        Socket bob = new Socket("127.0.0.1", server.getPort());
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        // Raw reads give up after 10000 ms, so a missing packet fails the test instead of hanging
        // it.
        bob.setSoTimeout(10000);

        // Alice calls Bob (as the call screen does: peer, video, the line shown, the room).
        BAAVCmd call = manager.startAVCall("1002", true, "Alice is calling", "room-7");
        // The call packet carries the subject in arg 0, the id returned by startAVCall in arg 1,
        // the caller's id 1001 in arg 3, and the room as UTF-8 content.
        Packet request = read(bobIn, 822);
        assertEquals("VideoReq", request.arg(0));
        assertEquals(call.getID(), request.arg(1));
        assertEquals("1001", request.arg(3));
        assertEquals("room-7", new String(request.content, "UTF-8"));
        // The reply echoes the call id and passes 1 as its last param; the SDK then reports status
        // 1, with the call id surfacing through getUserId.
        bob.getOutputStream().write(new Packet(608).param(request.arg(1)).param("").param("").param("1001").param("1002")
                .param(1).prop("Subject", "VideoReq").toBytes());
        BAAVCmd answer = await("OnAVCallReplied").getParcelableExtra("AVCallCmd");
        assertEquals(1, answer.getStatus());
        assertEquals(call.getID(), answer.getUserId());

        // Bob calls Alice: her app gets the call with his id and the room, and her refusal reaches him.
        Packet bobCall = new Packet(609).param("").param("").param("").param("call-9").param("")
                .prop("Subject", "AudioReq").prop("ssid1_userinfos", "1001;Alice Liu");
        bobCall.content = "room-9".getBytes("UTF-8");
        bob.getOutputStream().write(bobCall.toBytes());
        BAAVCmd incoming = await("OnAVCallReceived").getParcelableExtra("AVCallCmd");
        // These fields hold other data than their names suggest: getRoomId gives the subject,
        // getAvatar the peer's id 1002, and getSessionKey the room sent as content.
        assertEquals("AudioReq", incoming.getRoomId());
        assertEquals("1002", incoming.getAvatar());
        assertEquals("room-9", incoming.getSessionKey());
        // replyAVCall returns 0 here. The refusal (false) reaches the peer as "0" in arg 7 of the
        // reply, with the peer's own call id in arg 1.
        assertEquals(0, manager.replyAVCall(incoming, incoming.getAvatar(), false, "Alice refuses", 0));
        Packet reply = read(bobIn, 823);
        assertEquals("call-9", reply.arg(1));
        assertEquals("0", reply.arg(7));

        // Alice ends her call: Bob gets the end command.
        manager.endAVCall(call.getID(), "1002", true, "Call", "00:42");
        // Ending a call uses the same packet number as starting one; the subject in arg 0 tells
        // them apart.
        assertEquals("VideoEnd", read(bobIn, 822).arg(0));
        bob.close();
    }

    @Test
    public void groupCallRoomReachesTheMembersAndListsItsUsers() throws Exception {
        BAIMManager manager = logInThroughSdk("alice", "alice123");
        manager.getEntireOrg();
        await("getEntireOrgDone");
        Socket bob = new Socket("127.0.0.1", server.getPort());
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        Socket carol = new Socket("127.0.0.1", server.getPort());
        DataInputStream carolIn = rawLogin(carol, "carol", "carol123");
        bob.setSoTimeout(10000);
        carol.setSoTimeout(10000);
        // The group is created with both raw accounts as members, and its id comes back in the
        // groupingID extra.
        manager.createGroup(Arrays.asList("1002", "1003"), "Project", "about", "welcome");
        String groupId = await("OnCreateGroupOK").getStringExtra("groupingID");

        // Alice opens a room (creator, group, room, room name, invited): Bob and Carol are told.
        manager.sendAudioRecord("1001", groupId, "room-g", "Project call", "1002,1003");
        // Each invited member gets the announcement marked as the first one, carrying the creator
        // and the room id.
        for (DataInputStream member : new DataInputStream[]{bobIn, carolIn}) {
            Packet room = read(member, 459);
            assertEquals("1", room.props.get("isfirst"));
            assertEquals("1001", room.props.get("createid"));
            assertEquals("room-g", room.props.get("roomid"));
        }

        // Bob joins: Alice's app is told, and the room list (at the login settings' scc_key) holds both.
        bob.getOutputStream().write(new Packet(458).prop("joinUserID", "1002").prop("groupID", groupId)
                .prop("roomID", "room-g").prop("roomName", "Project call").toBytes());
        // The join comes back as a BAResponseGNC whose room id joins the room id and the room name
        // with a comma.
        BAResponseGNC joined = (BAResponseGNC) await("onGroupAVCallReceived").getSerializableExtra("com.bellelin.imm.onGroupAVCallReceived");
        assertEquals("join", joined.getOptype());
        assertEquals("room-g,Project call", joined.getRoomID());
        // The user list lives at the scc_key system parameter, with scc_secret as appKey. It is
        // queried by room name, URL-encoded with the space as %20, not by room id.
        String url = manager.getLoginInfo().getSysParam("scc_key") + "/api/v1/getRoomOnlineUserList?appKey="
                + manager.getLoginInfo().getSysParam("scc_secret") + "&roomId=Project%20call";
        RoomUserList list = new Gson().fromJson(new String(new URL(url).openStream().readAllBytes(), "UTF-8"), RoomUserList.class);
        // Two users are expected, with the creator 1001 first: the SDK account and the one member
        // who joined.
        assertEquals(2, list.getUserList().size());
        assertEquals(1001, list.getUserList().get(0).getUserId());
        bob.close();
        carol.close();
    }
}
