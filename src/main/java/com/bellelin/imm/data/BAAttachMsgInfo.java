/*
 * Holds one attachment's details, with the sender's name and the message time. Lists of them sort
 * newest first with timeComparator. The time is kept as a nullable Long and read through getTime.
 * Size, type and status can only be set here, not read.
 */
package com.bellelin.imm.data;

import java.util.Comparator;

/**
 * A received attachment with its sender and the time of its message.
 */
public class BAAttachMsgInfo {
    /** Newest first; a missing time counts as 0. */
    public static final Comparator<BAAttachMsgInfo> timeComparator = new Comparator<BAAttachMsgInfo>() {
        // For example, a.time 5 and b.time 9 give Long.compare(9, 5) = 1, so b sorts before a.
        // Null times sort last among positive times.
        @Override
        public int compare(BAAttachMsgInfo a, BAAttachMsgInfo b) {
            long ta = a.time == null ? 0 : a.time;
            long tb = b.time == null ? 0 : b.time;
            return Long.compare(tb, ta);
        }
    };

    private String id;
    private String msgId;
    private String name;
    private long size;
    private int type;
    private int status;
    private int msgType;
    private String fromName;
    /**
     * Null when no time was set. getTime and the comparator both read that as 0.
     */
    private Long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /** As BAMessage.getDate: stored in microseconds, shown in milliseconds. */
    public Long getTime(boolean display) {
        // For example, 1500000 gives 1500 when displayed and 1500000 otherwise. A null time gives
        // 0 both ways, and integer division drops the last three digits.
        return time == null ? Long.valueOf(0) : display ? time / 1000 : time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
