package imstub;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM server's file server, which cannot be had: a TCP server on 127.0.0.1 that
 * the IM stand-in starts beside itself and names in its login prop fileserver_info. It keeps the
 * uploaded files in a temporary folder while it runs, each under its file id (fguid).
 * Upload: 624 (fguid, fname, fmd5, fsize) is answered by 627 (params fguid and the resume point,
 * the bytes already held) or at once by 628 when the whole file is held; 625 chunks are stored at
 * their fpointer, and the chunk that completes the file gets 628 when its MD5 matches fmd5, else
 * 629 (and the bytes are dropped). Download: 626 (fguid) is answered by 630 (fname, fmd5, fsize,
 * ferror 0; ferror 1 for an id it does not hold complete), then 627 (fpoint) by 625 chunks from
 * that point; the client's 628 ends the transfer.
 */
public class FileServer {
    static final int CHUNK = 4096;

    /** Per file id: name, md5 and size as the uploader gave them. */
    private final Map<String, String[]> files = new ConcurrentHashMap<String, String[]>();
    private final File folder;
    private final ServerSocket serverSocket;

    public FileServer(InetAddress local, int port) throws IOException {
        folder = Files.createTempDirectory("imstub-files").toFile();
        serverSocket = new ServerSocket(port, 50, local);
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
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
    }

    private File fileOf(String fguid) {
        return new File(folder, fguid.replaceAll("[^\\w-]", "_"));
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            while (true) {
                Packet request = Packet.read(in);
                String fguid = request.props.containsKey("fguid") ? request.props.get("fguid") : "";
                Packet reply = null;
                switch (request.cmdCode) {
                    case 624:
                        reply = uploadQuery(fguid, request);
                        break;
                    case 625:
                        reply = storeChunk(fguid, request);
                        break;
                    case 626:
                        String[] meta = files.get(fguid);
                        reply = new Packet(630).prop("fguid", fguid);
                        if (meta != null && fileOf(fguid).length() == Long.parseLong(meta[2])) {
                            reply.prop("fname", meta[0]).prop("fmd5", meta[1]).prop("fsize", meta[2]).prop("ferror", 0);
                        } else {
                            reply.prop("ferror", 1);
                        }
                        break;
                    case 627:
                        sendChunks(fguid, Long.parseLong(request.props.get("fpoint")), request.order, out);
                        break;
                    default:
                        break;
                }
                if (reply != null) {
                    reply.order = request.order;
                    out.write(reply.toBytes());
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent what the stand-in does not read
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 624: a new name, size or md5 for the id starts the file over. */
    private Packet uploadQuery(String fguid, Packet request) throws IOException {
        String[] meta = {request.props.get("fname"), request.props.get("fmd5"), request.props.get("fsize")};
        String[] held = files.put(fguid, meta);
        File file = fileOf(fguid);
        if (held == null || !String.join("/", held).equals(String.join("/", meta))) {
            file.delete();
        }
        if (file.length() == Long.parseLong(meta[2]) && md5(file).equalsIgnoreCase(meta[1])) {
            return new Packet(628).prop("fguid", fguid);
        }
        return new Packet(627).param(fguid).param(file.length());
    }

    /** 625: stored at its fpointer; the chunk that completes the file is answered. */
    private Packet storeChunk(String fguid, Packet request) throws IOException {
        String[] meta = files.get(fguid);
        if (meta == null) {
            return new Packet(629).prop("fguid", fguid);
        }
        File file = fileOf(fguid);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.seek(Long.parseLong(request.props.get("fpointer")));
            raf.write(request.content);
        } finally {
            raf.close();
        }
        if (file.length() < Long.parseLong(meta[2])) {
            return null;
        }
        if (md5(file).equalsIgnoreCase(meta[1])) {
            return new Packet(628).prop("fguid", fguid);
        }
        file.delete();
        return new Packet(629).prop("fguid", fguid);
    }

    /** 627 of a download: the file from the asked point, in 625 chunks. */
    private void sendChunks(String fguid, long point, int order, OutputStream out) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(fileOf(fguid), "r");
        try {
            raf.seek(point);
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = raf.read(buffer)) > 0) {
                Packet chunk = new Packet(625).prop("fguid", fguid).prop("fpointer", point);
                chunk.content = Arrays.copyOf(buffer, n);
                chunk.order = order;
                out.write(chunk.toBytes());
                point += n;
            }
            out.flush();
        } finally {
            raf.close();
        }
    }

    static String md5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
