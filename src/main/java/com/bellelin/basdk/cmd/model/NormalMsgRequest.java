/*
 * Carries the values of an ordinary message send (session, receivers, subject, ids, type, content,
 * attachments and extra data) from the handler that fills them to the request class that writes
 * them. Every field but msgType is a string that starts null. msgType is an int and starts at 0,
 * so an unset type reads as 0 rather than null. No setter validates its input.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class NormalMsgRequest {
    private String sessionId;
    /**
     * The receivers travel as one string, not a list; any separator inside it is left to the
     * caller and passed on unchanged.
     */
    private String receiverList;
    private String subject;
    private String msgId;
    private String msgFlag;
    /**
     * Unlike the string-typed message type in MsgNoticeParams, this one is an int, so a caller
     * holding text must convert it before calling setMsgType.
     */
    private int msgType;
    private String receiverName;
    private String extData;
    private String content;
    /**
     * Attachments, like receivers, are one string; this class does not split, count or check them.
     */
    private String attachments;
    private String contentType;
    private String userId;
    private String sourceMsgId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setReceiverList(String receiverList) {
        this.receiverList = receiverList;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgFlag() {
        return msgFlag;
    }

    public void setMsgFlag(String msgFlag) {
        this.msgFlag = msgFlag;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getUserId() {
        return userId;
    }

    public String getSourceMsgId() {
        return sourceMsgId;
    }
}
