package com.bellelin.basdk.listener;

/**
 * Told when the connection to the server opens, fails or is lost.
 */
public interface ConnectionListener {
    void onConnectionChanged(boolean isConnected);

    void onConnectionLost();
}
