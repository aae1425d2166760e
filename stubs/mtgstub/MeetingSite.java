/*
 * Runs an HTTP server for chat tokens and meetings and a line-based JSON chat server, each on a
 * loopback port the system picks. The two servers share in-memory maps of chat user ids, tokens,
 * nicknames, group members and group introductions. Each HTTP request merges its query parameters
 * with a form or JSON body and must carry a siteToken equal to the hex MD5 of secret, nonce and
 * curTime joined together; otherwise it gets code 401. A JSON error gives code 400, and every
 * answer is sent with HTTP status 200. A chat connection must log in with the token last issued
 * for its uid before any other command. Every member of a group, the sender included, receives
 * each send, and the sender's own reply carrying the msgId is written first. Creating a meeting
 * uses consecutive meeting and group ids. Joining accepts either the meeting password or the host
 * password and puts an increasing attendee id inside a Base64 meeting key.
 */
package mtgstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the meeting site's chat API and its chat server, which cannot be had: a plain JVM
 * program on 127.0.0.1. HTTP: GET /api/v5.0/getImToken and /api/v5.0/getImTokenByImId issue a
 * chat user and token, POST /api/v5.0/importsImUser stores a chat user's nickname; each checks the
 * site token (MD5 of secret + nonce + curTime, hex) and answers {"code":200,...} or 401. Chat
 * server (TCP, JSON lines, the protocol of the chat-service stand-in): login with an issued token,
 * enter / quit a group, send to a group (every member, sender included, gets the message), group
 * information (the introduction set for the group). Meetings: POST /api/v5.0/createMeeting (form or
 * JSON: meetingTopic, meetingPwd, hostPwd, userName) makes a meeting id, a room id and the meeting's
 * chat group and grouping (breakout) group on the chat server;
 * POST /api/v5.0/joinMeeting (meetingId, meetingPwd, userName, userDisplayName) answers the meeting
 * config as permissionsInfo (with a meeting key naming the attendee's user id, mcChatId and groupChatId), 403 for a wrong password, 404 for an unknown meeting.
 */
public final class MeetingSite implements Closeable {
    private final String mSecret;
    private final HttpServer mHttp;
    private final ServerSocket mChat;
    private final Map<String, Long> mImUserIds = new ConcurrentHashMap<>();
    private final Map<Long, String> mTokens = new ConcurrentHashMap<>();
    private final Map<Long, String> mNickNames = new ConcurrentHashMap<>();
    private final Map<Long, Set<Client>> mGroups = new ConcurrentHashMap<>();
    private final Map<Long, String> mIntroductions = new ConcurrentHashMap<>();
    private long mNextImUserId = 1000;
    private long mNextMsgId = 1;
    /** Meetings by id: topic, password, host password, room id, host user name, chat group, grouping group. */
    private final Map<String, String[]> mMeetings = new ConcurrentHashMap<>();
    private long mNextMeetingId = 100001;
    private long mNextGroupId = 501;
    private final java.util.concurrent.atomic.AtomicInteger mNextAttendeeId = new java.util.concurrent.atomic.AtomicInteger(1);

    public MeetingSite(String secret) throws IOException {
        mSecret = secret;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        mChat = new ServerSocket(0, 50, lo);
        Thread accept = new Thread(this::acceptChat, "mtgstub-chat");
        accept.setDaemon(true);
        accept.start();
        mHttp = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        mHttp.createContext("/api/v5.0/getImToken", ex -> handle(ex, this::getImToken));
        mHttp.createContext("/api/v5.0/getImTokenByImId", ex -> handle(ex, this::getImTokenByImId));
        mHttp.createContext("/api/v5.0/importsImUser", ex -> handle(ex, this::importsImUser));
        mHttp.createContext("/api/v5.0/createMeeting", ex -> handle(ex, this::createMeeting));
        mHttp.createContext("/api/v5.0/joinMeeting", ex -> handle(ex, this::joinMeeting));
        mHttp.start();
    }

    /** The site's base URL (the app's site key). */
    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    public int chatPort() {
        return mChat.getLocalPort();
    }

    /** The introduction (breakout-room settings JSON) the chat server holds for a group. */
    public void setGroupIntroduction(long gid, String introduction) {
        mIntroductions.put(gid, introduction);
    }

    /** The meeting's topic, password, host password, room id, host user name, chat group and grouping (breakout) group, or null. */
    public String[] meeting(String meetingId) {
        return mMeetings.get(meetingId);
    }

    public String nickNameOf(long imUserId) {
        return mNickNames.get(imUserId);
    }

    @Override
    public void close() throws IOException {
        mHttp.stop(0);
        mChat.close();
        for (Set<Client> members : mGroups.values()) {
            for (Client member : members) {
                member.close();
            }
        }
    }

    // ---- HTTP

    private interface Api {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    private void handle(HttpExchange ex, Api api) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> params = new HashMap<>();
            putForm(params, ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                putForm(params, read(ex.getRequestBody()));
            } else if ("POST".equals(ex.getRequestMethod())) {
                JSONObject body = new JSONObject(read(ex.getRequestBody()));
                for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                    String key = it.next();
                    params.put(key, body.get(key).toString());
                }
            }
            if (!md5(mSecret + params.get("nonce") + params.get("curTime")).equals(params.get("siteToken"))) {
                reply = new JSONObject().put("code", 401).put("msg", "bad site token");
            } else {
                reply = api.answer(params);
            }
        } catch (JSONException e) {
            reply = new JSONObject();
            try {
                reply.put("code", 400).put("msg", e.getMessage());
            } catch (JSONException ignored) {
                // cannot happen
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void putForm(Map<String, String> params, String form) throws IOException {
        if (form != null) {
            for (String kv : form.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private JSONObject tokenReply(long imUserId) throws JSONException {
        String token = UUID.randomUUID().toString();
        mTokens.put(imUserId, token);
        JSONObject data = new JSONObject().put("imUserId", imUserId).put("imToken", token)
                .put("imMobileServer", "tcp://127.0.0.1:" + chatPort()).put("imMonitorServer", "");
        return new JSONObject().put("code", 200).put("data", data.toString());
    }

    private synchronized JSONObject getImToken(Map<String, String> params) throws JSONException {
        String id = params.get("id");
        Long imUserId = mImUserIds.get(id);
        if (imUserId == null) {
            imUserId = mNextImUserId++;
            mImUserIds.put(id, imUserId);
        }
        if (params.get("nickName") != null) {
            mNickNames.put(imUserId, params.get("nickName"));
        }
        return tokenReply(imUserId);
    }

    private synchronized JSONObject getImTokenByImId(Map<String, String> params) throws JSONException {
        long imUserId = Long.parseLong(params.get("imUserId"));
        if (!mImUserIds.containsValue(imUserId)) {
            return new JSONObject().put("code", 404).put("msg", "no such chat user");
        }
        return tokenReply(imUserId);
    }

    private JSONObject importsImUser(Map<String, String> params) throws JSONException {
        long imUserId = Long.parseLong(params.get("imUserId"));
        if (!mImUserIds.containsValue(imUserId)) {
            return new JSONObject().put("code", 404).put("msg", "no such chat user");
        }
        mNickNames.put(imUserId, params.get("nickName"));
        return new JSONObject().put("code", 200);
    }

    private synchronized JSONObject createMeeting(Map<String, String> params) throws JSONException {
        String id = String.valueOf(mNextMeetingId++);
        String roomId = UUID.randomUUID().toString();
        mMeetings.put(id, new String[]{params.get("meetingTopic"), params.get("meetingPwd"), params.get("hostPwd"), roomId, params.get("userName"),
                String.valueOf(mNextGroupId++), String.valueOf(mNextGroupId++)});
        return new JSONObject().put("code", 200).put("meetingId", id).put("roomId", roomId);
    }

    private JSONObject joinMeeting(Map<String, String> params) throws JSONException {
        String[] meeting = mMeetings.get(params.get("meetingId"));
        if (meeting == null) {
            return new JSONObject().put("code", 404).put("msg", "no such meeting");
        }
        String pwd = params.get("meetingPwd");
        if (!String.valueOf(meeting[1]).equals(pwd) && !String.valueOf(meeting[2]).equals(pwd)) {
            return new JSONObject().put("code", 403).put("msg", "wrong meeting password");
        }
        JSONObject config = new JSONObject().put("meetingToken", meeting[3] + ":" + UUID.randomUUID())
                .put("meetingId", Long.parseLong(params.get("meetingId"))).put("meetingTopic", meeting[0])
                .put("userName", params.get("userName")).put("displayName", params.get("userDisplayName"))
                .put("mcChatId", meeting[5]).put("groupChatId", meeting[6])
                .put("meetingKey", java.util.Base64.getEncoder().encodeToString(new JSONObject()
                        .put("userId", mNextAttendeeId.getAndIncrement()).toString().getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().put("code", 200).put("permissionsInfo", config);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- chat server

    private void acceptChat() {
        while (!mChat.isClosed()) {
            try {
                final Client client = new Client(mChat.accept());
                Thread reader = new Thread(client::run, "mtgstub-chat-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private synchronized long nextMsgId() {
        return mNextMsgId++;
    }

    private final class Client {
        private final Socket mSocket;
        private PrintWriter mOut;
        private long mUid;

        Client(Socket socket) {
            mSocket = socket;
        }

        synchronized void send(JSONObject message) {
            mOut.println(message.toString());
            mOut.flush();
        }

        void close() {
            try {
                mSocket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }

        void run() {
            try {
                mOut = new PrintWriter(mSocket.getOutputStream(), false, StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject req = new JSONObject(line);
                    JSONObject reply = new JSONObject().put("seq", req.optInt("seq")).put("code", 0);
                    String cmd = req.optString("cmd");
                    long gid = req.optLong("gid");
                    if ("login".equals(cmd)) {
                        long uid = req.optLong("uid");
                        if (req.optString("token").equals(mTokens.get(uid))) {
                            mUid = uid;
                        } else {
                            reply.put("code", 401).put("msg", "bad token");
                        }
                    } else if (mUid == 0) {
                        reply.put("code", 403).put("msg", "not logged in");
                    } else if ("enter".equals(cmd)) {
                        mGroups.computeIfAbsent(gid, k -> new CopyOnWriteArraySet<>()).add(this);
                    } else if ("quit".equals(cmd)) {
                        Set<Client> members = mGroups.get(gid);
                        if (members != null) {
                            members.remove(this);
                        }
                    } else if ("groupInfo".equals(cmd)) {
                        reply.put("introduction", mIntroductions.containsKey(gid) ? mIntroductions.get(gid) : "");
                    } else if ("send".equals(cmd)) {
                        Set<Client> members = mGroups.get(gid);
                        if (members == null || !members.contains(this)) {
                            reply.put("code", 404).put("msg", "not in group");
                        } else {
                            long msgId = nextMsgId();
                            long time = System.currentTimeMillis();
                            reply.put("msgId", msgId).put("time", time);
                            JSONObject msg = new JSONObject().put("cmd", "msg").put("gid", gid).put("from", mUid)
                                    .put("msgId", msgId).put("type", req.optInt("type")).put("content", req.optString("content"))
                                    .put("time", time);
                            send(reply);
                            for (Client member : members) {
                                member.send(msg);
                            }
                            continue;
                        }
                    } else {
                        reply.put("code", 400).put("msg", "unknown command");
                    }
                    send(reply);
                }
            } catch (IOException | JSONException e) {
                // the client went away
            }
            for (Set<Client> members : mGroups.values()) {
                members.remove(this);
            }
        }
    }
}
