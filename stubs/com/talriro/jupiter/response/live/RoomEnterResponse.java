package com.talriro.jupiter.response.live;

/**
 * Stand-in (chat service): a live (ask) room entered.
 */
public class RoomEnterResponse {
    public long roomId;
}
