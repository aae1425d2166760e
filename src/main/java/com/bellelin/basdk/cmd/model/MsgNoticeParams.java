/*
 * Holds the fields of a message notice (message id, flag, sender, subject, date, type, session and
 * user) as plain strings, with no checks or conversion. A handler fills them through setters and a
 * request class reads them through getters. Every field starts null.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class MsgNoticeParams {
    private String msgId;
    private String flag;
    private String senderId;
    private String subject;
    /**
     * The date is kept as the caller's text; nothing here parses or checks its format.
     */
    private String date;
    private String msgType;
    private String sessionId;
    private String userId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }
}
