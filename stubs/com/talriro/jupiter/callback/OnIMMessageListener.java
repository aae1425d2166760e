package com.talriro.jupiter.callback;

import com.talriro.jupiter.client.WDMessage;

/**
 * Stand-in (chat service): a message for a group or room this client is in.
 */
public interface OnIMMessageListener {
    void onMessageReceived(WDMessage message);
}
