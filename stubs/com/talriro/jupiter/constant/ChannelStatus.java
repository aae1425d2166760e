package com.talriro.jupiter.constant;

/**
 * Stand-in (chat service): connection states, in order.
 */
public enum ChannelStatus {
    DISCONNECTED(0), CONNECTING(1), CONNECTED(2), LOGINING(3), LOGINED(4);

    private final int val;

    ChannelStatus(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
