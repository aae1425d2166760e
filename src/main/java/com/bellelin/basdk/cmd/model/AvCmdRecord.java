/*
 * Records one command within a session: the sender's name and user id, the content and its content
 * type, and the session id it belongs to. Every value is a string kept as given, with no parsing
 * or validation.
 */
package com.bellelin.basdk.cmd.model;

/**
 * Parameters of a request, as its handler fills them and its request class writes them.
 */
public class AvCmdRecord {
    private String sendName;
    private String userId;
    private String contentType;
    private String sessionId;
    private String content;
    /**
     * Exposed only through its getter; no method of this class assigns it.
     */
    private String ssid;

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSsid() {
        return ssid;
    }
}
