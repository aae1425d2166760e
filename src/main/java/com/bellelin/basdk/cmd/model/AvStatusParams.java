/*
 * Holds the data of a status message: its type, app code, receive list type, session, recipient
 * list in to and copy list in cc, subject, content and extra data. The int fields default to 0
 * when unset; the String fields hold whatever the caller passed, including null.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class AvStatusParams {
    /**
     * type and receiveListType are ints and read 0 until their setters are called.
     */
    private int type;
    private String appCode;
    private int receiveListType;
    private String sessionId;
    /**
     * to and cc are single strings, so any list of recipients must already be joined into one
     * string before setTo is called.
     */
    private String to;
    private String subject;
    private String content;
    /**
     * senderId, cc and contentType have getters but no setters in this class.
     */
    private String senderId;
    private String cc;
    private String contentType;
    private String extData;

    public void setType(int type) {
        this.type = type;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setReceiveListType(int receiveListType) {
        this.receiveListType = receiveListType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getCc() {
        return cc;
    }

    public String getContentType() {
        return contentType;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
