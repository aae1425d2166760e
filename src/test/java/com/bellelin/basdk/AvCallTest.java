package com.bellelin.basdk;

import static org.junit.Assert.assertEquals;

import com.bellelin.basdk.data.BAAVCmd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.Socket;

import imstub.Packet;

/**
 * 1:1 call signalling through BAIMManager against the IM stand-in; the peer is a raw protocol client.
 */
@RunWith(RobolectricTestRunner.class)
public class AvCallTest extends StandInTestBase {

    @Test
    public void callCommandsReachTheOtherSide() throws Exception {
        BAIMManager manager = BAIMManager.getInstance();
        manager.login2(params("alice", "alice123"));
        await("loginOKII");
        manager.getEntireOrg2();
        await("getEntireOrgDone");
        Socket bob = new Socket("127.0.0.1", server.getPort());
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");
        bob.setSoTimeout(10000);

        // Alice calls Bob (as the call screen does: peer, video, the line shown, the room).
        BAAVCmd call = manager.startAVCall("1002", true, "Alice is calling", "room-7");
        Packet request = read(bobIn, 822);
        assertEquals("VideoReq", request.arg(0));
        assertEquals(call.getID(), request.arg(1));
        assertEquals("1001", request.arg(3));
        assertEquals("room-7", new String(request.content, "UTF-8"));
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
        assertEquals("AudioReq", incoming.getRoomId());
        assertEquals("1002", incoming.getAvatar());
        assertEquals("room-9", incoming.getSessionKey());
        assertEquals(0, manager.replyAVCall(incoming, incoming.getAvatar(), false, "Alice refuses", 0));
        Packet reply = read(bobIn, 823);
        assertEquals("call-9", reply.arg(1));
        assertEquals("0", reply.arg(7));

        // Alice ends her call: Bob gets the end command.
        manager.endAVCall(call.getID(), "1002", true, "Call", "00:42");
        assertEquals("VideoEnd", read(bobIn, 822).arg(0));
        bob.close();
    }
}
