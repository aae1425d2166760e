/*
 * Carries a message for a group session: attachments, content and its content type, extra data,
 * session id, message flag, message id, subject and message type. Every field has a getter and
 * setter that store and return the value unchanged, with no checks. Attachments travel as one
 * string, and msgType is an int that reads 0 until set.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class GroupMsgRequest {
    /**
     * A single string, so several attachments must already be packed into one value by the caller.
     */
    private String attachments;
    private String content;
    private String contentType;
    private String extData;
    private String sessionId;
    private String msgFlag;
    /**
     * Stored as given; nothing here creates or checks the id, so callers supply it.
     */
    private String msgId;
    private String subject;
    /**
     * An int, unlike the String msgType of the notification parameters, and 0 when setMsgType is
     * never called.
     */
    private int msgType;

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMsgFlag() {
        return msgFlag;
    }

    public void setMsgFlag(String msgFlag) {
        this.msgFlag = msgFlag;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
