package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.StandInTestBase;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.ui.adapter.ChatAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.Socket;

import imstub.Packet;

/**
 * The one-to-one chat screen against the IM stand-in: Alice logs in from the launcher and opens the
 * chat with Bob, a raw protocol client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatToPersonTest extends StandInTestBase {

    private Socket bob;
    private DataInputStream bobIn;

    @Before
    public void pointAtStandIn() {
        ImConfig.getInstance().setPort(server.getPort());
        ImConfig.getInstance().saveToPrefs();
    }

    private BAChatToPersonActivity openChatWithBob() throws Exception {
        Robolectric.buildActivity(BASplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        BALoginActivity login = Robolectric.buildActivity(BALoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.act_account)).setText("alice");
        ((EditText) login.findViewById(R.id.act_password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        await("loginOKII");
        shadowOf(Looper.getMainLooper()).idle();
        bob = new Socket("127.0.0.1", server.getPort());
        bob.setSoTimeout(20000);
        bobIn = rawLogin(bob, "bob", "bob123");
        return Robolectric.buildActivity(BAChatToPersonActivity.class,
                new Intent(app, BAChatToPersonActivity.class).putExtra("contactID", "1002")).setup().get();
    }

    private static ChatAdapter adapter(BAChatToPersonActivity chat) {
        return (ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_recyclerView)).getAdapter();
    }

    @Test
    public void typedTextIsSentAndBobReceivesIt() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("hello bob");
        chat.findViewById(R.id.btn_chat_send).performClick();
        Packet notice = read(bobIn, 800);
        assertEquals("1001", notice.arg(0));
        bob.getOutputStream().write(new Packet(602).param(notice.arg(2)).param("0").param("1001").toBytes());
        assertTrue(new String(read(bobIn, 602).content, "UTF-8").contains("hello bob"));
        String id = await("onMessageSendOK").getStringExtra("msgID");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter(chat).getMessageById(id).getStatus());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_input)).getText().toString());
        bob.close();
    }
}
