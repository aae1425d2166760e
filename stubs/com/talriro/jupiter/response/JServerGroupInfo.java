package com.talriro.jupiter.response;

/**
 * Stand-in (chat service): a group as the chat server keeps it; introduction carries the
 * breakout-room settings as JSON.
 */
public class JServerGroupInfo {
    public long gid;
    public String introduction;
}
