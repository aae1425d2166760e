package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class GetMessageListParams {
    private String sessionId;
    private String startId;
    private String senderId;
    private String count;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getStartId() {
        return startId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getCount() {
        return count;
    }
}
