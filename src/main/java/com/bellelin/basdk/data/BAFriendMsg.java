/*
 * Carries one reply to an invitation as plain fields, filled through setters and read through
 * getters, and implements Serializable so it can be written whole. inviterAvatar, remark and
 * operation have setters only, so this class gives no way to read them back.
 */
package com.bellelin.basdk.data;

import java.io.Serializable;

/**
 * A reply to a friend or group invitation.
 */
public class BAFriendMsg implements Serializable {
    private String senderId;
    private String senderName;
    private String receiverId;
    private String content;
    private String sendDate;
    private String extData;
    /**
     * Holds the reply result as text. setResult writes it here, and there is no setMsgType.
     */
    private String msgType;
    private String inviterAvatar;
    private String remark;
    private int operation;
    private String groupId;

    public String getContent() {
        return content;
    }

    public String getExtData() {
        return extData;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setInviterAvatar(String inviterAvatar) {
        this.inviterAvatar = inviterAvatar;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** The invitee's answer (0 accepts, 1 rejects), sent as the reply status. */
    public void setResult(int result) {
        // For example, setResult(1) makes getMsgType return "1"; the int is stored as its decimal
        // string.
        this.msgType = String.valueOf(result);
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
