package com.talriro.jupiter.callback;

import com.talriro.jupiter.constant.ChannelStatus;

/**
 * Stand-in (chat service): the connection to the chat server changed.
 */
public interface OnIMChannelStatusListener {
    void onChannelStatus(ChannelStatus status, long lastLoginedTs);
}
