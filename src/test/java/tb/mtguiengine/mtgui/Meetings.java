/*
 * Shared helpers for the meeting tests. They join through MtgUISDK, open the started activity with
 * Robolectric, run the main looper, click views, fetch the engine's registered event handler, and
 * act as a second chat member over the chat server's line protocol. join builds the config JSON,
 * checks that joinMeeting returned 0 and takes the next started intent, so the SDK must be
 * initialised first. await and ChatMember.nextMessage alternate short real sleeps with running the
 * main looper, because replies come in on network threads while UI work waits on the looper.
 */
package tb.mtguiengine.mtgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mtgstub.MeetingSite;

import tb.mtgengine.mtg.IMtgEngineEvHandler;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.activity.MtgUIMeetingActivity;

/** Test helper: joins a meeting through MtgUISDK and runs the meeting screen it opens. */
public final class Meetings {
    private Meetings() {
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MtgUISDK must be initialised; extra is more config JSON ("" or ",\"k\":v"). */
    public static ActivityController<MtgUIMeetingActivity> join(Application app, String token, String extra) {
        // JSONObject.quote escapes the token, so a token that is itself JSON, such as
        // {"serverRecord":true}, becomes a JSON string value; extra is pasted in before the
        // closing brace.
        String config = "{\"meetingToken\":" + JSONObject.quote(token)
                + ",\"meetingId\":1001,\"userName\":\"ann\",\"displayName\":\"Ann\"" + extra + "}";
        // The join passes meeting id 1001 and null for the other arguments, and it must return 0.
        assertEquals(0, MtgUISDK.getInstance().joinMeeting(config, null, null, 1001, null, null));
        // getNextStartedActivity consumes the recorded intent, so the meeting activity must be the
        // next start on record.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MtgUIMeetingActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the intent the SDK
        // started.
        ActivityController<MtgUIMeetingActivity> controller = Robolectric.buildActivity(MtgUIMeetingActivity.class, started).setup();
        idle();
        return controller;
    }

    /** Runs the main looper (and its clock) until cond holds, up to 15 s. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // Each round sleeps 20 ms so network threads can post their work, then advances the looper
        // clock 100 ms and runs whatever becomes due.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more after the loop, so one that is still false fails the
        // test instead of returning quietly.
        assertTrue(cond.getAsBoolean());
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // performClick runs the click listener directly, and idle then runs whatever the listener
        // posted.
        view.performClick();
        idle();
    }

    /** The engine handler the meeting module registered, to play the engine's part. */
    public static IMtgEngineEvHandler engineHandler() throws ReflectiveOperationException {
        // mHandler is read by reflection from the engine singleton, so tests can call its
        // callbacks as the engine would.
        Field handlerField = MtgEngine.class.getDeclaredField("mHandler");
        handlerField.setAccessible(true);
        return (IMtgEngineEvHandler) handlerField.get(MtgEngine.shareInstance());
    }

    /** Another member of a meeting's chat: a chat user the site issues, entered into group gid on its chat server. */
    public static final class ChatMember implements Closeable {
        private final Socket mSocket;
        private final PrintWriter mOut;
        private final BlockingQueue<JSONObject> mReceived = new LinkedBlockingQueue<>();

        public ChatMember(MeetingSite site, String secret, String nickName, long gid) throws Exception {
            // The site token is the lowercase hex MD5 of secret, nonce and current time joined
            // together, so bytes 0x0a and 0xff give "0aff"; the same nonce and time go in the
            // query so the site can compute it again.
            String nonce = "7";
            String curTime = String.valueOf(System.currentTimeMillis());
            StringBuilder token = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((secret + nonce + curTime).getBytes(StandardCharsets.UTF_8))) {
                // b & 0xff maps the signed byte onto 0..255, so %02x prints two hex digits instead
                // of a negative value.
                token.append(String.format("%02x", b & 0xff));
            }
            // The nickname serves as both id and nickName, and it is not URL-encoded, so it must
            // stay plain.
            HttpURLConnection connection = (HttpURLConnection) new URL(site.url() + "/api/v5.0/getImToken?id=" + nickName + "&nickName="
                    + nickName + "&nonce=" + nonce + "&curTime=" + curTime + "&siteToken=" + token).openConnection();
            JSONObject data;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // The first response line is JSON whose data field is itself a JSON string holding
                // imUserId and imToken.
                data = new JSONObject(new JSONObject(in.readLine()).getString("data"));
            }
            mSocket = new Socket("127.0.0.1", site.chatPort());
            // Autoflush makes each println send its command line at once.
            mOut = new PrintWriter(mSocket.getOutputStream(), true, StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
            // The login and enter replies are read here on the calling thread, and each must carry
            // code 0 before the reader thread takes over the stream.
            mOut.println(new JSONObject().put("cmd", "login").put("seq", 1).put("uid", data.getLong("imUserId")).put("token", data.getString("imToken")));
            assertEquals(0, new JSONObject(in.readLine()).getInt("code"));
            mOut.println(new JSONObject().put("cmd", "enter").put("seq", 2).put("gid", gid));
            assertEquals(0, new JSONObject(in.readLine()).getInt("code"));
            // From here on the daemon thread owns the reader and queues every later line; it ends
            // when readLine returns null or throws once the socket closes.
            Thread reader = new Thread(() -> {
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        mReceived.add(new JSONObject(line));
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** The next message of the group, idling the main looper meanwhile (up to 5 s), or null. */
        public JSONObject nextMessage() throws InterruptedException {
            JSONObject msg = null;
            // Up to 100 rounds of idling and polling for 50 ms, about 5 s in all, before it gives
            // up and returns null.
            for (int i = 0; i < 100 && msg == null; i++) {
                idle();
                msg = mReceived.poll(50, TimeUnit.MILLISECONDS);
            }
            return msg;
        }

        /** Says text to group gid as the meeting chat writes its messages. */
        public void say(long gid, String name, String text) throws JSONException {
            // content is a JSON string with name, uid and text; type 1 and seq 3 are sent with
            // every line.
            mOut.println(new JSONObject().put("cmd", "send").put("seq", 3).put("gid", gid).put("type", 1)
                    .put("content", new JSONObject().put("name", name).put("uid", 9).put("text", text).toString()));
        }

        @Override
        public void close() throws IOException {
            // Closing the socket ends the reader thread's blocking readLine.
            mSocket.close();
        }
    }
}
