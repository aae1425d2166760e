package imstub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM stand-in's file server (its address goes to the client in the login prop
 * fileserver_info). Upload: 624 (props fguid, fname, fmd5, fsize) → 627 with the resume point (what
 * it already holds of that fguid) → 625 chunks (fguid, fpointer, content) → 628 once the file is
 * complete and its MD5 matches, 629 otherwise. Download: 626 (fguid) → 630 (fname, fsize, fmd5, or
 * ferror for an unknown id) → 627 (fguid, fpoint) → 625 chunks from that point; the client ends
 * with 628. Files are kept in memory while the server runs.
 */
public class FileServer {
    private static final int CHUNK = 4096;

    /** A file: its name, MD5, size and the bytes received so far. */
    static class StoredFile {
        String name;
        String md5;
        long size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private final Map<String, StoredFile> files = new ConcurrentHashMap<String, StoredFile>();
    private final ServerSocket serverSocket;

    public FileServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread session = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "imstub-file");
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "imstub-file-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            while (true) {
                Packet request = Packet.read(in);
                String fguid = request.props.get("fguid");
                StoredFile file = fguid == null ? null : files.get(fguid);
                switch (request.cmdCode) {
                    case 624:
                        if (file == null) {
                            file = new StoredFile();
                            files.put(fguid, file);
                        }
                        file.name = request.props.get("fname");
                        file.md5 = request.props.get("fmd5");
                        file.size = Long.parseLong(request.props.get("fsize"));
                        out.write(new Packet(627).param(fguid).param(file.data.size()).toBytes());
                        break;
                    case 625:
                        if (file != null && Long.parseLong(request.props.get("fpointer")) == file.data.size()) {
                            file.data.write(request.content);
                            if (file.data.size() >= file.size) {
                                boolean intact = md5(file.data.toByteArray()).equalsIgnoreCase(file.md5);
                                out.write(new Packet(intact ? 628 : 629).prop("fguid", fguid).toBytes());
                            }
                        }
                        break;
                    case 626:
                        Packet info = new Packet(630).prop("fguid", fguid);
                        if (file == null || file.data.size() < file.size) {
                            info.prop("ferror", 1);
                        } else {
                            info.prop("ferror", 0).prop("fname", file.name).prop("fsize", file.size).prop("fmd5", file.md5);
                        }
                        out.write(info.toBytes());
                        break;
                    case 627:
                        if (file != null) {
                            byte[] bytes = file.data.toByteArray();
                            for (int from = (int) Long.parseLong(request.props.get("fpoint")); from < bytes.length; from += CHUNK) {
                                Packet chunk = new Packet(625).prop("fguid", fguid).prop("fpointer", from);
                                chunk.content = Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + CHUNK));
                                out.write(chunk.toBytes());
                            }
                        }
                        break;
                    default:
                        break;
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
