/*
 * A thin synchronous front for a BlockingClient, which is created on the first connect and reused
 * by every later connect, including after disconnect. Before any connect, each call is a no-op
 * that returns null, 0 or false.
 */
package com.bellelin.basdk.friend;

import com.bellelin.basdk.cmd.request.BaseCommand;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.data.BAServerInfo;
import com.bellelin.basdk.net.BlockingClient;

public class SyncClient {

    private BlockingClient connection;

    public boolean isConnected() {
        if (connection == null) {
            return false;
        }
        return connection.isConnected();
    }

    public boolean connect(BAServerInfo server) {
        if (connection == null) {
            connection = new BlockingClient();
        }
        return connection.connect(server);
    }

    public BAResponse sendRequest(BaseCommand cmd) throws Exception {

        if (connection != null) {
            // This returns null when the send wrote nothing; otherwise it blocks until one whole
            // packet arrives.
            return connection.sendAndReceive(cmd);
        }
        return null;
    }

    public void sendAndListen(BaseCommand cmd, ResponseCallback callback) throws Exception {
        if (connection != null) {
            connection.sendAndListen(cmd, callback);
        }
    }

    public int send(BaseCommand cmd) throws Exception {

        if (connection != null) {
            return connection.send(cmd);
        }
        return 0;
    }

    public BAResponse receive() throws Exception {

        if (connection != null) {
            return connection.receive();
        }
        return null;
    }

    public void disconnect() {

        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Any exception thrown by onResponse passes straight out of sendAndListen and ends its
     * listening loop.
     */
    public interface ResponseCallback {
        /*
         * onResponse()
         * return:
         * 返回true，表示处理这个响应之后不再需要等待下一个响应
         * 返回false，表示处理这个响应后还需要等待下一个响应
         *
         * */
        boolean onResponse(BAResponse response) throws Exception;
    }
}
