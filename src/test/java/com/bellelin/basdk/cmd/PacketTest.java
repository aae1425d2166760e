/*
 * Round-trips BaseCommand frames through PacketBuffer and BAResponse, both plain and with a
 * message token set in MsgTokenStore. The tests also check the header bytes the reader depends on.
 * sample builds one command whose params hold spaces, newlines and a percent sign, plus a property
 * and a multi-line body. assertSample then checks every field after parsing, including a property
 * read back under a differently cased name and a missing param reading as null. The store is a
 * singleton, so the @After clear keeps a token from one test from encrypting the next test's
 * packets.
 */
package com.bellelin.basdk.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellelin.basdk.cmd.buffer.PacketBuffer;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.friend.GroupCommandHandler;
import com.bellelin.basdk.listener.ConnectionService;
import com.bellelin.basdk.util.crypto.MsgTokenStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @After
    public void plain() {
        MsgTokenStore.getInstance().clear();
    }

    private static byte[] sample() {
        BaseCommand command = new BaseCommand();
        command.setCmdCode((short) 601);
        command.setCmdOrder(42);
        command.setParam("hello world");
        command.setParam("line one\nline two 100%");
        command.setParam(7);
        command.setProp("MsgType", "Text/Text: plain");
        command.setContent("content with spaces\nand lines");
        return command.toBytes();
    }

    private static void assertSample(BAResponse response) {
        assertEquals(601, response.getCmdCode());
        assertEquals(42, response.getCmdOrder());
        assertEquals("hello world", response.getParam(0));
        assertEquals("line one\nline two 100%", response.getParam(1));
        assertEquals(7, response.getParamToInt(2));
        assertNull(response.getParam(3));
        assertEquals("Text/Text: plain", response.getProp("msgtype"));
        assertEquals("content with spaces\nand lines", response.getContent());
    }

    private static BAResponse read(byte[] bytes) {
        PacketBuffer buffer = new PacketBuffer();
        buffer.append(bytes);
        // read expects exactly one whole frame in the buffer.
        assertTrue(buffer.isCompletePacket());
        return new BAResponse(buffer.readPacket());
    }

    @Test
    public void plainPacketReadsBack() {
        byte[] bytes = sample();
        // The first four bytes are the big-endian total length of the frame, counting those four
        // bytes. For a 180-byte frame they are 0, 0, 0, 180.
        assertEquals(bytes.length, ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff));
        // Byte 13 is 0 while no token is set. With a token it equals the number passed to
        // setMsgToken, 1 and then 2 below.
        assertEquals(0, bytes[13]);
        assertSample(read(bytes));
    }

    @Test
    public void encryptedPacketReadsBackAndHidesItsBody() {
        MsgTokenStore.getInstance().setMsgToken("token-1", 1);
        byte[] bytes = sample();
        assertEquals(1, bytes[13]);
        // With a token set, no plain param text can be found in the bytes.
        assertFalse(new String(bytes).contains("hello"));
        assertSample(read(bytes));

        MsgTokenStore.getInstance().setMsgToken("token-2", 2);
        bytes = sample();
        assertEquals(2, bytes[13]);
        assertSample(read(bytes));
    }

    @Test
    public void partialPacketIsNotComplete() {
        byte[] bytes = sample();
        PacketBuffer buffer = new PacketBuffer();
        // Ten bytes fall short of the header, so the buffer reports incomplete and readPacket
        // gives null.
        buffer.append(Arrays.copyOf(bytes, 10));
        assertFalse(buffer.isCompletePacket());
        assertNull(buffer.readPacket());
        // Everything but the last byte is still incomplete, because the length prefix asks for the
        // whole frame.
        buffer.append(Arrays.copyOfRange(bytes, 10, bytes.length - 1));
        assertFalse(buffer.isCompletePacket());
        buffer.append(Arrays.copyOfRange(bytes, bytes.length - 1, bytes.length));
        // The final byte completes the first frame, and a second full frame follows straight after
        // it.
        buffer.append(sample());
        assertTrue(buffer.isCompletePacket());
        // readPacket returns exactly the first frame's bytes and leaves the second in the buffer,
        // readable next.
        assertArrayEquals(bytes, buffer.readPacket().toByteArray());
        assertSample(read(buffer.readPacket().toByteArray()));
    }

    /** A body set in two pieces reads back whole; an empty number reads as 0. */
    @Test
    public void contentSetInPiecesAndEmptyNumberReadBack() {
        BaseCommand command = new BaseCommand();
        command.setCmdCode((short) 601);
        command.setParam("");
        command.setContent("<BTF><Text>first piece</Text>");
        // A second setContent appends to the body rather than replacing it.
        command.setContent("<Text>second</Text></BTF>");
        BAResponse response = read(command.toBytes());
        assertEquals("<BTF><Text>first piece</Text><Text>second</Text></BTF>", response.getContent());
        // The empty first param reads as 0 through getParamToInt.
        assertEquals(0, response.getParamToInt(0));
    }

    /** A group's profile update (406) carries its flag and its tag, each as its own property. */
    @Test
    public void groupProfileUpdateCarriesTheFlag() {
        final List<com.bellelin.basdk.cmd.request.BaseCommand> sent = new ArrayList<com.bellelin.basdk.cmd.request.BaseCommand>();
        // This path is run with a null listener and context; the handler's output is captured in
        // place of a connection.
        GroupCommandHandler handler = new GroupCommandHandler(null, null);
        handler.setConnectionService(new ConnectionService() {
            @Override
            public void send(com.bellelin.basdk.cmd.request.BaseCommand command) {
                sent.add(command);
            }
        });
        BAGroup group = new BAGroup();
        group.setID("g1");
        group.setName("Project");
        group.setFlag(3);
        group.setTag("work");
        handler.requestUpdateGroupInfo(group);
        BAResponse response = read(sent.get(0).toBytes());
        assertEquals(406, response.getCmdCode());
        // The flag travels as the string "3".
        assertEquals("3", response.getProp("flag"));
        assertEquals("work", response.getProp("tag"));
    }
}
