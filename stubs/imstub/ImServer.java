package imstub;

import com.bellelin.basdk.util.crypto.CodecUtils;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM server, which cannot be had: a small server on 127.0.0.1 that speaks the
 * SDK's protocol in plain mode (msgencrypt=0) for the users of a data file (users.txt). It logs
 * users in (8) and out (14, answered with 11, session over), answers ping (113) and settings (114), keeps each user's status (205)
 * and answers status queries (768, pushing 802 to the others online); a second login of the same
 * account kicks the first session (810). It reports no licence as valid: the login prop
 * LicensePrompt says the probation period has ended. Its HTTP port (the web server the login
 * names) and its file server's port (FileServer, started beside it) are handed out in the login reply.
 *
 * Start: java -cp target/classes imstub.ImServer [--port 6666] [--file-port 6667] [--http-port 6680]
 * [--users stubs/imstub/users.txt]
 */
public class ImServer {
    /** Result codes of a failed login, as the SDK's BALoginInfo names them. */
    static final int ERROR_INVALID_ACCOUNT = 1;
    static final int ERROR_WRONG_PASSWORD = 2;
    private static final byte[] PASSWORD_KEY = "BAIM-PASSWORD".getBytes(StandardCharsets.UTF_8);

    private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
    private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
    private final Map<String, String> statuses = new ConcurrentHashMap<String, String>();
    private final Map<String, String> platforms = new ConcurrentHashMap<String, String>();
    private final FileServer fileServer;
    private final ServerSocket serverSocket;
    private final HttpServer httpServer;
    private volatile boolean running = true;

    public ImServer(File usersFile, int port, int filePort, int httpPort) throws IOException {
        for (String line : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
            String[] user = line.split(",");
            if (!line.startsWith("#") && user.length == 5) {
                users.put(user[0], user);
            }
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        fileServer = new FileServer(local, filePort);
        serverSocket = new ServerSocket(port, 50, local);
        httpServer = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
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

    /** The password as the client sends it: FieldCodec's cipher of it, in Base64. */
    static String decodePassword(String encoded) {
        try {
            return new String(CodecUtils.crypt(Base64.getDecoder().decode(encoded), PASSWORD_KEY, 2), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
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
                    // The session ends: the client is told (11) and the connection closes.
                    reply(request, new Packet(11));
                    throw new IOException("logged out");
                case 113:
                    reply(request, new Packet(113));
                    break;
                case 114:
                    reply(request, new Packet(114).prop("file_server", "").prop("LicensePrompt", 3));
                    break;
                case 205:
                    if (user != null) {
                        statuses.put(request.arg(0), request.arg(1));
                        reply(request, new Packet(205).param(request.arg(0)).param(request.arg(1)));
                        pushStatus(request.arg(0));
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
            reply.param(found[2]).param(found[0]).param(found[3]).param(Long.toHexString(System.nanoTime()))
                    .param("imstub").param("IM stand-in").param("imstub").param(0)
                    .prop("msgtoken", "").prop("msgencrypt", 0)
                    .prop("stime", System.currentTimeMillis() / 1000)
                    .prop("webserver", "http://" + host + ":" + httpServer.getAddress().getPort())
                    .prop("fileserver_info", host + "," + fileServer.getPort())
                    .prop("roleacexml", "<acl></acl>").prop("LicensePrompt", 3);
            reply(request, reply);
            pushStatus(found[2]);
        }

        private void logout() {
            if (user != null && online.remove(user[2], this)) {
                statuses.put(user[2], "0");
                pushStatus(user[2]);
            }
            user = null;
            close();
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
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        ImServer server = new ImServer(new File(options.get("--users")), Integer.parseInt(options.get("--port")),
                Integer.parseInt(options.get("--file-port")), Integer.parseInt(options.get("--http-port")));
        server.start();
        System.out.println("IM stand-in on 127.0.0.1:" + server.getPort());
    }

}
