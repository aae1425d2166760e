/*
 * Holds the data for sending a group invitation: invite id, flag, sender id, group id and subject
 * set through setters, and a user id that has only a getter in this class. Each value is stored
 * unchanged, with no checks.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class GroupSendParams {
    private String inviteId;
    /**
     * The flag is a string, not a boolean, so any text the caller passes is kept.
     */
    private String flag;
    private String senderId;
    private String groupId;
    private String subject;
    private String userId;

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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
}
