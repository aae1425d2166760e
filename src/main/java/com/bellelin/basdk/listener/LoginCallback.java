/*
 * Login and connection events for the login handler. Because it extends ConnectionListener, every
 * implementer also handles connection changes and loss.
 */
package com.bellelin.basdk.listener;

import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.cmd.response.BAResponseLGN;
import com.bellelin.basdk.cmd.response.BAResponseOLS;

/**
 * The login handler's steps for connection and login events.
 */
public interface LoginCallback extends ConnectionListener {
    void onLoginSuccess(BAResponseLGN lgn);
    /**
     * A failure carries an int code and the mobile string, not a response object.
     */
    void onLoginFailed(int errorCode, String mobile);
    void onResponse(BAResponse command);
    void onSessionExpired();
    void onForceOut();
    void onServerRestart();
    void onKickedOut(boolean isForce);
    void onOnlineStatus(BAResponseOLS command);
}
