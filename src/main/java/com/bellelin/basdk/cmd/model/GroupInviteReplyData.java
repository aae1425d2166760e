/*
 * Carries a reply to a group invitation: the replying user and session, the sender's name, a
 * reason, the send date, the reply status, a token, the group id and the invited group id. The
 * date is a string as given, not parsed. The token has no setter of its own and is filled only
 * through setExtData.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class GroupInviteReplyData {
    private String userId;
    private String sessionId;
    private String senderName;
    private String reason;
    private String sendDate;
    private String replyStatus;
    private String token;
    private String groupId;
    /**
     * Has a getter but no setter in this class, so it is not filled by the handler through this
     * class.
     */
    private String invitedGroupId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    /** The invitation's id, sent as the token. */
    public void setExtData(String extData) {
        // Writes the token field, so getToken returns whatever setExtData stored last; a second
        // call replaces the first value.
        this.token = extData;
    }

    public String getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(String replyStatus) {
        // The status is stored as a string with no check against any set of allowed values.
        this.replyStatus = replyStatus;
    }

    public String getToken() {
        return token;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getInvitedGroupId() {
        return invitedGroupId;
    }
}
