package com.talriro.jupiter.client;

/**
 * Stand-in (chat service): one chat message of a group or room.
 */
public class WDMessage {
    private final long msgId;
    private final long gid;
    private final long fromUid;
    private final int msgType;
    private final String content;
    private final long time;

    public WDMessage(long msgId, long gid, long fromUid, int msgType, String content, long time) {
        this.msgId = msgId;
        this.gid = gid;
        this.fromUid = fromUid;
        this.msgType = msgType;
        this.content = content;
        this.time = time;
    }

    public long getGid() {
        return gid;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "WDMessage{" + msgId + ", gid=" + gid + ", from=" + fromUid + ", " + content + "}";
    }
}
