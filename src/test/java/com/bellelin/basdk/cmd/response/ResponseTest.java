package com.bellelin.basdk.cmd.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.buffer.PacketBuffer;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.util.crypto.MsgTokenStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/**
 * Replies as the server sends them, read by the SDK's response classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

    @After
    public void plain() {
        MsgTokenStore.getInstance().clear();
    }

    private static BAResponse receive(BaseCommand command) {
        PacketBuffer buffer = new PacketBuffer();
        buffer.append(command.toBytes());
        return new BAResponse(buffer.readPacket());
    }

    @Test
    public void loginReplyFillsLoginInfo() {
        BaseCommand reply = new BaseCommand();
        reply.setCmdCode((short) 8);
        for (String param : new String[]{"1001", "alice", "Alice Liu", "s-1", "im1", "IM", "tenant", "0"}) {
            reply.setParam(param);
        }
        reply.setProp("msgtoken", "");
        reply.setProp("msgencrypt", 0);
        reply.setProp("fileserver_info", "127.0.0.1,6667");
        reply.setProp("webserver", "http://127.0.0.1:6680");
        reply.setProp("stime", "1800000000");

        BALoginInfo info = new BAResponseLGN(receive(reply)).getLoginInfo();
        assertEquals("1001", info.getUserID());
        assertEquals("Alice Liu", info.getUserName());
        assertEquals("tenant", info.getSsid());
        assertEquals("127.0.0.1,6667", info.getProperty("fileserver_info"));
        assertEquals("http://127.0.0.1:6680", info.getProperty("webserver"));
        assertEquals(1800000000L, info.getLoginTime());
    }

    @Test
    public void failedReplyGivesItsErrorCode() {
        BaseCommand reply = new BaseCommand();
        reply.setCmdCode((short) 8);
        reply.getHead().setResultCode(BALoginInfo.ERROR_WRONG_PASSWORD);
        reply.setParam(BALoginInfo.ERROR_WRONG_PASSWORD);

        BAResponseLGN lgn = new BAResponseLGN(receive(reply));
        assertFalse(lgn.isCorrect());
        assertEquals(BALoginInfo.ERROR_WRONG_PASSWORD, lgn.getErrorCode());
        assertNull(lgn.getLoginInfo());
    }

    @Test
    public void zippedContentIsInflatedAndParsed() throws Exception {
        String xml = "<r><g s1=\"7\" s2=\"Work\" s3=\"W\"/><u s1=\"1002\" s2=\"x\" s3=\"7\"/></r>";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(zipped);
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.close();

        BaseCommand reply = new BaseCommand();
        reply.setCmdCode((short) 500);
        reply.setParam("1");
        reply.setParam("9");
        reply.setProp("datazip", 1);
        reply.setContent(zipped.toByteArray());

        BAResponseGUL gul = new BAResponseGUL(receive(reply));
        assertEquals(2, gul.getGroupingList().size());
        assertEquals("Work", gul.getGroupingList().get(1).getName());
        assertEquals("1002", gul.getRelationList().get(0).getUserID());
        assertEquals("7", gul.getRelationList().get(0).getParentID());
    }
}
