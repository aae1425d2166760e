/*
 * Tests the location feature of a one-to-one chat. Setup points ImConfig at the test server,
 * stores a fixed position in the "amap_location" preferences and grants the location, storage and
 * phone permissions, so the screens open without prompts. One test picks a nearby place, hands it
 * back to the chat, checks the body Bob's raw client fetches, then has Bob send the place back and
 * opens it on the map screen. The other checks the empty state of the keyword search.
 */
package com.bellelin.imm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellelin.basdk.StandInTestBase;
import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;
import com.bellelin.imm.data.BAAddressBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.Socket;

import imstub.Packet;

/**
 * Sending a place from the chat and viewing a received one, with this machine's position set in
 * the location stand-in's setting (next to Beijing railway station).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends StandInTestBase {

    @Before
    public void setUp() {
        // The port is saved to the preferences so the login that each test starts uses the test
        // server.
        ImConfig.getInstance().setPort(server.getPort());
        ImConfig.getInstance().saveToPrefs();
        // commit writes the preferences at once, before any screen reads the position.
        app.getSharedPreferences("amap_location", 0).edit()
                .putString("latitude", "39.9030").putString("longitude", "116.4270").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    private BAChatToPersonActivity openChatWithBob() throws Exception {
        // Idling after login lets the posted login work finish before the chat is built.
        logInFromLauncher("alice", "alice123");
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(BAChatToPersonActivity.class,
                new Intent(app, BAChatToPersonActivity.class).putExtra("contactID", "1002")).setup().get();
    }

    /**
     * Idles the main looper first so the RecyclerView has laid out its rows before they are looked
     * up.
     */
    private static RecyclerView laidOut(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(id);
    }

    @Test
    public void placePickedNearbyIsSentAndTheReceivedOneOpensOnTheMap() throws Exception {
        BAChatToPersonActivity chat = openChatWithBob();
        Socket bob = rawClient();
        DataInputStream bobIn = rawLogin(bob, "bob", "bob123");

        // The position passed is the index of the location icon in the chat's function icons; the
        // click starts the picker for a result.
        chat.onGridItemClickListener(2, chat.getFunctionIcons().indexOf(R.drawable.im_chat_func_location), false);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        BASendLocationInfoActivity picker = Robolectric.buildActivity(BASendLocationInfoActivity.class, pick).setup().get();
        RecyclerView nearby = laidOut(picker, R.id.rv_searchResult);
        // The places within 10 km, nearest first: the station, then Wangfujing.
        assertEquals(5, nearby.getAdapter().getItemCount());
        // Row 1 is the second-nearest place, which the result checked below names.
        nearby.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.tv_title_right_fun1).performClick();
        // The chosen place comes back as a BAAddressBean under the "Location" extra.
        BAAddressBean picked = (BAAddressBean) shadowOf(picker).getResultIntent().getSerializableExtra("Location");
        assertEquals("王府井大街", picked.getName());
        // Handing the result to the chat is what sends the place to Bob.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Packet notice = read(bobIn, 800);
        // Bob answers Alice's 800 push with a 602 request carrying its arg(2), "0" and 1001; the
        // 602 reply's content is the message body.
        bob.getOutputStream().write(new Packet(602).param(notice.arg(2)).param("0").param("1001").toBytes());
        String body = new String(read(bobIn, 602).content, "UTF-8");
        // The body carries the coordinates of the picked place, not the device position stored in
        // setup.
        assertTrue(body, body.contains("<Location>39.91424;116.41046;"));
        assertTrue(body, body.contains(";王府井大街</Location>"));

        // Bob sends the place back; Alice's chat shows it and opening it shows the place's screen.
        Packet back = new Packet(601).param("1001@imstub").param("").prop("MsgID", "B-1").prop("Subject", "[Location]")
                .prop("MsgType", 0).prop("MsgFlag", 0).prop("Content-Type", "Text/Btf");
        // Bob's message reuses the received body from its <BTF> tag on.
        back.content = body.substring(body.indexOf("<BTF>")).getBytes("UTF-8");
        bob.getOutputStream().write(back.toBytes());
        await("msgReceived");
        RecyclerView messages = laidOut(chat, R.id.chat_recyclerView);
        // Bob's message is the last row of the chat.
        int last = messages.getAdapter().getItemCount() - 1;
        View title = messages.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.iv_chat_loc_title);
        ((View) title.getParent()).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        BALocationInfoActivity place = Robolectric.buildActivity(BALocationInfoActivity.class, open).setup().get();
        assertEquals("王府井大街", ((TextView) place.findViewById(R.id.tv_location_info_title)).getText().toString());
        bob.close();
    }

    @Test
    public void keywordWithoutAMatchShowsAnEmptyList() {
        // Built with no intent, so the picker opens with no chat to return to.
        BASendLocationInfoActivity picker = Robolectric.buildActivity(BASendLocationInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) picker.findViewById(R.id.et_search_name)).setText("no such place");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.rv_searchResult)).getAdapter().getItemCount());
        // No match must both empty the list and show ll_empty.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_empty).getVisibility());
    }
}
