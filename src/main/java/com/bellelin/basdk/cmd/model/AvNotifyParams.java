/*
 * Holds the data of a notification: its type and app code, content, recipient, session, receive
 * list type, message type, extra info, reason and subject. Values are stored as given with no
 * checks, and the two int fields read 0 when never set, while each String field reads null.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class AvNotifyParams {
    /**
     * type and receiveListType are ints, so an unset value reads 0 rather than null.
     */
    private int type;
    private String appCode;
    private String content;
    /**
     * The single recipient id, kept as a string exactly as the caller passed it.
     */
    private String recipientId;
    private String sessionId;
    private int receiveListType;
    private String extraInfo;
    private String reason;
    private String subject;
    /**
     * userId, groupId and senderId have only getters in this class; none of them is assigned here.
     */
    private String userId;
    private String groupId;
    private String senderId;
    /**
     * A String here, unlike the int msgType of the group message request, so values must be passed
     * as text.
     */
    private String msgType;
    /**
     * Like the three ids above, contentType is only readable through its getter in this class.
     */
    private String contentType;

    public void setType(int type) {
        this.type = type;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setReceiveListType(int receiveListType) {
        this.receiveListType = receiveListType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getContentType() {
        return contentType;
    }
}
