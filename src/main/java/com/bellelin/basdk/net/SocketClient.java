/*
 * Holds one blocking TCP connection and its input and output streams, and the state field decides
 * whether reads and writes reach the socket at all. connect is synchronized and replaces any open
 * socket. write and read copy the stream fields into locals and return byte counts, with read
 * giving -1 on an I/O error. close shuts the streams and the socket and resets the state, so
 * connect can be called again afterwards.
 */
package com.bellelin.basdk.net;

import com.bellelin.basdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {
    private Socket socket = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    // 0: 未连接, 1: 已连接, 2: 连接中
    private int state = 0;

    /**
     * Returns the resulting state instead of throwing. It is 1 when the socket connected within
     * timeout milliseconds and 0 after any exception, such as a refused connection or a timeout.
     * If the state already reads 2, it is returned at once and nothing is changed.
     */
    public synchronized int connect(String address, int port, int timeout) {
        try {
            if (state == 2) {
                return state;
            }

            // A connected socket is closed before a new one is made, so a reconnect does not leave
            // the old socket open; both stream fields are replaced further down.
            if (state == 1) {
                socket.close();
                socket = null;
            }

            // Marked as connecting before the blocking connect call, so isConnected, read and
            // write all treat the client as unusable until the call ends.
            state = 2;

            socket = new Socket();
            Logger.debug("address : " + address + ":" + port);

            socket.connect(new InetSocketAddress(address, port), timeout);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            state = socket.isConnected() ? 1 : 0;
        } catch (Exception e) {
            Logger.logException(e);
            state = 0;
        }

        return state;
    }

    public int write(byte[] outData) throws Exception {
        // Takes a local copy so a concurrent close that nulls the field cannot change the stream
        // between the check and the write. Returns the full array length after flushing, or 0 when
        // not connected; stream errors propagate to the caller.
        OutputStream out = outputStream;
        if (state == 1 && out != null) {
            out.write(outData);
            out.flush();

            return outData.length;
        }

        return 0;
    }

    /**
     * Performs one blocking read into inData. It returns the stream's count, which is -1 at end of
     * stream, and also -1 when the read throws IOException. It returns 0 when not connected or
     * when the socket is already closed.
     */
    public int read(byte[] inData) throws Exception {
        int count = 0;
        Socket currentSocket = socket;
        InputStream currentInput = inputStream;
        if (state == 1 && currentInput != null) {
            if (currentSocket != null && !currentSocket.isClosed()) { // 连接未关
                try {
                    count = currentInput.read(inData);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(e.toString() + " " + e.getMessage());

                    return -1;
                }
            }
        }

        return count;
    }

    public synchronized boolean isConnected() {
        return (state == 1);
    }

    /**
     * Each resource is closed in its own try, so a failure on one still lets the others close, and
     * every field is nulled whether or not its close failed.
     */
    public void close() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            outputStream = null;
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            inputStream = null;
        }

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            socket = null;
        }

        state = 0;
    }
}
