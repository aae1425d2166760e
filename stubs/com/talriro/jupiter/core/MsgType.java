package com.talriro.jupiter.core;

/**
 * Stand-in (chat service): message content types.
 */
public final class MsgType {
    public static final int TYPE_TXT = 1;

    private MsgType() {
    }
}
