/*
 * Checks request filling and reply parsing without a server. Each reply is built as a BaseCommand
 * or an imstub.Packet, turned into bytes, passed through PacketBuffer and wrapped in a BAResponse.
 * The matching response class or handler then reads it. Handlers get a dynamic-proxy
 * BAResponseListener that records only method names in events, and a ConnectionService that
 * appends to sent. The tests can therefore assert which callbacks fired and which commands went
 * out, in order. MsgTokenStore is cleared after each test so no token carries over into later
 * packets.
 */
package com.bellelin.basdk.cmd.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.buffer.PacketBuffer;
import com.bellelin.basdk.data.BALoginInfo;
import com.bellelin.basdk.data.BALoginParams;
import com.bellelin.basdk.databases.BADataHelper;
import com.bellelin.basdk.databases.BAProvider;
import com.bellelin.basdk.friend.GroupCommandHandler;
import com.bellelin.basdk.friend.LoginManager;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.message.AppElement;
import com.bellelin.basdk.message.BAMsgBodyPart;
import com.bellelin.basdk.message.BtfMessage;
import com.bellelin.basdk.message.FileElement;
import com.bellelin.basdk.util.crypto.FieldCodec;
import com.bellelin.basdk.util.crypto.MsgTokenStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/**
 * The SDK's requests as its handlers fill them, and replies as the server sends them, read by the
 * SDK's response classes and handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** What the handlers tell the SDK's listener, by method name. */
    private final List<String> events = new ArrayList<String>();
    /** What the handlers send. */
    private final List<com.bellelin.basdk.cmd.request.BaseCommand> sent = new ArrayList<com.bellelin.basdk.cmd.request.BaseCommand>();

    private BAResponseListener listener() {
        // Every listener call is recorded by name and returns null.
        return (BAResponseListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BAResponseListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
    }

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
        // The eight params follow the login reply order: user id at 0, login at 1, display name at
        // 2, and the value at 6 is what getSsid returns.
        for (String param : new String[]{"1001", "alice", "Alice Liu", "s-1", "im1", "IM", "tenant", "0"}) {
            reply.setParam(param);
        }
        reply.setProp("msgtoken", "");
        reply.setProp("msgencrypt", 0);
        reply.setProp("fileserver_info", "127.0.0.1,6667");
        reply.setProp("webserver", "http://127.0.0.1:6680");
        // stime is sent as a string and read back as the long 1800000000.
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
        // As the server sends it: the result in the head, the code in param 0.
        imstub.Packet reply = new imstub.Packet(8).param(BALoginInfo.ERROR_WRONG_PASSWORD);
        reply.result = BALoginInfo.ERROR_WRONG_PASSWORD;
        PacketBuffer buffer = new PacketBuffer();
        buffer.append(reply.toBytes());

        BAResponseLGN lgn = new BAResponseLGN(new BAResponse(buffer.readPacket()));
        assertFalse(lgn.isCorrect());
        assertEquals(BALoginInfo.ERROR_WRONG_PASSWORD, lgn.getErrorCode());
        // A failed reply yields no login info at all.
        assertNull(lgn.getLoginInfo());
    }

    @Test
    public void zippedContentIsInflatedAndParsed() throws Exception {
        // The single <u> entry names grouping 7 in s3, which is the s1 of the <g> entry.
        String xml = "<r><g s1=\"7\" s2=\"Work\" s3=\"W\"/><u s1=\"1002\" s2=\"x\" s3=\"7\"/></r>";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(zipped);
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.close();

        BaseCommand reply = new BaseCommand();
        reply.setCmdCode((short) 500);
        reply.setParam("1");
        reply.setParam("9");
        // datazip 1 marks the body as deflated; DeflaterOutputStream writes it in zlib format.
        reply.setProp("datazip", 1);
        reply.setContent(zipped.toByteArray());

        BAResponseGUL gul = new BAResponseGUL(receive(reply));
        // The list holds two entries though the XML has one <g>, and the parsed Work grouping
        // comes second.
        assertEquals(2, gul.getGroupingList().size());
        assertEquals("Work", gul.getGroupingList().get(1).getName());
        assertEquals("1002", gul.getRelationList().get(0).getUserID());
        assertEquals("7", gul.getRelationList().get(0).getParentID());
    }

    @Test
    public void loginRequestCarriesTheLoginParams() {
        BALoginParams params = new BALoginParams();
        params.setAccount("alice");
        params.setPassword(FieldCodec.encode("alice123"), 1);
        params.setDeviceId("device-7");
        params.setDeviceType(5);
        params.setLoginStatus(10);
        LoginManager manager = new LoginManager(listener());
        // The method reference makes sent the connection, so the login command is captured rather
        // than written to a socket.
        manager.setConnectionService(sent::add);
        manager.login(params);
        manager.shutdown();

        BAResponse request = receive(sent.get(0));
        assertEquals(8, request.getCmdCode());
        // The device id sits at param 2, the account at 4 and the encoded password at 6. Device
        // type and status travel as string properties.
        assertEquals("device-7", request.getParam(2));
        assertEquals("alice", request.getParam(4));
        assertEquals(FieldCodec.encode("alice123"), request.getParam(6));
        assertEquals("5", request.getProp("UserDevice"));
        assertEquals("10", request.getProp("OpData"));
    }

    @Test
    public void groupNoticeIsReadByItsType() {
        // Getting a provider client makes Robolectric create the app's content provider before the
        // handler writes through it.
        context.getContentResolver().acquireContentProviderClient("com.bellelin.imm.provider").close();
        BAProvider.setDbName("notice.db");
        // The provider and the helper are pointed at the same file, so the handler's writes are
        // what the test reads back.
        BADataHelper.setDbName("notice.db");
        GroupCommandHandler handler = new GroupCommandHandler(listener(), context);
        handler.setConnectionService(sent::add);

        BaseCommand created = new BaseCommand();
        created.setCmdCode((short) 803);
        for (String param : new String[]{"EGC", "501", "Team", "1001", "2026-12-01", "tenant", "1001", "", "200", "1"}) {
            created.setParam(param);
        }
        // The ack value comes back as param 0 of the 604 command that the handler sends.
        created.setProp("ack", "n-1");
        assertTrue(handler.handleCommand(receive(created)));
        assertEquals("Team", BADataHelper.getGroupById(context, "501").getName());
        assertEquals("onJoinGroup", events.get(0));
        // The notice is acknowledged with its ack.
        assertEquals(604, sent.get(0).getCmdCode());
        assertEquals("n-1", receive(sent.get(0)).getParam(0));

        BaseCommand joined = new BaseCommand();
        joined.setCmdCode((short) 803);
        // The member ids and their names are comma-separated in matching order.
        for (String param : new String[]{"EUA", "501", "1002,1003", "Bob,Carol"}) {
            joined.setParam(param);
        }
        assertTrue(handler.handleCommand(receive(joined)));
        assertEquals("onGroupAddMembersNotice", events.get(1));
        Map<String, String> members = new HashMap<String, String>();
        // The members map is filled keyed by user id; the other outputs are passed as null.
        BADataHelper.loadGroupMembers(context, "501", null, null, members, null);
        assertEquals(new HashSet<String>(Arrays.asList("1002", "1003")), members.keySet());
    }

    @Test
    public void userInfoWithAnEmptyFieldKeepsItEmpty() {
        BaseCommand reply = new BaseCommand();
        reply.setCmdCode((short) 205);
        reply.setParam("1001");
        reply.setContent("<r><i s1=\"NAME\">Alice Liu</i><i s1=\"JOB\"></i><i s1=\"DEP\">Sales</i></r>");

        // Each <i> element's s1 attribute becomes a key and its text the value.
        Map<String, String> infos = new BAResponseGUI(receive(reply)).getInfosMap();
        assertEquals("Alice Liu", infos.get("NAME"));
        // An element with no text gives an empty string, not null.
        assertEquals("", infos.get("JOB"));
        assertEquals("Sales", infos.get("DEP"));
    }

    /** A Text with child tags is an app block: its code and all its children are read. */
    @Test
    public void appBlockInABodyKeepsItsCodeAndTitle() {
        String body = "<BTF><Text code=\"oa\"><title>Leave request</title><desc>Bob, 2 days</desc>"
                + "<icon>leave.png</icon><url>http://127.0.0.1/oa/7</url><ext>7</ext></Text></BTF>";
        List<BAMsgBodyPart> parts = new BtfMessage(body).getElements();
        assertEquals(1, parts.size());
        AppElement app = (AppElement) parts.get(0);
        assertEquals("Leave request", app.getTitle());
        // toDelimited joins title, description, icon, url and ext with semicolons and puts the
        // code attribute last.
        assertEquals("Leave request;Bob, 2 days;leave.png;http://127.0.0.1/oa/7;7;oa", app.toDelimited());
    }

    /** A file part keeps a size over 2 GB. */
    @Test
    public void fileOver2GbInABodyKeepsItsSize() {
        List<BAMsgBodyPart> parts = new BtfMessage("<BTF><File name=\"film.mp4\" size=\"3000000000\" fshost=\"\" type=\"0\">f1</File></BTF>").getElements();
        // 3000000000 is above the int maximum of 2147483647, so the size is kept as a long.
        assertEquals(3000000000L, ((FileElement) parts.get(0)).getSize());
    }
}
