package com.bellelin.basdk.net;

import com.bellelin.basdk.cmd.buffer.PacketBuffer;
import com.bellelin.basdk.cmd.request.BaseCommand;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.data.BAServerInfo;
import com.bellelin.basdk.friend.SyncClient.ResponseCallback;
import com.bellelin.basdk.util.Logger;

import java.io.IOException;

/**
 * Synchronous client: every call blocks on the socket, so calls must run off the Android main
 * thread.
 */
public class BlockingClient {
    private SocketClient socket;
    private PacketBuffer received = new PacketBuffer();

    public BlockingClient() {
        socket = new SocketClient();
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    /**
     * Uses a 3000 ms connect timeout. It returns the socket state afterwards, not the result of
     * connect.
     */
    public synchronized boolean connect(BAServerInfo server) {
        received = new PacketBuffer();
        socket.connect(server.getIp(), server.getPort(), 3 * 1000);
        return socket.isConnected();
    }

    public int send(BaseCommand request) throws Exception {
        if (!socket.isConnected()) return 0;

        Logger.log(request.toString());

        return socket.write(request.toBytes());
    }

    /**
     * Reads until one complete packet is buffered and returns only that packet; a connection that
     * closes first (a cancel disconnects it) throws. Bytes read past that packet are kept for the
     * next call.
     */
    public BAResponse receive() throws Exception {
        if (!socket.isConnected()) return null;
        byte[] data = new byte[8192];
        while (!received.isCompletePacket()) {
            int n = socket.read(data);
            if (n <= 0) throw new IOException("connection closed");
            received.appendRange(data, 0, n);
        }
        PacketBuffer pb = received.readPacket();
        BAResponse response = new BAResponse(pb);

        Logger.log(response.toString());

        return response;
    }

    /**
     * Returns null without reading when the write reports 0 or fewer bytes.
     */
    public BAResponse sendAndReceive(BaseCommand command) throws Exception {
        int wrote = send(command);
        if (wrote > 0) {
            return receive();
        }
        return null;
    }

    /**
     * Reads in 16 KB chunks and hands each complete packet to the callback. It returns only when
     * the callback returns true or an exception is thrown, as when the connection closes. The
     * result of send is not checked.
     */
    public void sendAndListen(BaseCommand command, ResponseCallback callback) throws Exception {
        if (!socket.isConnected()) return;
        byte[] data = new byte[1024 * 16];

        send(command);

        while (true) {
            // Bytes an earlier receive read past its packet come first; those past the last
            // packet handled stay for the next call.
            while (received.isCompletePacket()) {
                PacketBuffer pb = received.readPacket();
                BAResponse response = new BAResponse(pb);
                Logger.log(response.toString());
                if (callback.onResponse(response)) return;
            }

            int n = socket.read(data);
            if (n <= 0) throw new IOException("connection closed");
            received.appendRange(data, 0, n);
        }
    }

    public void disconnect() {
        socket.close();
    }
}
