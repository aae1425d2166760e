/*
 * Wraps a single AsyncConnection and relays its events to listeners the caller sets. connect
 * builds a fresh connection and registers this object as its connection, command and response
 * listener. Each callback is then forwarded to the matching outer listener when one is set, and is
 * dropped otherwise. Both disconnect and connect unhook an old connection before closing it, so
 * events from a closing connection are not passed on.
 */
package com.bellelin.basdk.friend;

import com.bellelin.basdk.cmd.request.BaseCommand;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.data.BAServerInfo;
import com.bellelin.basdk.listener.CommandListener;
import com.bellelin.basdk.listener.ConnectionListener;
import com.bellelin.basdk.listener.ResponseListener;
import com.bellelin.basdk.net.AsyncConnection;

public class ConnectionManager implements ResponseListener, ConnectionListener, CommandListener {
    /**
     * This is null before the first connect and after disconnect. connect and disconnect are
     * synchronized on this object, while sendCommand reads the field without that lock.
     */
    private AsyncConnection connection;
    private ConnectionListener connectionListener;
    private CommandListener commandListener;
    private ResponseListener responseListener;

    public ConnectionManager() {

    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public synchronized void disconnect() {
        // A second disconnect finds null and returns at once.
        if (connection == null) return;
        // The listeners are cleared before close because the connection's dispatcher checks these
        // fields before each callback, so it no longer calls back into this manager during
        // shutdown.
        connection.setConnectListener(null);
        connection.setCommandListener(null);
        connection.setResponseListener(null);

        connection.close();
        connection = null;
    }

    public void close() {
        disconnect();
    }

    public void sendCommand(BaseCommand command) {
        if (connection != null) {
            connection.send(command);
        } else {
            // With no connection the command is not queued anywhere; it goes straight to the
            // command listener through onCommandSent.
            onCommandSent(command);
        }
    }

    public synchronized void connect(BAServerInfo server) {
        if (connection != null) {
            connection.setConnectListener(null);
            connection.setCommandListener(null);
            connection.setResponseListener(null);
            connection.close();
        }
        connection = new AsyncConnection();
        connection.setConnectListener(this);
        connection.setCommandListener(this);
        connection.setResponseListener(this);
        connection.connect(server);
    }

    @Override
    public void onConnectionLost() {
        if (connectionListener != null) {
            connectionListener.onConnectionLost();
        }
    }

    @Override
    public void onCommandSent(BaseCommand request) {
        if (commandListener != null) {
            commandListener.onCommandSent(request);
        }
    }

    @Override
    public void onCommandFailed(BaseCommand request) {
        if (commandListener != null) {
            commandListener.onCommandFailed(request);
        }
    }

    @Override
    public boolean handleCommand(com.bellelin.basdk.cmd.BaseCommand cmd) {
        // Outgoing request objects and null are refused with false. Every other command is cast to
        // a response, passed on, and counted as handled even when no response listener is set.
        if (cmd == null || cmd instanceof BaseCommand) {
            return false;
        }
        BAResponse response = (BAResponse) cmd;
        if (responseListener != null) {
            responseListener.handleCommand(response);
        }
        return true;
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (connectionListener != null) {
            connectionListener.onConnectionChanged(isConnected);
        }
    }
}
