package imstub;

import com.bellelin.basdk.util.crypto.CodecUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stand-in for the IM server, which cannot be had: a small server on 127.0.0.1 that speaks the
 * SDK's protocol in plain mode (msgencrypt=0) for the users of a data file (users.txt). It logs
 * users in (8; a user with a mobile, the data file's optional sixth field, confirms it with the
 * code last sent to that mobile by 32; the reply's client flag cflag 0x400 turns friends on) and out (14, answered with 11, session over), answers ping (113) and settings (114), keeps each user's status and gives user info (205: the fields
 * asked, NAMESP/NAMEALLSP the name's pinyin), keeps a user's own info changes (206, echoed; answered in 205 and the organisation tree) and the
 * (empty) app list (264)
 * and answers status queries (768, pushing 802 to the others online), changes a password while it
 * runs (209), relays 1:1 and mass messages (601 → reply and push 800 to each receiver, kept until the receiver's next login;
 * 602 fetch; 603 read → 801 to the sender; 640 revoke or burn → 820 to the other side), keeps each user's collections
 * (610 add, 449 list → 611, 612 remove), friend groupings (503 create, 504 rename, 505 delete) and
 * friends (500 list, 501 put into and 502 take out of a grouping; 507 invite → 819 NIVU to the invitee, kept until their next login; 508 answer → 819 NIVR to the inviter),
 * keeps groups (401 create → 803 EGC to the members; without a name a discussion, type 2; 403
 * rename → 803 EGM, 405 info) and relays group messages (419 → push 804 → 420 fetch); a second login of the same
 * account kicks the first session (810). A PC logs in by scan code (266: the PC gets a code, the
 * phone confirms it); the phone is told of its PC (267), sets whether it is notified meanwhile (834)
 * and ends the PC session (11). It reports no licence as valid: the login prop
 * LicensePrompt says the probation period has ended. Every user may edit their whole profile (roleacexml:
 * profile_edit 15). Its HTTP port is the web server the login
 * names, serving the organisation tree (/imapp/depts) from the users' departments, a user's picture
 * upload (/api/common/upload.html, checked against the login's authtoken) and the pictures uploaded (/upload/), the web
 * pages of {@link WebApps} (/index.php/), the group files of {@link GroupFiles} (/api/pan/) and the company lookup (/demo/test/tag.html) from
 * companies.txt; its file server
 * ({@link FileServer}) is handed out in the login reply too.
 *
 * Start: java -cp target/classes imstub.ImServer [--port 6666] [--file-port 6667] [--http-port 6680]
 * [--users stubs/imstub/users.txt] [--meeting-site URL [--meeting-secret SECRET]] (the meeting site,
 * e.g. the mtgstub.MeetingSite, handed out at login as video_tq_key / video_tq_pwd; the secret is by
 * default mtg-site-secret, that of the app's string mtgui_site_secret, which its meeting chat signs with)
 */
public class ImServer {
    /** Result codes of a failed login, as the SDK's BALoginInfo names them. */
    static final int ERROR_INVALID_ACCOUNT = 1;
    static final int ERROR_WRONG_PASSWORD = 2;
    static final int ERROR_VERIFY_FAILED = 4;
    static final int NEED_AUTH_BINIMOBILE = 6;
    private static final byte[] PASSWORD_KEY = "BAIM-PASSWORD".getBytes(StandardCharsets.UTF_8);

    private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
    private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
    private final Map<String, String> statuses = new ConcurrentHashMap<String, String>();
    private final Map<String, String> platforms = new ConcurrentHashMap<String, String>();
    /** The profile fields each user changed (206), by field name as 205 answers them. */
    private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<String, Map<String, String>>();
    /** 1:1 messages by id, and the ids each user has not fetched yet. */
    private final Map<String, Packet> messages = new ConcurrentHashMap<String, Packet>();
    private final Map<String, List<String>> unread = new ConcurrentHashMap<String, List<String>>();
    /** Each user's friend groupings: id → name. */
    private final Map<String, Map<String, String>> groupings = new ConcurrentHashMap<String, Map<String, String>>();
    /** Each user's friends: friend id → the grouping ids; and open invitations: id → inviter, invitee, inviter's grouping, remark, date. */
    private final Map<String, Map<String, java.util.Set<String>>> friends = new ConcurrentHashMap<String, Map<String, java.util.Set<String>>>();
    private final Map<String, String[]> invites = new ConcurrentHashMap<String, String[]>();
    /** Groups by id: name, owner, created, description; and the member ids. */
    private final Map<String, String[]> groups = new ConcurrentHashMap<String, String[]>();
    private final Map<String, List<String>> members = new ConcurrentHashMap<String, List<String>>();
    /** The groups created without a name: discussions (group type 2; the others are type 1). */
    private final java.util.Set<String> discussions = ConcurrentHashMap.newKeySet();
    /** Each group's picture, as its creator uploaded it to the web server (401 prop pic). */
    private final Map<String, String> pictures = new ConcurrentHashMap<String, String>();
    /** Each group's notice (set with 413, read with 414). */
    private final Map<String, String> notices = new ConcurrentHashMap<String, String>();
    /** Each group's admins. */
    private final Map<String, List<String>> admins = new ConcurrentHashMap<String, List<String>>();
    /** Members' nicknames (456) and mute states (463), keyed "group;member". */
    private final Map<String, String> nicknames = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mutes = new ConcurrentHashMap<String, String>();
    /** Group call rooms by room id: group, creator, room name; and who is in each. */
    private final Map<String, String[]> rooms = new ConcurrentHashMap<String, String[]>();
    private final Map<String, List<String>> roomUsers = new ConcurrentHashMap<String, List<String>>();
    static final String SCC_SECRET = "imstub-scc";
    /** Each user's collected messages, as the 611 list gives them ("m" elements). */
    private final Map<String, Map<String, String>> collects = new ConcurrentHashMap<String, Map<String, String>>();
    /** The SMS codes sent (32), by mobile: the last one sent to a mobile confirms its user's logins. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** PCs waiting for a scan login, by the code (guid) each was given; the PC logged in for each user; each user's choice to be told on the phone while a PC is online. */
    private final Map<String, Session> scanLogins = new ConcurrentHashMap<String, Session>();
    private final Map<String, Session> pcSessions = new ConcurrentHashMap<String, Session>();
    private final Map<String, String> offlinePush = new ConcurrentHashMap<String, String>();
    /** The auth token each user got at login, and the pictures uploaded, by path. */
    private final Map<String, String> authTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private final FileServer fileServer;
    private final ServerSocket serverSocket;
    private final HttpServer httpServer;
    /** The companies that the company lookup lists (companies.txt beside the users file). */
    private final File companiesFile;
    private volatile boolean running = true;
    /** The meeting site handed out at login (video_use 1, VerType 2, the settings video_tq_key the URL and video_tq_pwd the secret); none when null. */
    private volatile String meetingSiteUrl;
    private volatile String meetingSiteSecret;

    public ImServer(File usersFile, int port, int filePort, int httpPort) throws IOException {
        for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
            String[] user = line.split(",");
            if (!line.startsWith("#") && user.length >= 5) {
                users.put(user[0], user);
            }
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        fileServer = new FileServer(local, filePort);
        serverSocket = new ServerSocket(port, 50, local);
        httpServer = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        httpServer.createContext("/index.php/", new WebApps(new File(usersFile.getParentFile(), "officials.txt")));
        httpServer.createContext("/api/pan/", new GroupFiles(this));
        companiesFile = new File(usersFile.getAbsoluteFile().getParentFile(), "companies.txt");
    }

    public void setMeetingSite(String url, String secret) {
        meetingSiteUrl = url;
        meetingSiteSecret = secret;
    }

    /** The SMS code last sent to a mobile (the stand-in's SMS gateway), or null. */
    public String sentSms(String mobile) {
        return smsCodes.get(mobile);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        httpServer.createContext("/api/v1/getRoomOnlineUserList", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The online users of a call room (roomId: its id or name), as the call screens read them.
                Map<String, String> query = new LinkedHashMap<String, String>();
                for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                    query.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
                }
                StringBuilder list = new StringBuilder();
                int code = SCC_SECRET.equals(query.get("appKey")) ? 200 : 401;
                for (Map.Entry<String, String[]> room : rooms.entrySet()) {
                    if (code == 200 && (room.getKey().equals(query.get("roomId")) || room.getValue()[2].equals(query.get("roomId")))) {
                        for (String id : roomUsers.get(room.getKey())) {
                            list.append(list.length() > 0 ? "," : "").append("{\"userId\":").append(id).append('}');
                        }
                    }
                }
                String users = list.length() == 0 ? "\"\"" : "[" + list + "]";
                byte[] body = ("{\"code\":" + code + ",\"userList\":" + users + ",\"users\":" + (list.length() == 0 ? "[]" : users) + "}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        httpServer.createContext("/imapp/depts", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = departmentsJson().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        // The company lookup that the group chat's company card reads (GET /demo/test/tag.html),
        // reached through the client's HTTP proxy setting.
        httpServer.createContext("/demo/test/tag.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = companiesJson().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        httpServer.createContext("/api/common/upload.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A multipart form: the user's uid and authen (the login's authtoken) and the file.
                Map<String, String> fields = new LinkedHashMap<String, String>();
                String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                    java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                    if (name.find() && part.contains("\r\n\r\n")) {
                        String value = part.substring(part.indexOf("\r\n\r\n") + 4);
                        fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                    }
                }
                String uid = fields.get("uid");
                String json = "{\"err_code\":\"1\",\"data\":\"\"}";
                if (uid != null && fields.containsKey("file") && authTokens.containsKey(uid) && authTokens.get(uid).equals(fields.get("authen"))) {
                    String path = "/upload/" + uid + "-" + java.util.UUID.randomUUID() + ".jpg";
                    uploads.put(path, fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
                    json = "{\"err_code\":\"0\",\"data\":\"" + path + "\"}";
                }
                byte[] reply = json.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        httpServer.createContext("/upload/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] picture = uploads.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
                if (picture != null) {
                    exchange.getResponseBody().write(picture);
                }
                exchange.close();
            }
        });
        httpServer.start();
        fileServer.start();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        new Session(serverSocket.accept()).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "imstub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        running = false;
        serverSocket.close();
        httpServer.stop(0);
        fileServer.stop();
        for (Session session : online.values()) {
            session.close();
        }
    }

    /**
     * The organisation tree (GET /imapp/depts): one department per department named in the users
     * file, in file order, each with its users.
     */
    String departmentsJson() {
        Map<String, StringBuilder> departments = new LinkedHashMap<String, StringBuilder>();
        for (String[] user : users.values()) {
            StringBuilder members = departments.get(user[4]);
            if (members == null) {
                departments.put(user[4], members = new StringBuilder());
            } else {
                members.append(',');
            }
            members.append("{\"userid\":\"").append(user[2]).append("\",\"name\":\"")
                    .append(infoOf(user).get("NAME").replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"order_id\":").append(users.size()).append('}');
        }
        StringBuilder json = new StringBuilder("{\"sync_id\":\"1\",\"data\":[");
        int index = 0;
        for (Map.Entry<String, StringBuilder> department : departments.entrySet()) {
            index++;
            json.append(index > 1 ? "," : "").append("{\"dept_id\":\"").append(index).append("\",\"name\":\"")
                    .append(department.getKey()).append("\",\"order_id\":").append(index)
                    .append(",\"users\":[").append(department.getValue()).append("],\"sub_dept\":[]}");
        }
        return json.append("]}").toString();
    }

    /** The company list: one object (entname, orgCode, taxCode, licenceCode) per line of companies.txt. */
    String companiesJson() throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String line : Files.readAllLines(companiesFile.toPath(), StandardCharsets.UTF_8)) {
            String[] company = line.split(",");
            if (!line.startsWith("#") && company.length == 4) {
                json.append(json.length() > 1 ? "," : "").append("{\"entname\":\"").append(company[0])
                        .append("\",\"orgCode\":\"").append(company[1]).append("\",\"taxCode\":\"").append(company[2])
                        .append("\",\"licenceCode\":\"").append(company[3]).append("\"}");
            }
        }
        return json.append(']').toString();
    }

    /** The password as the client sends it: FieldCodec's cipher of it, in Base64. */
    static String decodePassword(String encoded) {
        try {
            return new String(CodecUtils.crypt(Base64.getDecoder().decode(encoded), PASSWORD_KEY, 2), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** One client connection; it carries a user once logged in. */
    class Session extends Thread {
        private final Socket socket;
        private String[] user;

        Session(Socket socket) {
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (running) {
                    handle(Packet.read(in));
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                logout();
            }
        }

        synchronized void send(Packet packet) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(packet.toBytes());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void reply(Packet request, Packet reply) {
            reply.order = request.order;
            send(reply);
        }

        private void handle(Packet request) throws IOException {
            switch (request.cmdCode) {
                case 8:
                    login(request);
                    break;
                case 14:
                    // The session ends: the client is told (11) and the server stops writing; the
                    // connection closes when the client closes it.
                    reply(request, new Packet(11));
                    endSession();
                    socket.shutdownOutput();
                    break;
                case 113:
                    reply(request, new Packet(113));
                    break;
                case 32:
                    sendSmsCode(request);
                    break;
                case 114:
                    // No file protection: attachments are kept and opened as they are.
                    reply(request, new Packet(114).prop("file_server", "").prop("LicensePrompt", 3)
                            .prop("fileprotect", 0).prop("userdisableacceptfile", 0)
                            .prop("scc_key", "http://127.0.0.1:" + httpServer.getAddress().getPort()).prop("scc_secret", SCC_SECRET));
                    break;
                case 205:
                    // A status change carries a number; the SDK's user-info fetch names fields
                    // instead, answered with those of the user's ("i" elements).
                    String[] asked = userById(request.arg(0));
                    if (user != null && asked != null && !request.arg(1).matches("\\d+")) {
                        StringBuilder fields = new StringBuilder("<r>");
                        List<String> names = java.util.Arrays.asList(request.arg(1).split(","));
                        for (Map.Entry<String, String> field : infoOf(asked).entrySet()) {
                            if (names.contains(field.getKey())) {
                                fields.append("<i s1=\"").append(field.getKey()).append("\">").append(xml(field.getValue())).append("</i>");
                            }
                        }
                        Packet info = new Packet(205).param(asked[2]);
                        info.content = fields.append("</r>").toString().getBytes(StandardCharsets.UTF_8);
                        reply(request, info);
                    } else if (user != null && request.arg(1).matches("\\d+")) {
                        statuses.put(request.arg(0), request.arg(1));
                        reply(request, new Packet(205).param(request.arg(0)).param(request.arg(1)));
                        pushStatus(request.arg(0));
                    }
                    break;
                case 601:
                    sendMessage(request);
                    break;
                case 602:
                    fetchMessage(request);
                    break;
                case 603:
                    readMessage(request);
                    break;
                case 640:
                    revokeMessage(request);
                    break;
                case 264:
                    // The mobile apps offered to the user: none here.
                    Packet apps = new Packet(264);
                    apps.content = "<apps></apps>".getBytes(StandardCharsets.UTF_8);
                    reply(request, apps);
                    break;
                case 503:
                    if (user != null) {
                        String id = String.valueOf(100 + groupingsOf(user[2]).size() + 1);
                        groupingsOf(user[2]).put(id, request.arg(0));
                        reply(request, new Packet(503).param(request.arg(0)).param(id).param(request.arg(0)));
                    }
                    break;
                case 504:
                    if (user != null && groupingsOf(user[2]).containsKey(request.arg(0))) {
                        groupingsOf(user[2]).put(request.arg(0), request.arg(1));
                        reply(request, new Packet(504).param(request.arg(0)).param(request.arg(1)));
                    }
                    break;
                case 505:
                    if (user != null && groupingsOf(user[2]).remove(request.arg(0)) != null) {
                        for (java.util.Set<String> in : friendsOf(user[2]).values()) {
                            if (in.remove(request.arg(0))) {
                                in.add("");
                            }
                        }
                        reply(request, new Packet(505).param(request.arg(0)));
                    }
                    break;
                case 501:
                case 502:
                    // Friends (param 0, "id;id") put into or taken out of grouping prop GroupID.
                    if (user != null) {
                        String grouping = request.props.containsKey("groupid") ? request.props.get("groupid") : "";
                        for (String friend : request.arg(0).split(";")) {
                            if (request.cmdCode == 501) {
                                groupingsOf(user[2], friend).add(grouping);
                            } else {
                                groupingsOf(user[2], friend).remove(grouping);
                            }
                        }
                        reply(request, new Packet(request.cmdCode).param(grouping).param(request.arg(0).replace(';', ',')));
                    }
                    break;
                case 500:
                    friendList(request);
                    break;
                case 507:
                    inviteFriend(request);
                    break;
                case 508:
                    answerInvite(request);
                    break;
                case 401:
                    createGroup(request);
                    break;
                case 403:
                    renameGroup(request);
                    break;
                case 405:
                    groupInfo(request);
                    break;
                case 402:
                case 404:
                    leaveGroup(request);
                    break;
                case 413:
                    setNotice(request);
                    break;
                case 414:
                    String[] noticed = groups.get(request.arg(0));
                    if (user != null && noticed != null) {
                        reply(request, new Packet(414).param(noticed[2]).param(noticed[0]).param(noticed[3]).param("")
                                .param(0).param(noticed[0]).prop("Notice", notices.get(noticed[0])));
                    }
                    break;
                case 417:
                case 418:
                    changeMembers(request);
                    break;
                case 608:
                case 609:
                    forwardCall(request);
                    break;
                case 607:
                    inviteToMeeting(request);
                    break;
                case 457:
                case 458:
                case 461:
                case 462:
                    callRoom(request);
                    break;
                case 460:
                    callRooms(request);
                    break;
                case 407:
                case 409:
                case 456:
                case 463:
                    setRoles(request);
                    break;
                case 406:
                    // The owner changes the group's name (param 3) and notice (prop Note).
                    String[] changed = groups.get(request.arg(0));
                    if (!refuse(request, changed == null || user == null || !changed[2].equals(user[2]))) {
                        changed[1] = request.arg(3).isEmpty() ? changed[1] : request.arg(3);
                        notices.put(changed[0], request.props.getOrDefault("note", ""));
                        reply(request, new Packet(406).param(changed[0]));
                    }
                    break;
                case 416:
                    // A group's members ("u": s1 id, s2 nickname, s3 muted, n4 admin, n5 index), as BAResponseGLU reads them.
                    String[] listed = groups.get(request.arg(0));
                    if (!refuse(request, listed == null || user == null || !members.get(listed[0]).contains(user[2]))) {
                        StringBuilder xml = new StringBuilder("<r>");
                        int index = 0;
                        for (String member : members.get(listed[0])) {
                            String key = listed[0] + ";" + member;
                            xml.append("<u s1=\"").append(member).append("\" s2=\"").append(xml(nicknames.getOrDefault(key, "")))
                                    .append("\" s3=\"").append(mutes.getOrDefault(key, "0")).append("\" n4=\"")
                                    .append(adminsOf(listed[0]).contains(member) ? 1 : 0).append("\" n5=\"").append(index++).append("\"/>");
                        }
                        Packet list = new Packet(416).param(listed[0]);
                        list.content = xml.append("</r>").toString().getBytes(StandardCharsets.UTF_8);
                        reply(request, list);
                    }
                    break;
                case 448:
                    // A member has read group message param 2 of group param 0.
                    if (user != null) {
                        reply(request, new Packet(448).param(request.arg(2)));
                    }
                    break;
                case 400:
                    // The user's groups ("g": s1 id, s2 name, s4 owner, s5 ssid, s6 owner name,
                    // n10 members, s17 created), as BAResponseGLT reads them.
                    if (user != null) {
                        StringBuilder xml = new StringBuilder("<r>");
                        for (String[] group : groups.values()) {
                            if (members.get(group[0]).contains(user[2])) {
                                xml.append("<g s1=\"").append(group[0]).append("\" s2=\"").append(xml(group[1]))
                                        .append("\" s4=\"").append(group[2]).append("\" s5=\"imstub\" s6=\"")
                                        .append(xml(nameOf(group[2]))).append("\" n10=\"").append(members.get(group[0]).size())
                                        .append("\" s17=\"").append(group[3]).append("\"/>");
                            }
                        }
                        Packet list = new Packet(400);
                        list.content = xml.append("</r>").toString().getBytes(StandardCharsets.UTF_8);
                        reply(request, list);
                    }
                    break;
                case 419:
                    sendGroupMessage(request);
                    break;
                case 420:
                    Packet groupMessage = messages.get(request.arg(0));
                    if (user != null && groupMessage != null) {
                        Packet reply = new Packet(420);
                        reply.params.addAll(groupMessage.params);
                        reply.props.putAll(groupMessage.props);
                        reply.content = groupMessage.content;
                        reply(request, reply);
                    }
                    break;
                case 610:
                    if (user != null) {
                        String id = Long.toHexString(System.nanoTime());
                        long date = System.currentTimeMillis() * 1000;
                        collectsOf(user[2]).put(id, "<m s1=\"" + id + "\" s2=\"" + xml(request.arg(0)) + "\" s3=\""
                                + xml(request.props.get("content-type")) + "\" s4=\"" + date + "\" s5=\"\" s6=\""
                                + xml(request.arg(2)) + "\"><d>" + xml(new String(request.content, StandardCharsets.UTF_8)) + "</d></m>");
                        reply(request, new Packet(610).param(date).param(id));
                    }
                    break;
                case 449:
                    if (user != null && request.arg(0).isEmpty()) {
                        Packet list = new Packet(611);
                        StringBuilder xml = new StringBuilder("<r>");
                        for (String collect : collectsOf(user[2]).values()) {
                            xml.append(collect);
                        }
                        list.content = xml.append("</r>").toString().getBytes(StandardCharsets.UTF_8);
                        reply(request, list);
                    }
                    break;
                case 612:
                    if (user != null) {
                        Packet removed = new Packet(612);
                        removed.result = collectsOf(user[2]).remove(request.arg(0)) == null ? 1 : 0;
                        reply(request, removed.param(removed.result));
                    }
                    break;
                case 206:
                    // Own user info as a JSON object of fields, kept; the answer names them as 205's does.
                    if (user != null) {
                        profiles.putIfAbsent(user[2], new ConcurrentHashMap<String, String>());
                        StringBuilder fields = new StringBuilder("<r>");
                        java.util.regex.Matcher field = java.util.regex.Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"")
                                .matcher(new String(request.content, StandardCharsets.UTF_8));
                        while (field.find()) {
                            String name = field.group(1).equals("DEPTID") ? "DEP" : field.group(1).equals("ROOMNUM") ? "ROOMNUMBER" : field.group(1);
                            fields.append("<i s1=\"").append(name).append("\">").append(xml(unescape(field.group(2)))).append("</i>");
                            profiles.get(user[2]).put(name, unescape(field.group(2)));
                        }
                        Packet info = new Packet(206).param(user[2]);
                        info.content = fields.append("</r>").toString().getBytes(StandardCharsets.UTF_8);
                        reply(request, info);
                    }
                    break;
                case 209:
                    changePassword(request);
                    break;
                case 266:
                    scanLogin(request);
                    break;
                case 834:
                    // Whether the phone is notified while the user's PC is online.
                    if (user != null) {
                        offlinePush.put(user[2], request.props.get("_is_offline_push_"));
                        reply(request, new Packet(834).param(offlinePush.get(user[2])));
                    }
                    break;
                case 11:
                    // The phone ends the user's PC session.
                    Session pc = user == null ? null : pcSessions.get(user[2]);
                    if (pc != null) {
                        pc.send(new Packet(11));
                        pc.logout();
                    }
                    break;
                case 768:
                    if (user != null) {
                        for (String id : new String(request.content, StandardCharsets.UTF_8).split(";")) {
                            if (!id.trim().isEmpty()) {
                                send(statusPacket(id.trim()));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /** 8: params ssid, tenant, device, user, account, session, token (the password), app. */
        private void login(Packet request) {
            String[] found = users.get(request.arg(4));
            Packet reply = new Packet(8);
            if (found == null || !found[1].equals(decodePassword(request.arg(6)))) {
                int error = found == null ? ERROR_INVALID_ACCOUNT : ERROR_WRONG_PASSWORD;
                reply.result = error;
                reply(request, reply.param(error));
                return;
            }
            String sms = request.props.get("smscode");
            if (found.length > 5 && !(found[5] + "_" + smsCodes.get(found[5])).equals(sms)) {
                // A user with a mobile confirms the login with the code last sent to it.
                reply.result = sms == null || sms.isEmpty() ? NEED_AUTH_BINIMOBILE : ERROR_VERIFY_FAILED;
                reply(request, reply.param(reply.result).prop("mobile", found[5]));
                return;
            }
            String device = request.props.get("userdevice");
            device = device == null || device.isEmpty() ? "0" : device;
            Session earlier = online.put(found[2], this);
            if (earlier != null && earlier != this) {
                earlier.send(new Packet(810).param(device).param(1));
                earlier.user = null;
                earlier.close();
            }
            user = found;
            platforms.put(found[2], device);
            statuses.put(found[2], request.props.containsKey("opdata") ? request.props.get("opdata") : "0");
            String host = "127.0.0.1";
            authTokens.put(found[2], Long.toHexString(System.nanoTime()));
            reply.param(found[2]).param(found[0]).param(found[3]).param(Long.toHexString(System.nanoTime()))
                    .param("imstub").param("IM stand-in").param("imstub").param(0)
                    .prop("msgtoken", "").prop("msgencrypt", 0).prop("authtoken", authTokens.get(found[2]))
                    .prop("stime", System.currentTimeMillis() / 1000)
                    .prop("webserver", "http://" + host + ":" + httpServer.getAddress().getPort())
                    .prop("fileserver_info", host + "," + fileServer.getPort())
                    .prop("roleacexml", "<acl><i s1=\"profile_edit\" s2=\"15\"/></acl>").prop("LicensePrompt", 3)
                    .prop("cflag", 0x400);
            if (meetingSiteUrl != null) {
                // VerType 1 (the app's default) is a server without meetings.
                reply.prop("video_use", 1).prop("VerType", 2).prop("video_tq_key", meetingSiteUrl).prop("video_tq_pwd", meetingSiteSecret);
            }
            reply(request, reply);
            pushStatus(found[2]);
            List<String> pending = unread.get(found[2]);
            if (pending != null) {
                for (String id : pending) {
                    notifyMessage(id);
                }
            }
            for (Map.Entry<String, String[]> invite : invites.entrySet()) {
                if (invite.getValue()[1].equals(found[2])) {
                    send(inviteNotice(invite.getKey()));
                }
            }
        }

        /**
         * 601: a 1:1 message (param 0 the receiver as id@ssid, props MsgID, Subject, MsgType,
         * MsgFlag, Content-Type, content the body). The sender gets the 601 reply (content,
         * filtererr, date, id, subject); the receiver the push 800, now or at the next login.
         */
        private void sendMessage(Packet request) {
            if (user == null) {
                return;
            }
            String id = request.props.get("msgid");
            // A mass message names its receivers as the SDK joins them, "id,id@ssid".
            String[] to = request.arg(0).split("@")[0].split(",");
            StringBuilder receivers = new StringBuilder();
            for (String receiver : to) {
                receivers.append(receivers.length() > 0 ? "|" : "").append(nameOf(receiver)).append(';').append(receiver);
            }
            long date = System.currentTimeMillis() * 1000;
            Packet message = new Packet(602).param(id).param(user[2]).param("imstub").param(user[3]).param(0)
                    .prop("Content-Type", request.props.get("content-type")).prop("senddate", date)
                    .prop("Subject", request.props.get("subject")).prop("MsgType", request.props.get("msgtype"))
                    .prop("MsgFlag", request.props.containsKey("msgflag") ? request.props.get("msgflag") : "0")
                    .prop("Receive-Users", receivers);
            message.content = request.content;
            messages.put(id, message);
            reply(request, new Packet(601).param("").param(0).param(date).param(id).param(request.props.get("subject")));
            for (String receiverId : to) {
                List<String> pending = unread.get(receiverId);
                if (pending == null) {
                    unread.put(receiverId, pending = new java.util.concurrent.CopyOnWriteArrayList<String>());
                }
                pending.add(id);
                Session receiver = online.get(receiverId);
                if (receiver != null) {
                    receiver.notifyMessage(id);
                }
            }
        }

        /** 800: a message waits (params sender, receiver, id, sender name, ssid; ack props). */
        void notifyMessage(String id) {
            Packet message = messages.get(id);
            send(new Packet(800).param(message.arg(1)).param(user[2]).param(id).param(message.arg(3)).param("imstub")
                    .prop("Subject", message.props.get("subject")).prop("MsgFlag", message.props.get("msgflag"))
                    .prop("MsgType", message.props.get("msgtype")).prop("Ack", id).prop("AckParam", user[2]));
        }

        /** 602: param 0 the message id; the reply is the message as BAResponseRCM reads it. */
        private void fetchMessage(Packet request) {
            Packet message = messages.get(request.arg(0));
            if (user == null || message == null) {
                return;
            }
            List<String> pending = unread.get(user[2]);
            if (pending != null) {
                pending.remove(request.arg(0));
            }
            Packet reply = new Packet(602);
            reply.params.addAll(message.params);
            reply.props.putAll(message.props);
            reply.content = message.content;
            reply(request, reply);
        }

        /**
         * 603: the receiver read message param 2: it is answered (the message id) and its sender
         * gets the push 801 (the message id).
         */
        private void readMessage(Packet request) {
            Packet message = messages.get(request.arg(2));
            reply(request, new Packet(603).param(request.arg(2)));
            Session sender = message == null ? null : online.get(message.arg(1));
            if (sender != null) {
                sender.send(new Packet(801).param(request.arg(2)).prop("ack", request.arg(2)));
            }
        }

        /**
         * 640: the sender revokes message prop msgid, or its receiver destroys it once read when it
         * is to burn after reading (MsgFlag 0x1000000): it is answered (status 0), and the one who
         * asked and the other side get the push 820 (revoker, receiver, function; props MsgID,
         * RevokeUser).
         */
        private void revokeMessage(Packet request) {
            Packet message = messages.remove(request.props.get("msgid"));
            String to = message == null ? null : message.props.get("receive-users").split(";")[1];
            boolean burnt = user != null && user[2].equals(to) && (Long.parseLong(message.props.get("msgflag")) & 0x1000000) != 0;
            if (user == null || message == null || !message.arg(1).equals(user[2]) && !burnt) {
                Packet refused = new Packet(640);
                refused.result = 1;
                reply(request, refused.param(1));
                return;
            }
            List<String> pending = unread.get(to);
            if (pending != null) {
                pending.remove(message.arg(0));
            }
            reply(request, new Packet(640).param(0));
            Packet notice = new Packet(820).param(user[2]).param(to).param("revoke").prop("MsgID", message.arg(0))
                    .prop("GroupID", "").prop("isAdmin", 0).prop("RevokeUser", user[2]);
            send(notice);
            Session receiver = online.get(burnt ? message.arg(1) : to);
            if (receiver != null) {
                receiver.send(notice);
            }
        }

        /**
         * 401: a group (params creator, description; props Desc the name, no name makes a
         * discussion; pic its picture; ssidN_userinfos the members as "id;name|…"). The members
         * online, creator first, get the notice 803 EGC (prop Type 2 for a discussion, else 1),
         * then the creator the 401 reply (members online, name, id, date).
         */
        private void createGroup(Packet request) {
            if (user == null) {
                return;
            }
            String id = String.valueOf(5000 + groups.size() + 1);
            List<String> ids = new java.util.concurrent.CopyOnWriteArrayList<String>();
            ids.add(user[2]);
            for (Map.Entry<String, String> prop : request.props.entrySet()) {
                if (prop.getKey().endsWith("_userinfos")) {
                    for (String member : prop.getValue().split("\\|")) {
                        if (!ids.contains(member.split(";")[0])) {
                            ids.add(member.split(";")[0]);
                        }
                    }
                }
            }
            String name = request.props.get("desc");
            if (name == null || name.isEmpty()) {
                // No name: a discussion, named after its members.
                List<String> names = new java.util.ArrayList<String>();
                for (String member : ids) {
                    names.add(nameOf(member));
                }
                name = String.join(", ", names);
                discussions.add(id);
            }
            String[] group = {id, name, user[2], String.valueOf(System.currentTimeMillis() / 1000), request.arg(1)};
            groups.put(id, group);
            members.put(id, ids);
            pictures.put(id, request.props.containsKey("pic") ? request.props.get("pic") : "");
            int onlineCount = 0;
            for (String member : ids) {
                Session session = online.get(member);
                if (session != null) {
                    onlineCount++;
                    // The creator too: the notice is where a client learns the group's type.
                    session.send(new Packet(803).param("EGC").param(id).param(group[1]).param(group[2]).param(group[3])
                            .param("imstub").param(group[2]).param("").param(200).param(ids.size())
                            .prop("Type", typeOf(id)).prop("Pic", pictures.get(id)).prop("ack", id));
                }
            }
            reply(request, new Packet(401).param(onlineCount).param(group[1]).param(id).param(group[3]));
        }

        /**
         * 403: a member renames group param 0 to param 1; the reply carries the id and the new
         * name, and the other members online get the notice 803 EGM (status 1: still a member).
         */
        private void renameGroup(Packet request) {
            String[] group = groups.get(request.arg(0));
            if (user == null || group == null || !members.get(group[0]).contains(user[2])) {
                Packet refused = new Packet(403);
                refused.result = 1;
                reply(request, refused.param(1));
                return;
            }
            group[1] = request.arg(1);
            reply(request, new Packet(403).param(group[0]).param(group[1]));
            for (String member : members.get(group[0])) {
                Session session = online.get(member);
                if (session != null && session != this) {
                    session.send(new Packet(803).param("EGM").param(group[0]).param(group[1]).prop("Status", 1)
                            .prop("ack", group[0]));
                }
            }
        }

        /** 405: a group's info (param 0 the id), as BAResponseGGI reads it. */
        private void groupInfo(Packet request) {
            String[] group = groups.get(request.arg(0));
            if (group == null) {
                Packet unknown = new Packet(405);
                unknown.result = 1;
                reply(request, unknown.param(1));
                return;
            }
            reply(request, new Packet(405).param(group[0]).param(group[1]).param(members.get(group[0]).size())
                    .param(members.get(group[0]).size()).param(0).param(group[3]).param(0)
                    .prop("OwID", group[2]).prop("OwName", nameOf(group[2])).prop("OwSSID", "imstub").prop("Desc", group[4])
                    .prop("note", notices.getOrDefault(group[0], "")).prop("pic", pictures.get(group[0])));
        }

        /**
         * 419: a group message (param 0 the group; props MsgID, Subject, MsgType, MsgFlag,
         * Content-Type, content the body). The sender gets the 419 reply; every other member
         * online the push 804, and fetches it with 420.
         */
        private void sendGroupMessage(Packet request) {
            List<String> ids = members.get(request.arg(0));
            if (user == null || ids == null || !ids.contains(user[2])) {
                Packet refused = new Packet(419);
                refused.result = 1;
                reply(request, refused.param(1));
                return;
            }
            String id = request.props.get("msgid");
            long date = System.currentTimeMillis() * 1000;
            Packet message = new Packet(420).param(request.arg(0)).param(id)
                    .prop("content-type", request.props.get("content-type")).prop("senderid", user[2])
                    .prop("senddate", date).prop("sendername", user[3]).prop("subject", request.props.get("subject"))
                    .prop("senderssid", "imstub").prop("msgflag", request.props.get("msgflag"))
                    .prop("msgtype", request.props.get("msgtype"));
            message.content = request.content;
            messages.put(id, message);
            reply(request, new Packet(419).param("").param(0).param(date).param(id).param(request.props.get("subject")));
            for (String member : ids) {
                Session session = online.get(member);
                if (session != null && session != this) {
                    session.send(new Packet(804).param(request.arg(0)).param(user[2]).param(user[3]).param(id).param(date)
                            .param(request.props.get("msgtype")).param(request.props.get("msgflag"))
                            .prop("Subject", request.props.get("subject")).prop("Ack", id).prop("AckParam", request.arg(0)));
                }
            }
        }

        /** A refusal of a group command: result 1, as the stand-in refuses any group command. */
        private boolean refuse(Packet request, boolean refused) {
            if (refused) {
                Packet reply = new Packet(request.cmdCode);
                reply.result = 1;
                reply(request, reply.param(1));
            }
            return refused;
        }

        /** Sends the notice to each member online but the sender. */
        private void tellMembers(List<String> ids, Packet notice) {
            for (String member : ids) {
                Session session = online.get(member);
                if (session != null && session != this) {
                    session.send(notice);
                }
            }
        }

        /**
         * 402 (a member but the owner quits; the others get 803 ERA) and 404 (the owner deletes
         * the group; the others get 803 NRA). Param 0 is the group.
         */
        private void leaveGroup(Packet request) {
            String[] group = groups.get(request.arg(0));
            List<String> ids = group == null ? null : members.get(group[0]);
            boolean owner = group != null && user != null && group[2].equals(user[2]);
            if (refuse(request, ids == null || user == null || !ids.contains(user[2])
                    || owner != (request.cmdCode == 404))) {
                return;
            }
            reply(request, new Packet(request.cmdCode).param(group[0]));
            if (request.cmdCode == 402) {
                ids.remove(user[2]);
                tellMembers(ids, new Packet(803).param("ERA").param(group[0]).param(user[2]).prop("ack", group[0]));
            } else {
                groups.remove(group[0]);
                members.remove(group[0]);
                tellMembers(ids, new Packet(803).param("NRA").param(group[0]).prop("ack", group[0]));
            }
        }

        /** 413: the owner sets the notice (prop Notice) of group param 0; the others get 803 NNC. */
        private void setNotice(Packet request) {
            String[] group = groups.get(request.arg(0));
            if (refuse(request, group == null || user == null || !group[2].equals(user[2]))) {
                return;
            }
            notices.put(group[0], request.props.get("notice"));
            reply(request, new Packet(413).param(group[0]));
            tellMembers(members.get(group[0]), new Packet(803).param("NNC").param(group[0]).param("").param(user[2])
                    .prop("Notice", request.props.get("notice")).prop("ack", group[0]));
        }

        /**
         * 417 (a member adds) and 418 (the owner removes) the users of props ssidN_userinfos
         * ("id;name|…") to or from group param 0. The members get 803 EUA or ERA, the added
         * ones 803 EGC.
         */
        private void changeMembers(Packet request) {
            String[] group = groups.get(request.arg(0));
            List<String> ids = group == null ? null : members.get(group[0]);
            if (refuse(request, ids == null || user == null || !ids.contains(user[2])
                    || request.cmdCode == 418 && !isManager(group, user[2]))) {
                return;
            }
            List<String> changed = new java.util.ArrayList<String>();
            List<String> names = new java.util.ArrayList<String>();
            for (Map.Entry<String, String> prop : request.props.entrySet()) {
                if (prop.getKey().endsWith("_userinfos")) {
                    for (String member : prop.getValue().split("\\|")) {
                        String id = member.split(";")[0];
                        if (ids.contains(id) == (request.cmdCode == 418) && !id.equals(group[2])) {
                            changed.add(id);
                            names.add(nameOf(id));
                        }
                    }
                }
            }
            List<String> before = new java.util.ArrayList<String>(ids);
            if (request.cmdCode == 417) {
                ids.addAll(changed);
            } else {
                ids.removeAll(changed);
            }
            reply(request, new Packet(request.cmdCode).param(group[0]));
            tellMembers(before, new Packet(803).param(request.cmdCode == 417 ? "EUA" : "ERA").param(group[0])
                    .param(String.join(",", changed)).param(String.join(",", names)).prop("ack", group[0]));
            if (request.cmdCode == 417) {
                tellMembers(changed, new Packet(803).param("EGC").param(group[0]).param(group[1]).param(group[2])
                        .param(group[3]).param("imstub").param(group[2]).param("").param(200).param(ids.size())
                        .prop("Type", typeOf(group[0])).prop("ack", group[0]));
            }
        }

        /**
         * 609 (a call command: params 3 the call id; props Subject the command, ssidN_userinfos
         * the receivers; content the room) goes to each receiver online as the push 822; 608 (the
         * answer: params 0 the call id, 3 the caller, 5 the answer state; props Subject, Reason)
         * goes to the caller as 823.
         */
        private void forwardCall(Packet request) {
            if (user == null) {
                return;
            }
            List<String> to = new java.util.ArrayList<String>();
            if (request.cmdCode == 608) {
                to.add(request.arg(3));
            }
            for (Map.Entry<String, String> prop : request.props.entrySet()) {
                if (prop.getKey().endsWith("_userinfos")) {
                    for (String member : prop.getValue().split("\\|")) {
                        to.add(member.split(";")[0]);
                    }
                }
            }
            String callId = request.arg(request.cmdCode == 608 ? 0 : 3);
            for (String id : to) {
                Session session = online.get(id);
                if (session != null) {
                    Packet push = new Packet(request.cmdCode == 608 ? 823 : 822).param(request.props.get("subject"))
                            .param(callId).param(user[3]).param(user[2]).param("").param(id).param(System.currentTimeMillis())
                            .prop("Subject", request.props.get("subject")).prop("Content-Type", request.props.get("content-type"))
                            .prop("ack", callId);
                    if (request.cmdCode == 608) {
                        push.param(request.arg(5)).prop("Reason", request.props.get("reason"));
                    }
                    push.content = request.content;
                    session.send(push);
                }
            }
        }

        /**
         * 607 (a meeting invitation: params 0 the meeting key, 2 the invitees "id,id"; props Subject
         * the command, ExtData the start time; content the topic) goes to each invitee online as the
         * push 825 (params command, key, sender name, sender id, sender ssid, invitee, date in
         * microseconds; props Subject the topic, ExtData, Content-Type, Receive-Users).
         */
        private void inviteToMeeting(Packet request) {
            if (user == null) {
                return;
            }
            StringBuilder receivers = new StringBuilder();
            for (String id : request.arg(2).split(",")) {
                receivers.append(receivers.length() == 0 ? "" : "|").append(id).append(";imstub");
            }
            for (String id : request.arg(2).split(",")) {
                Session session = online.get(id);
                if (session != null) {
                    session.send(new Packet(825).param(request.props.get("subject")).param(request.arg(0)).param(user[3])
                            .param(user[2]).param("imstub").param(id).param(System.currentTimeMillis() * 1000)
                            .prop("Subject", new String(request.content, StandardCharsets.UTF_8))
                            .prop("ExtData", request.props.get("extdata")).prop("Content-Type", request.props.get("content-type"))
                            .prop("Receive-Users", receivers).prop("ack", request.arg(0)));
                }
            }
        }

        /** 500: the friend groupings ("g": id, name) and friends ("u": id, grouping), as BAResponseGUL reads them. */
        private void friendList(Packet request) {
            if (user == null) {
                return;
            }
            StringBuilder xml = new StringBuilder("<r>");
            for (Map.Entry<String, String> grouping : groupingsOf(user[2]).entrySet()) {
                xml.append("<g s1=\"").append(grouping.getKey()).append("\" s2=\"").append(xml(grouping.getValue())).append("\" s3=\"\"/>");
            }
            for (Map.Entry<String, java.util.Set<String>> friend : friendsOf(user[2]).entrySet()) {
                for (String grouping : friend.getValue()) {
                    xml.append("<u s1=\"").append(friend.getKey()).append("\" s3=\"").append(grouping).append("\"/>");
                }
            }
            Packet list = new Packet(500).param(1).param(1);
            list.content = xml.append("</r>").toString().getBytes(StandardCharsets.UTF_8);
            reply(request, list);
        }

        /**
         * 507: an invitation (param 0 the invitee; props GroupID the inviter's grouping for them,
         * Desc the remark). The inviter gets the 507 reply; the invitee, when online, the notice
         * 819 NIVU (remark, grouping, date, inviter id and name, invitation id).
         */
        private void inviteFriend(Packet request) {
            Session invitee = online.get(request.arg(0));
            if (user == null || userById(request.arg(0)) == null) {
                Packet refused = new Packet(507);
                refused.result = 1;
                reply(request, refused.param(1));
                return;
            }
            String id = Long.toHexString(System.nanoTime());
            invites.put(id, new String[]{user[2], request.arg(0), request.props.get("groupid"), request.props.get("desc"),
                    String.valueOf(System.currentTimeMillis())});
            reply(request, new Packet(507).param(request.arg(0)));
            if (invitee != null) {
                invitee.send(inviteNotice(id));
            }
        }

        /** 819 NIVU: an open invitation, as the invitee gets it now or at the next login. */
        Packet inviteNotice(String id) {
            String[] invite = invites.get(id);
            return new Packet(819).param("NIVU").param(invite[3]).param(invite[2]).param(invite[4]).param(invite[0])
                    .param(nameOf(invite[0])).param(id).prop("ack", id);
        }

        /**
         * 508: the invitee answers invitation param 2 (props ReplyStatus, 0 accepts; GroupID the
         * invitee's grouping). The invitee gets the 508 reply (grouping, status, inviter); the
         * inviter, when online, the notice 819 NIVR (their grouping, invitee, status). Accepted,
         * each is kept in the other's friends.
         */
        private void answerInvite(Packet request) {
            String[] invite = invites.get(request.arg(2));
            if (user == null || invite == null || !invite[1].equals(user[2])) {
                Packet refused = new Packet(508);
                refused.result = 1;
                reply(request, refused.param(1));
                return;
            }
            invites.remove(request.arg(2));
            String status = request.props.get("replystatus");
            String grouping = request.props.containsKey("groupid") ? request.props.get("groupid") : "";
            if ("0".equals(status)) {
                groupingsOf(invite[0], invite[1]).add(invite[2] == null ? "" : invite[2]);
                groupingsOf(invite[1], invite[0]).add(grouping);
            }
            reply(request, new Packet(508).param(grouping).param(status).param(invite[0]));
            Session inviter = online.get(invite[0]);
            if (inviter != null) {
                inviter.send(new Packet(819).param("NIVR").param(invite[2]).param(invite[1]).param(status).prop("ack", request.arg(2)));
            }
        }

        /**
         * 457 creates a group call room (props createID, groupID, roomID, roomName, invitedIDs),
         * 458 joins it (joinUserID), 461 leaves it (leaveUserID), 462 invites more (invitedIDs);
         * the room closes when the last one leaves. The creator gets the 457 reply (props roomID,
         * resultMsg). The group's other members online get the notice 459 (props isFirst 1 for
         * the invited, optype createinvited, join, quit or invited, roomClose); a join or a
         * closing notice names the room as "roomID,roomName", as the group chat reads them.
         */
        private void callRoom(Packet request) {
            String roomId = request.props.get("roomid");
            if (user == null || roomId == null) {
                return;
            }
            if (request.cmdCode == 457) {
                rooms.put(roomId, new String[]{request.props.get("groupid"), user[2], String.valueOf(request.props.get("roomname"))});
                roomUsers.put(roomId, new java.util.concurrent.CopyOnWriteArrayList<String>());
                reply(request, new Packet(457).prop("roomID", roomId).prop("resultMsg", "succeed"));
            }
            String[] room = rooms.get(roomId);
            if (room == null) {
                return;
            }
            if (request.cmdCode == 461) {
                roomUsers.get(roomId).remove(user[2]);
            } else if (request.cmdCode != 462 && !roomUsers.get(roomId).contains(user[2])) {
                roomUsers.get(roomId).add(user[2]);
            }
            boolean closed = roomUsers.get(roomId).isEmpty();
            if (closed) {
                rooms.remove(roomId);
                roomUsers.remove(roomId);
            }
            List<String> ids = members.get(room[0]);
            String invited = "," + request.props.get("invitedids") + ",";
            for (String id : ids == null ? new java.util.ArrayList<String>() : ids) {
                Session member = online.get(id);
                if (member != null && member != this) {
                    member.send(new Packet(459).prop("isFirst", invited.contains("," + id + ",") ? 1 : 0).prop("createID", room[1])
                            .prop("groupID", room[0]).prop("roomID", request.cmdCode == 458 || closed ? roomId + "," + room[2] : roomId)
                            .prop("roomName", room[2]).prop("invitedIDs", request.props.get("invitedids")).prop("roomClose", closed ? 1 : 0)
                            .prop("optype", request.cmdCode == 457 ? "createinvited" : request.cmdCode == 458 ? "join"
                                    : request.cmdCode == 461 ? "quit" : "invited"));
                }
            }
        }

        /** 460: the open call rooms of group prop groupID, as "roomID,roomName|…" (prop roomInfo). */
        private void callRooms(Packet request) {
            StringBuilder info = new StringBuilder();
            for (Map.Entry<String, String[]> room : rooms.entrySet()) {
                if (room.getValue()[0].equals(request.props.get("groupid"))) {
                    info.append(info.length() > 0 ? "|" : "").append(room.getKey()).append(',').append(room.getValue()[2]);
                }
            }
            reply(request, new Packet(460).prop("groupID", request.props.get("groupid")).prop("roomInfo", info));
        }

        private boolean isManager(String[] group, String userId) {
            return group[2].equals(userId) || adminsOf(group[0]).contains(userId);
        }

        /**
         * 407: the owner hands the group (param 0) to prop OwID (members get 803 EGT); 409: the
         * owner sets (param 1 "1") or removes the admins of prop Users "a|b" (803 NRO); 456: a
         * member sets a nickname (params group, nickname, member: only their own, unless owner; 803
         * NNN); 463: the owner or an admin mutes props muteids (mutetype) in props groupid (803 MUTE).
         */
        private void setRoles(Packet request) {
            String[] group = groups.get(request.cmdCode == 463 ? request.props.get("groupid") : request.arg(0));
            boolean member = group != null && user != null && members.get(group[0]).contains(user[2]);
            if (refuse(request, !member || (request.cmdCode == 407 || request.cmdCode == 409) && !group[2].equals(user[2])
                    || request.cmdCode == 456 && !request.arg(2).equals(user[2]) && !group[2].equals(user[2])
                    || request.cmdCode == 463 && !isManager(group, user[2]))) {
                return;
            }
            List<String> ids = members.get(group[0]);
            if (request.cmdCode == 407) {
                group[2] = request.props.get("owid");
                reply(request, new Packet(407).param(group[0]).param(group[2]));
                tellMembers(ids, new Packet(803).param("EGT").param(group[0]).param(group[2]).param("imstub").prop("ack", group[0]));
            } else if (request.cmdCode == 409) {
                List<String> changed = java.util.Arrays.asList(request.props.get("users").split("\\|"));
                if ("1".equals(request.arg(1))) {
                    adminsOf(group[0]).addAll(changed);
                } else {
                    adminsOf(group[0]).removeAll(changed);
                }
                reply(request, new Packet(409).param(group[0]).param(request.arg(1)).prop("Users", request.props.get("users")));
                tellMembers(ids, new Packet(803).param("NRO").param(group[0]).param(String.join(",", changed))
                        .param(request.arg(1)).prop("ack", group[0]));
            } else if (request.cmdCode == 456) {
                nicknames.put(group[0] + ";" + request.arg(2), request.arg(1));
                reply(request, new Packet(456).param(group[0]).param(request.arg(1)).param(request.arg(2)));
                tellMembers(ids, new Packet(803).param("NNN").param(group[0]).param(request.arg(1)).param(request.arg(2)));
            } else {
                mutes.put(group[0] + ";" + request.props.get("muteids"), request.props.get("mutetype"));
                reply(request, new Packet(463).param(user[2]).param(group[0]).prop("muteids", request.props.get("muteids"))
                        .prop("mutetype", request.props.get("mutetype")));
                // Every member, the sender too, gets the notice (the SDK keeps the mute from it).
                Packet notice = new Packet(803).param("MUTE").param(group[0]).prop("muteids", request.props.get("muteids"))
                        .prop("mutetype", request.props.get("mutetype"));
                tellMembers(ids, notice);
                send(notice);
            }
        }

        /** 32: a login code for a mobile and domain; sent (kept for {@link #sentSms}) when a user has that mobile. */
        private void sendSmsCode(Packet request) {
            Packet reply = new Packet(32);
            reply.result = 1;
            for (String[] found : users.values()) {
                if (found.length > 5 && found[5].equals(request.arg(0))) {
                    smsCodes.put(found[5], String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
                    System.out.println("SMS to " + found[5] + ": " + smsCodes.get(found[5]));
                    reply.result = 0;
                }
            }
            reply(request, reply.param("").param(request.arg(1)).param(request.arg(0)));
        }

        /**
         * 266 from a PC not logged in: a scan-login code (guid) for it, which it shows as a QR code;
         * from a user's phone: the guid it scanned, the domain and the password (encoded as at login).
         * The PC is then logged in as the user (8: id, account, name) and the phone told (267).
         */
        private void scanLogin(Packet request) {
            Packet reply = new Packet(266);
            if (user == null) {
                String guid = java.util.UUID.randomUUID().toString();
                scanLogins.put(guid, this);
                reply(request, reply.param(guid));
                return;
            }
            Session pc = scanLogins.get(request.arg(0));
            if (pc == null || !user[1].equals(decodePassword(request.arg(2)))) {
                reply.result = pc == null ? ERROR_INVALID_ACCOUNT : ERROR_WRONG_PASSWORD;
                reply(request, reply.param(reply.result));
                return;
            }
            scanLogins.remove(request.arg(0));
            pc.user = user;
            pcSessions.put(user[2], pc);
            pc.send(new Packet(8).param(user[2]).param(user[0]).param(user[3]));
            reply(request, reply);
            send(pcStatus(user[2]));
        }

        /** 209: the old and new password (props OldPwd, NewPwd, encoded as at login) of the session's user. */
        private void changePassword(Packet request) {
            Packet reply = new Packet(209);
            if (user == null || !user[1].equals(decodePassword(request.props.get("oldpwd")))) {
                reply.result = ERROR_WRONG_PASSWORD;
                reply(request, reply.param(ERROR_WRONG_PASSWORD));
                return;
            }
            user = user.clone();
            user[1] = decodePassword(request.props.get("newpwd"));
            users.put(user[0], user);
            reply(request, reply);
        }

        private void logout() {
            endSession();
            close();
        }

        private void endSession() {
            if (user != null && online.remove(user[2], this)) {
                statuses.put(user[2], "0");
                pushStatus(user[2]);
            }
            if (user != null && pcSessions.remove(user[2], this) && online.containsKey(user[2])) {
                online.get(user[2]).send(pcStatus(user[2]));
            }
            user = null;
        }

        /** 802 to every other session online: a user's status. */
        private void pushStatus(String userId) {
            for (Session session : online.values()) {
                if (session != this) {
                    session.send(statusPacket(userId));
                }
            }
        }
    }

    private List<String> adminsOf(String groupId) {
        admins.putIfAbsent(groupId, new java.util.concurrent.CopyOnWriteArrayList<String>());
        return admins.get(groupId);
    }

    private Map<String, String> groupingsOf(String userId) {
        Map<String, String> list = groupings.get(userId);
        if (list == null) {
            groupings.put(userId, list = new ConcurrentHashMap<String, String>());
        }
        return list;
    }

    private Map<String, java.util.Set<String>> friendsOf(String userId) {
        Map<String, java.util.Set<String>> list = friends.get(userId);
        if (list == null) {
            friends.put(userId, list = new ConcurrentHashMap<String, java.util.Set<String>>());
        }
        return list;
    }

    /** The groupings a user keeps a friend in. */
    private java.util.Set<String> groupingsOf(String userId, String friendId) {
        java.util.Set<String> list = friendsOf(userId).get(friendId);
        if (list == null) {
            friendsOf(userId).put(friendId, list = java.util.concurrent.ConcurrentHashMap.newKeySet());
        }
        return list;
    }

    private Map<String, String> collectsOf(String userId) {
        Map<String, String> list = collects.get(userId);
        if (list == null) {
            collects.put(userId, list = new ConcurrentHashMap<String, String>());
        }
        return list;
    }

    /** A JSON string's text, its escapes undone. */
    private static String unescape(String json) {
        java.util.regex.Matcher escape = java.util.regex.Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(json);
        StringBuffer text = new StringBuffer();
        while (escape.find()) {
            String escaped = escape.group(1);
            int control = "bfnrt".indexOf(escaped.charAt(0));
            char plain = escaped.length() > 1 ? (char) Integer.parseInt(escaped.substring(1), 16) : control >= 0 ? "\b\f\n\r\t".charAt(control) : escaped.charAt(0);
            escape.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(String.valueOf(plain)));
        }
        return escape.appendTail(text).toString();
    }

    private static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A user's info as 205 answers it: NAME, DEP and LOGIN from the users file, the fields the user
     * changed (206; BIRTHDAY, kept in milliseconds, with the three more digits that the client's
     * reader drops), and the name's pinyin: NAMESP the initials, NAMEALLSP the whole.
     */
    Map<String, String> infoOf(String[] user) {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("NAME", user[3]);
        info.put("DEP", user[4]);
        info.put("LOGIN", user[0]);
        Map<String, String> changed = profiles.get(user[2]);
        if (changed != null) {
            info.putAll(changed);
            if (changed.containsKey("BIRTHDAY")) {
                info.put("BIRTHDAY", changed.get("BIRTHDAY") + "000");
            }
        }
        String[] pinyin = pinyin(info.get("NAME"));
        info.put("NAMESP", pinyin[0]);
        info.put("NAMEALLSP", pinyin[1]);
        return info;
    }

    /**
     * A name's initials and whole in pinyin, lower case: each Chinese character read by pinyin4j
     * (its first reading), each other word as it is; "李飞" gives lf and lifei, "Bob Chen" bc and bobchen.
     */
    static String[] pinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder initials = new StringBuilder();
        StringBuilder whole = new StringBuilder();
        boolean inWord = false;
        try {
            for (char c : name.toLowerCase().toCharArray()) {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (readings != null && readings.length > 0) {
                    initials.append(readings[0].charAt(0));
                    whole.append(readings[0]);
                } else if (Character.isLetterOrDigit(c)) {
                    initials.append(inWord ? "" : String.valueOf(c));
                    whole.append(c);
                }
                inWord = Character.isLetterOrDigit(c) && readings == null;
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
        return new String[]{initials.toString(), whole.toString()};
    }

    private String[] userById(String userId) {
        for (String[] user : users.values()) {
            if (user[2].equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private int typeOf(String groupId) {
        return discussions.contains(groupId) ? 2 : 1;
    }

    /** Whether the user is a member of the group. */
    boolean isMember(String groupId, String userId) {
        List<String> in = groupId == null ? null : members.get(groupId);
        return in != null && in.contains(userId);
    }

    String nameOf(String userId) {
        String[] user = userById(userId);
        return user == null ? userId : user[3];
    }

    /** 267: whether the user's PC is online, and whether the phone is notified meanwhile. */
    private Packet pcStatus(String userId) {
        String push = offlinePush.get(userId);
        return new Packet(267).prop("_pc_is_online_", pcSessions.containsKey(userId) ? 1 : 0)
                .prop("_is_offline_push_", push == null ? "1" : push);
    }

    /** 802: the platform the user is on, the status, the user. */
    private Packet statusPacket(String userId) {
        String status = statuses.get(userId);
        String platform = platforms.get(userId);
        return new Packet(802).param(platform == null ? "0" : platform).param(status == null ? "0" : status).param(userId);
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new LinkedHashMap<String, String>();
        options.put("--port", "6666");
        options.put("--file-port", "6667");
        options.put("--http-port", "6680");
        options.put("--users", "stubs/imstub/users.txt");
        options.put("--meeting-secret", "mtg-site-secret");
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        ImServer server = new ImServer(new File(options.get("--users")), Integer.parseInt(options.get("--port")),
                Integer.parseInt(options.get("--file-port")), Integer.parseInt(options.get("--http-port")));
        if (options.containsKey("--meeting-site")) {
            server.setMeetingSite(options.get("--meeting-site"), options.get("--meeting-secret"));
        }
        server.start();
        System.out.println("IM stand-in on 127.0.0.1:" + server.getPort());
    }

}
